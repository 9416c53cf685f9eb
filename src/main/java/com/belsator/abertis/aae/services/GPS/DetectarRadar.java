/*
 * Tracks which speed camera from a local radar database the device is approaching, driven one GPS
 * fix at a time through detectar. Each call rebuilds a working list of radars within 3000 m,
 * derives the travel direction from nearby kilometre points whose bearing matches the device
 * heading, then picks a candidate radar that fits that direction, the current road and a shrinking
 * distance threshold. The outcome is reported to the GPSTracker as a radar, opposite-radar or
 * no-radar notification. The static currentRadar and currentRadarOposat are shared by all
 * instances and are reset through the constructor and changeRadar.
 */
package com.belsator.abertis.aae.services.GPS;

import android.location.Location;

import com.belsator.abertis.aae.R;
import com.belsator.abertis.aae.preferences.AppPreferences;
import com.belsator.abertis.aae.services.GPSTracker;
import com.belsator.abertis.aae.sqlite.RadarDB;
import com.belsator.abertis.aae.sqlite.models.ItemRadar;
import com.belsator.abertis.aae.sqlite.models.PKsRadar;
import com.belsator.abertis.aae.sqlite.models.Radar;
import com.belsator.abertis.aae.utils.ListUtils;
import com.belsator.abertis.aae.utils.StringUtils;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class DetectarRadar {

	private GPSTracker traker_;
	private Location currentLocation_;
	private Location lastLocation_;

	private List<Radar> radars_;
	Logger LOG = LoggerFactory.getLogger(DetectarRadar.class);
	RadarDB radarDB_;
	/**
	 * Static, so every instance shares one current radar; the constructor clears it.
	 */
	public static Radar currentRadar;
	public static Radar currentRadarOposat;
	/**
	 * Direction taken from the last accepted kilometre point; while it is null, acceptemRadar
	 * rejects every radar.
	 */
	String sentit_ = null;
	PKsRadar sentitPK_ = null;

	/**
	 * Working-set radius in metres: borremRadars drops radars beyond it and the database is
	 * queried within it.
	 */
	public static final float RADI_DE_DATACTACIO_RADAR = 500.0f * 6.0f;//3000 m
	/**
	 * Starting acceptance threshold in metres, restored whenever no radar is current.
	 */
	public static final float RADI_AVIS = 150.0f * 5.0f; //750 m

	/**
	 * Null means no threshold yet. It shrinks to the distance of each accepted radar, so a later
	 * radar must be closer to be accepted.
	 */
	private Float minDistancia_;

	/**
	 * A radar nearer than this many metres passes the distance test even if it is beyond
	 * minDistancia_.
	 */
	public static final float MINIM_DISTANCIA_DE_PRECAUCIO = 50;

	public static final boolean LOG_RADAR = false;
	
	public DetectarRadar(GPSTracker tracker) {
		currentRadar=null;
		traker_ = tracker;
		radarDB_ = new RadarDB(traker_);
		radars_ = new ArrayList<Radar>();
		// Clears direction, threshold and opposite radar along with the current radar.
		changeRadar(null);
	}

	public void detectar(Location location) {

		try {
			
			lastLocation_ = currentLocation_;
			currentLocation_ = location;

			boolean carregat = false;
			// Nothing is recalculated until the downloaded-database flag is set, so the current
			// radar stays as it was.
			if (AppPreferences.getAppPreferences(traker_)
					.getBoolean("db_radar_descargada", false)) {
				carregat = true;
			} else {
				registerLog("RADAR", " Base de dades no carregada ");
			}

			if (carregat) {

				// The order matters: the list must be refreshed before its kilometre points set
				// the direction, and the direction must be set before radars are accepted.
				actualizemLlistaRadars();

				actualitzarEstat();
				
				miremSiTenimRadarAprop();
			}
		} catch (Exception e) {
			e.printStackTrace();
			registerLog("RADAR_ERROR", " ERROR: " +e.toString());

		}
	}

	private void miremSiTenimRadarAprop() {

		// Radar candidat a Radar actual
		Radar radar = null;

		if (ListUtils.isNotEmpty(radars_)) { // es podria millorar fent
												// que el more proxim
												// tingui prioritat

			int i = 0;
			// Each acceptance overwrites the candidate, and each later one must be closer than the
			// last accepted or within 50 m, so the nearest radar usually wins.
			while (i < radars_.size()) {
				try{
					Radar radarParagraf = radars_.get(i);

					if (acceptemRadar(radarParagraf)) {
						radar = radarParagraf; // QUALSEVOL al primer bucle;
					}
				}catch(Exception e){
					e.printStackTrace();
					registerLog("RADAR_ERROR", " ERROR: " +e.toString());
				}
				i++;
			}
		}

		boolean actualitzar = false;
		/*
		 * -amb tram eliminar tram -si tenim nou radar candidat actualitzar -si el
		 * radar candidat NO ÉS el mateix que l'actual actualitzar
		 */

		if (radar != null) { // si tenim radar candidat
			if (isRadarTram(radar)) {
				if (isFiRadarTram(radar))
					registerLog("RADAR", " radar TRAM -> de FI de tram");
				else
					registerLog("RADAR", " radar TRAM -> de INICI de tram");
			}

			// A notification is sent only when the candidate differs from the current radar by
			// equals, not on every fix.
			if (currentRadar == null) {
				actualitzar = true;
				changeRadar(radar);
			} else if (!currentRadar.equals(radar)) {
				actualitzar = true;
				changeRadar(radar);
			}
		} else {

			if (currentRadar != null) {
				// With no candidate, a section radar that is not a section end is kept until the
				// device has passed its opposite point; any other radar is dropped at once.
				if (isRadarTram(currentRadar) && !isFiRadarTram(currentRadar)) {

					boolean eliminar = false;

					if (currentRadar.oposat == null) {
						// 1.-Intentar identificar el radar oposat
						currentRadar.oposat = radarDB_.getRadarOposat(currentRadar);
					}

					if (currentRadar.oposat != null) {

						float distancia1 = getDistance(currentRadar);
						float distancia2 = getDistance(currentRadar.oposat);
						float distancia3 = getDistance(currentRadar, currentRadar.oposat);

						// The device counts as past the section when the sum of its distances to
						// both ends exceeds 1.25 times their separation. With ends 1000 m apart
						// the limit is 1250 m: 200 m plus 900 m keeps the radar, 300 m plus 1000 m
						// drops it.
						if ((distancia1 + distancia2) > (distancia3 * 1.25)) {
							// PER DEIXAR D'AVISAR -> analitzar distancia a l'oposat
							eliminar = true;
							changeRadar(null);
							registerLog("RADAR"," radar TRAM -> s'ha superat la distancia per eliminarlo");

						} else {
							registerLog("RADAR"," radar TRAM -> encara no s'ha superat la distancia per eliminarlo");
							// The opposite radar is notified only once, because changeRadar(null)
							// is the only place that sets currentRadarOposat back to null.
							if(currentRadarOposat == null ){
								traker_.notificarRadarOposat(currentRadar.oposat);
							}
							currentRadarOposat = currentRadar.oposat;
							try{
							registerLog("RADAR"," radar TRAM -> oposat: " + currentRadarOposat.getVia() 
							+ " " + currentRadarOposat.getTipo()
							+ " " + currentRadarOposat.getId() + " ");
							}catch (Exception e) {
								registerLog("RADAR"," radar TRAM -> oposat: " + e.getStackTrace());
							}
							
						}
						// While still inside the section, actualitzar stays false so the current
						// radar is not notified again.
						actualitzar = eliminar;
					} else {
						actualitzar = true;
						registerLog("RADAR", " radar TRAM -> error en trobar l'opusat");
						changeRadar(null);
					}
				} else {
					actualitzar = true;
					changeRadar(null);
				}

			} else {
				// do nothing
				// -sense radar candidat (el mobil no ha acceptat cap radar)
				// -i sense radar (fa una estona que no considerem en cap radar)
			}
		}

		// Only a change leads to a notification: a new radar or a removal.
		if (currentRadar != null && actualitzar) {
			// Notificar MANTENIR RADAR
			registerLog("RADAR", "ES NOTIFICA RADAR");
			traker_.notificarRadar(currentRadar);
		} else if (currentRadar == null && actualitzar) {
			// notificar ELIMINAR tot
			traker_.notificarNoRadar();
		}

	}

	/**
	 * A null radar clears direction, threshold and opposite state, while a non-null radar only
	 * replaces currentRadar and keeps them.
	 */
	private void changeRadar(Radar radar) {
		if (radar == null) {
			sentit_ = null;
			sentitPK_ = null;
			minDistancia_ = null;
			currentRadarOposat = null;
		}
		currentRadar = radar;
	}

	public static boolean isRadarTram(Radar radar) {
		return radar.getTipo().equals("T") // tramo
				|| radar.getTipo().equals("TI") // tramo inici
				|| radar.getTipo().equals("TF"); // tramo fi
	}

	public static boolean isFiRadarTram(Radar radar) {
		return radar.getTipo().equals("TF");
	}

	private boolean acceptemRadar(Radar radar) {

		boolean acceptat = false;

		Location temp = createDummyLocation(radar);

		float distancia = currentLocation_.distanceTo(temp);

		// The threshold restarts at 750 m whenever no radar is current.
		if (minDistancia_ == null || currentRadar==null) {
			minDistancia_ = Float.valueOf(RADI_AVIS);
		}

		boolean sentitOK = sentit_ != null
				&& StringUtils.equals(sentit_, radar.getSentit());

		boolean sentitOKambPK = sentit_ != null
				&& sentitPK_ != null
				&& StringUtils.equals(sentit_, radar.getSentit())
				&& sentitPK_.getRadar().getId().equals(radar.getId());

		boolean distanciaOK = (distancia < minDistancia_ || distancia < MINIM_DISTANCIA_DE_PRECAUCIO);

		// CARRETERA
		boolean carreteraOK = true;
		String viaRadar = radar.getVia();
		
		// The road check applies only when the tracker is on the network and both road ids are
		// known; otherwise it passes. Hyphens are stripped, so "A-1" matches a current id of "A1".
		if (traker_.ESTIC_ABERTIS && traker_.currentViaId_ != null
				&& viaRadar != null) {

			String viaRadarSenseGuio = viaRadar.replace("-", "");

			carreteraOK = viaRadar.equals(traker_.currentViaId_)
					|| viaRadarSenseGuio.equals(traker_.currentViaId_);
		}

		acceptat = sentitOK && carreteraOK && distanciaOK;

		// actualitzem la mínima distancia
		if(acceptat && minDistancia_ > distancia)
		{
			minDistancia_ = distancia;
		}
		
		
		registerLog("RADAR", "ACCEPTEM RADAR:"+acceptat + " carreteraOK: " + carreteraOK + " sentitOK: " + sentitOK + " distanciaOK: " + distanciaOK
				+ " sentitOKambPK " + sentitOKambPK);

		
		return acceptat;
	}

	private void actualizemLlistaRadars() {

		borremRadars();

		// The surviving list is passed to the query together with the current coordinates and
		// radius.
		ArrayList<Radar> llistaRadars = radarDB_.getRadar(
				currentLocation_.getLatitude(), currentLocation_.getLongitude(),
				RADI_DE_DATACTACIO_RADAR, radars_);

		if (ListUtils.isNotEmpty(llistaRadars)) {
			registerLog("RADAR", "Hi ha radars al radi d'accio");
			radars_.addAll(llistaRadars);
		}
	}

	private void borremRadars() {

		// Out-of-range radars are collected first and removed afterwards, so removal does not
		// shift the indexes of the loop.
		List<Radar> esborrar = new LinkedList<Radar>();

		if (ListUtils.isNotEmpty(radars_)) {

			int i = 0;
			while (i < radars_.size()) {
				try {
					Radar radar = radars_.get(i);

					if (getDistance(radar) > RADI_DE_DATACTACIO_RADAR) {
						esborrar.add(radar);
					}
				} catch (Exception e) {
					e.printStackTrace();
					registerLog("RADAR_ERROR", " ERROR: " +e.toString());

				}
				i++;
			}
		}
		try {
			for (Radar radar : esborrar) {
				radars_.remove(radar);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void actualitzarEstat() {
		if (ListUtils.isNotEmpty(radars_)) {
			// The kilometre points of all radars are examined, and the last matching one sets the
			// direction. A non-empty list with no match keeps the previous direction.
			for (Radar radar : radars_) {
				comprovarPks(radar.getpKsRadars());
			}
		} else {
			sentit_ = null;
			sentitPK_ = null;
		}
	}

	private void comprovarPks(List<PKsRadar> pKsRadars) {

		if (ListUtils.isNotEmpty(pKsRadars)) {

			int i = 0;
			while (i < pKsRadars.size()) {

				try {
					PKsRadar pKsRadar = pKsRadars.get(i);
					float distancia = getDistance(pKsRadar);

					// The tolerance comes from the tracker and depends on the current speed.
					if (distancia < traker_.getDistanceTolerance(
							GPSTracker.CERCANT_PUNTS_KILOMETICS_RADAR, currentLocation_.getSpeed())) {

						if (acceptemAngleAccio(pKsRadar, currentLocation_)) {
							// Points with a blank direction are ignored even when their heading
							// matches.
							if (StringUtils.isNotEmptyTrim(pKsRadar.getSentit())) {
								// actualitzem sentit
								sentit_ = pKsRadar.getSentit();
								sentitPK_ = pKsRadar;
								registerLog("RADAR", "PK-RADAR acceptat: " + pKsRadar.getCodi() + "("
										+ pKsRadar.getSentit() + ") sentit actual = " + sentit_
										+ " distancia : " + distancia + " rumbPK-RADAR: "
										+ pKsRadar.getRumb() + " RumbMob " + currentLocation_.getBearing());
							}
						} else {
							registerLog("RADAR", "PK-RADAR NO acceptat: " + pKsRadar.getCodi()
									+ "(" + pKsRadar.getSentit() + ") distancia : " + distancia
									+ " rumbPK-RADAR: " + pKsRadar.getRumb() + " RumbMob "
									+ currentLocation_.getBearing());
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				i++;
			}
		}
	}

	private float getDistance(ItemRadar radarA) {
		Location tempB = createDummyLocation(radarA);

		return currentLocation_.distanceTo(tempB);
	}

	private float getDistance(ItemRadar radarA, ItemRadar radarB) {
		Location tempA = createDummyLocation(radarA);
		Location tempB = createDummyLocation(radarB);

		return tempB.distanceTo(tempA);
	}

	private Location createDummyLocation(ItemRadar radar) {
		// A copy of the current fix with only the coordinates replaced, so distanceTo works on two
		// Location objects.
		Location temp = new Location(currentLocation_);
		temp.setLatitude(radar.getLatitude());
		temp.setLongitude(radar.getLongitude());
		return temp;
	}

	private boolean acceptemAngleAccio(PKsRadar pk, Location loc) {
		// A fix without a bearing never matches a kilometre point.
		if (loc.hasBearing()) {
			int angle = traker_.getResources().getInteger(R.integer.angleAccio);
			float radarRumb = pk.getRumb();
			float locRumb = loc.getBearing();
			// Folds the heading difference into the range -180 to 180; the added 540 offsets the
			// sign Java's remainder keeps. Radar 10 and device 350 give (-340 + 540) % 360 - 180 =
			// 20.
			float diff = ((radarRumb - locRumb) % 360 + 540) % 360 - 180;
			registerLog("RADAR",
					"PK-acceptemAngleAccio() radarRumb: "
							+ radarRumb + " locRumb: " + locRumb + " diff: "
							+ diff + " -> Math.abs(diff) < angle: "
							+ (Math.abs(diff) < angle));
			if (Math.abs(diff) < angle) {
				return true;
			}
		}
		return false;
	}

	/**
	 * The body is empty, so calls only build their message strings.
	 */
	private void registerLog(String key, String value) {
	}
}
