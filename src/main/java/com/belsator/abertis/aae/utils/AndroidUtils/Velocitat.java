/*
 * Estimates speed in whole km/h from the most recent GPS fixes. Each non-null fix pushes into a
 * five-slot history, and two estimates are then recomputed: one over the last three fixes and one
 * over all five. A value of -1 means the estimate is unknown or came out negative.
 */
package com.belsator.abertis.aae.utils.AndroidUtils;

import android.location.Location;

public class Velocitat {
	
	/**
	 * location1 is the newest fix and location5 the oldest; the older slots stay null until enough
	 * fixes have arrived.
	 */
	private Location location1;
	private Location location2;
	private Location location3;
	private Location location4;
	private Location location5;
	
	private int velocitat = -1;
	
	private int velocitat2 = -1;
	
	public Velocitat () {
		velocitat = -1;
	}
	
	@Override
	public String toString () {
		return velocitat + " Km/s";
	}
	
	

	/**
	 * Null fixes are ignored, so the history and both speeds stay as they were. Otherwise the
	 * slots shift by one, dropping location5, and both estimates are refreshed.
	 */
	public void addLocation(Location location) {

		if (location != null) {
			location5 = location4;
			location4 = location3;
			location3 = location2;
			location2 = location1;
			location1 = location;
			calculeVelocitat();
			calculeVelocitat2 ();
		}
	}
	
	
	
	/**
	 * Sums four hops of distance and of time, then divides. Until five fixes exist velocitat2
	 * keeps its value, which starts at -1. If fixes arrive out of time order the time can be
	 * negative, which gives -1. A total time of 0 gives Infinity or NaN, which the int cast turns
	 * into Integer.MAX_VALUE or 0.
	 */
	private void calculeVelocitat2 () {
		if (location5 != null && location4 != null && location3 != null && location2 != null && location1 != null) {
			int metres = 0;
			
			metres += location1.distanceTo(location2);
			metres += location2.distanceTo(location3);
			metres += location3.distanceTo(location4);
			metres += location4.distanceTo(location5);
			
			
			long time = 0;
			
			time += location1.getTime()-location2.getTime();
			time += location2.getTime()-location3.getTime();
			time += location3.getTime()-location4.getTime();
			time += location4.getTime()-location5.getTime();
			
			
			double seconds = time / 1000.0;
			
			// Distances are truncated at each addition; the milliseconds are converted to
			// fractional seconds.
			double velMS = (double) metres / seconds;
			double velKmH = velMS * 3.6;
			
			if (velKmH < 0) {
				velocitat2 = -1;
			} else {
				velocitat2 = (int) velKmH;
			}
			
		}
	}
	

	/**
	 * Canvia el valor de la variable de velocitat.
	 */
	private void calculeVelocitat() {

		// Example: hops of 30 m and 20 m over 2000 ms and 3000 ms give 50 m over 5.0 s, which is
		// 10 m/s and 36 km/h after the 3.6 factor, stored as 36. Fewer than three fixes gives -1.
		if (location3 != null && location2 != null && location1 != null) {

			int metres = 0;
			metres += location1.distanceTo(location2);
			metres += location2.distanceTo(location3);

			long time = 0;
			time += (location1.getTime() - location2.getTime());
			time += (location2.getTime() - location3.getTime());
			double seconds = time / 1000.0;

			double velMS = (double) metres / seconds;
			double velKmH = velMS * 3.6;

			if (velKmH < 0) {
				velocitat = -1;
			} else {
				velocitat = (int) velKmH;
			}

		} else {
			velocitat = -1;
		}

	}
	
	public int getVelocitat() {
		return velocitat;
	}
	
	public int getVelocitat2 () {
		return velocitat2;
	}
	
}
