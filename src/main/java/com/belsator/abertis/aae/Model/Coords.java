/*
 * Stores a point as longitude and latitude Doubles. It can parse one from text and gives the
 * bearing and great-circle distance to another point. It also checks whether the point lies close
 * to the straight path between two others.
 */
package com.belsator.abertis.aae.Model;

import java.io.Serializable;

public class Coords implements Serializable {

	private Double lon;
	private Double lat;

	public Coords() {

	}

	public Coords(String coordinates) {
		// Example: "2.17,41.38" gives lon 2.17 and lat 41.38. A null string or text without a
		// comma leaves both null, extra parts are ignored, and an unparsable part becomes null
		// through parse.
		String[] coords = coordinates != null ? coordinates.split(",") : null;
		if (coords != null && coords.length > 1) {
			this.lon = parse(coords[0]);
			this.lat = parse(coords[1]);
		}
	}

	public Coords(Double lon, Double lat) {
		super();
		this.lon = lon;
		this.lat = lat;
	}

	public Double getLon() {
		return lon;
	}

	public void setLon(Double lon) {
		this.lon = lon;
	}

	public Double getLat() {
		return lat;
	}

	public void setLat(Double lat) {
		this.lat = lat;
	}

	public static Double parse(String doubleValue) {
		Double result = null;
		try {
			result = doubleValue != null ? Double.parseDouble(doubleValue) : null;
		} catch (Exception ex) {

		}
		return result;
	}

	/**
	 * Initial bearing in degrees, mapped into 0 to 360: a point due east gives 90, due north gives
	 * 0, and due west gives -90, which becomes 270. A null coordinate or a null other is caught
	 * and gives null.
	 */
	public Double bearing(Coords other) {
		try {
			double bearing = 0;
			double alpha1 = this.getLon();
			double alpha2 = other.getLon();
			double beta1 = this.getLat();
			double beta2 = other.getLat();
			beta1 = Math.toRadians(beta1);
			beta2 = Math.toRadians(beta2);
			double deltaAlpha = Math.toRadians(alpha2 - alpha1);
			double y = Math.sin(deltaAlpha) * Math.cos(beta2);
			double x = (Math.cos(beta1) * Math.sin(beta2)) - (Math.sin(beta1) * Math.cos(beta2) * Math.cos(deltaAlpha));
			bearing = Math.toDegrees(Math.atan2(y, x));
			bearing = (bearing + 360) % 360;
			return bearing;
		} catch (Exception ex) {
			return null;
		}
	}

	/**
	 * Unlike bearing, this throws on any null coordinate. Example: one degree of latitude apart on
	 * the same longitude gives c of about 0.017453, and 6371 * 0.017453 * 1000 is about 111195
	 * metres.
	 */
	public Double distance(Coords newCoords) {
		// Distancia en metros teniendo en cuenta la curvatura de la tierra
		final int R = 6371; // Radius of the earth
		double latDistance = Math.toRadians(newCoords.getLat() - this.getLat());
		double lonDistance = Math.toRadians(newCoords.getLon() - this.getLon());
		double a = Math.sin(latDistance / 2) * Math.sin(latDistance / 2)
				+ Math.cos(Math.toRadians(this.getLat())) * Math.cos(Math.toRadians(newCoords.getLat()))
				* Math.sin(lonDistance / 2) * Math.sin(lonDistance / 2);
		double c = 2 * Math.atan2(Math.sqrt(a), Math.sqrt(1 - a));
		return R * c * 1000;
	}

	public boolean isBetween(Coords oldCoord, Coords newCoord) {
		double errorMax = 20;
		// With ends 1000 m apart, a point 15 m off the midpoint adds about 0.45 m to the trip and
		// passes. One 300 m off adds about 166 m and fails.
		return Math.abs((distance(oldCoord) + distance(newCoord)) - oldCoord.distance(newCoord)) < errorMax;
	}
}
