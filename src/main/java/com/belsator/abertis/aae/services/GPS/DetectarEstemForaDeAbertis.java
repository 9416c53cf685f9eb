/*
 * Detects that the device has stopped sending movements while the tracker believes it is on the
 * network (ESTIC_ABERTIS true). When the tracker's last sent movement is more than one minute
 * older than currentTimestamp_, it logs the event and calls peticioEsticAbertis(0). All decision
 * state belongs to GPSTracker, so the tracker must update currentTimestamp_ before calling
 * detectar. The stored location is used only for logging.
 */
package com.belsator.abertis.aae.services.GPS;

import android.location.Location;

import com.belsator.abertis.aae.services.GPSTracker;
import com.belsator.abertis.aae.sqlite.models.LogAutopistas;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class DetectarEstemForaDeAbertis {
    Logger LOG = LoggerFactory.getLogger(DetectarEstemForaDeAbertis.class);

    private GPSTracker traker_;
    /**
     * Temps sense moviments per desconectar-nos (1 minut)
     */
    public long TEMPS_SENSE_DETECTAR_MOVIMENTS = 60 * 1000;
    private Location currentLocation_;


    public static long TEMPS_PER_PASS_ENTRADA = 180000L;   // 3 minuts
    public static long TEMPS_PER_PASS_SORTIDA = 60000L; // 1 minut



    public DetectarEstemForaDeAbertis(GPSTracker traker) {
        traker_ = traker;

    }

    public void detectar(Location location){
        try {
            currentLocation_ = location;
            // si sin detectan movimientos en X minutos dejamos de mandar
            if ((traker_.ESTIC_ABERTIS != null && traker_.ESTIC_ABERTIS)) {
                // With the last movement at 1,000,000 and currentTimestamp_ at 1,061,000, the gap
                // of 61,000 ms exceeds 60,000 and triggers the request. A gap of exactly 60,000
                // does not.
                if (traker_.ultimMovimentEnviat_ != null && ((traker_.currentTimestamp_ - traker_.ultimMovimentEnviat_.getTimestamp()) > (TEMPS_SENSE_DETECTAR_MOVIMENTS))) {
                    registerLog("MOVIMENT", "temps sense detectar moviment més gran del permes.");
                    this.traker_.peticioEsticAbertis(0);
                }
            }

        }catch (Exception ex) {
            // Errors are printed and swallowed, so one failing fix does not stop later checks.
            ex.printStackTrace();
        }
    }


    private void registerLog(String codi, String missatge) {
        // A line is written only when one of the tracker's debug flags is set and a location has
        // been stored; otherwise the call does nothing.
        if (traker_.IS_DEBUG || traker_.IS_DEVELOP || traker_.IS_ABERTIS_DEBUG) {
            String latitud = "";
            String longitud = "";
            if (currentLocation_!=null)
                latitud += currentLocation_.getLatitude()+"";
            if (currentLocation_!=null)
                longitud += currentLocation_.getLongitude()+"";
            if (currentLocation_ != null) {
                LOG.debug(LogAutopistas.format(codi, missatge,
                        currentLocation_.getAccuracy(),
                        currentLocation_.getSpeed(),
                        currentLocation_.getBearing(), longitud, latitud));
            }
        }
    }
}
