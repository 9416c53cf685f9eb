/*
 * Matches each fix to the nearest kilometre point (PK) of the road network. When that point
 * differs from the tracker's current PK, it marks the device as on the network (ESTIC_ABERTIS
 * true) and passes the point to actualitzarValors. Candidates come from autopistasDB_.getPKPropers
 * within a speed-dependent tolerance supplied by the tracker. puntPkMesProper then keeps the
 * closest candidate within that tolerance whose bearing agrees with the device heading, as judged
 * by acceptemAngleAccio. Debug lines trace each step when a tracker debug flag is set.
 */
package com.belsator.abertis.aae.services.GPS;

import android.location.Location;

import com.belsator.abertis.aae.R;
import com.belsator.abertis.aae.services.GPSTracker;
import com.belsator.abertis.aae.sqlite.models.LogAutopistas;
import com.belsator.abertis.aae.sqlite.models.PuntKm;

import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class DetectarPuntKilometric {
    Logger LOG = LoggerFactory.getLogger(DetectarPuntKilometric.class);

    private Location currentLocation_;

    private GPSTracker traker_;

    public DetectarPuntKilometric(GPSTracker traker) {
        traker_ = traker;
    }


    /**
     * The location is stored before anything else because puntPkMesProper and registerLog read
     * currentLocation_. A null fix returns at once.
     */
    public void detectar(Location location){
        currentLocation_= location;
        if (currentLocation_ == null) {
            return;
        }
        try {
            // The query uses the same tolerance that puntPkMesProper later starts from, so every
            // candidate returned is first tested against that radius.
            double longitud = currentLocation_.getLongitude();
            double latitud = currentLocation_.getLatitude();
            // millor busqueda dintre del radi de precisió + radi de un punt pk?
            List<PuntKm> puntsPkDetectats = traker_.autopistasDB_.getPKPropers(longitud, latitud, traker_.getDistanceTolerance(GPSTracker.CERCANT_PUNTS_KILOMETICS, location.getSpeed()), traker_.currentTimestamp_);
            if (puntsPkDetectats != null && !puntsPkDetectats.isEmpty()) {
                registerLog("PK", "PK detectats: " + puntsPkDetectats.size());
                PuntKm puntKmMesPropper = puntPkMesProper(puntsPkDetectats, location);

                // A point equal to the tracker's current PK is rejected, so repeated fixes near
                // the same point do not call actualitzarValors again. The "no PK accepted" line is
                // logged both for this case and when no candidate qualifies.
                if (puntKmMesPropper!= null && (traker_.currentPK_==null || !traker_.currentPK_.equals(puntKmMesPropper.getPk()))) {
                    registerLog("PK", "PK acceptat: " + puntKmMesPropper.getPk()+"("+puntKmMesPropper.getVia_codi()+"/"+puntKmMesPropper.getSentit()+")");
                    traker_.ESTIC_ABERTIS = true;
                    traker_.actualitzarValors(puntKmMesPropper);

                }
                else
                {
                    registerLog("PK", "PK No acceptem cap");
                }

            }
        }catch (Exception ex) {
            // Errors are printed and logged, then swallowed.
            ex.printStackTrace();
            registerLog("E", "Error al detectar\n" + "Error: " + ex.toString());

        }
    }

    /**
     * Donada una localitzacio i una llista de Punts kilometrics retorna el més proper dins la tolerància i amb l'angle acceptat
     * @param puntsKmDetectats
     * @param location
     */

    private PuntKm puntPkMesProper( List<PuntKm> puntsKmDetectats, Location location){
        // The tolerance shrinks to each accepted distance, so later points must be at least as
        // close. With a tolerance of 50, a point at 30 is accepted and the tolerance becomes 30; a
        // point at 35 is then rejected and one at 20 is accepted. On equal distance the later
        // point wins because the test is <=.
        float currentDistance = traker_.getDistanceTolerance(GPSTracker.CERCANT_PUNTS_KILOMETICS, currentLocation_.getSpeed());
        PuntKm puntPk = null;
        for(PuntKm pk : puntsKmDetectats){

            Location locationPk = new Location(location);

            // In PuntKm, y is latitude and x is longitude.
            locationPk.setLatitude(pk.y);
            locationPk.setLongitude(pk.x);

            // The distance is in metres, the same unit as the tolerance.
            float distancia = location.distanceTo(locationPk);

            boolean angleAcceptat = acceptemAngleAccio(pk, location);
            boolean pkAcceptat =  ( distancia <= currentDistance && angleAcceptat);
            if (pkAcceptat) {
                currentDistance = distancia;
                puntPk = pk;
            }
            registerLog("PK","tractant PK:"+pk.getPk()+" pkAcceptat:"+pkAcceptat+" ("+pk.getVia_codi()+"/"+pk.getSentit()+") distancia:"+distancia+"(tol:"+currentDistance+")rumbMob:"+location.getBearing()+" rumbPK:"+pk.getRumb());
        }
        return puntPk;
    }

    /**
     * Accepta el punt kilometric si la diferencia entre el seu rumb i la direccio del mobil
     * és menor que el valor de R.integer.angleAccio
     */
    private boolean acceptemAngleAccio(PuntKm pk, Location location){
        //comprovem el nord amb el rumb per saber si està dintre de l'àngle previst.

        boolean acceptat = false;
        // Without a bearing the heading cannot be compared, so no point is accepted.
        if (!location.hasBearing())
            return false;
        float rumbMobil = location.getBearing(); // angle que existeix entre el norte y l'objecte movil / pk
        int angle = traker_.getResources().getInteger(R.integer.angleAccio);
        // The difference is folded onto 0–180. With a PK heading of 350 and a device bearing of
        // 10, |340| % 360 = 340 and min(340, 20) = 20, which is accepted only if angleAccio is
        // greater than 20.
        float result = Math.abs(pk.getRumb().floatValue() - rumbMobil) % 360;
        result = Math.min(result, 360 - result);
        if (result < angle)
            acceptat = true;
        return acceptat;
    }

    private void registerLog(String codi, String misatge) {
        // A line is written only when a tracker debug flag is set and a location is stored.
        if (traker_.IS_DEBUG || traker_.IS_DEVELOP || traker_.IS_ABERTIS_DEBUG) {
            String latitud = "";
            String longitud = "";
            if (currentLocation_!=null)
                latitud += currentLocation_.getLatitude()+"";
            if (currentLocation_!=null)
                longitud += currentLocation_.getLongitude()+"";
            if (currentLocation_ != null) {
                LOG.debug(LogAutopistas.format(codi, misatge, currentLocation_.getAccuracy(), currentLocation_.getSpeed(), currentLocation_.getBearing(), longitud, latitud));
            }
        }
    }
}
