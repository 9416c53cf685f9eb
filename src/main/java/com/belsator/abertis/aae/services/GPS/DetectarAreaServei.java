/*
 * Looks up service-area points of interest within 750 metres of each fix through the tracker's
 * autopistasDB_ and hands the resulting id set to notificarAreaServei. This only happens while the
 * tracker's ESTIC_ABERTIS flag is null or false.
 */
package com.belsator.abertis.aae.services.GPS;

import android.location.Location;

import com.belsator.abertis.aae.services.GPSTracker;

import java.util.Set;

public class DetectarAreaServei {

    /**
     * Radi en metres per detectar àrees de servei
     */
    public static final int RADI_METRES_AREAS_SERVEI = 750;
    /**
     * Holds the ids from the most recent lookup and is overwritten on every lookup that runs.
     */
    Set<String> setIds_;
    private final GPSTracker traker_;

    public DetectarAreaServei(GPSTracker traker) {
        traker_ = traker;
    }


    public void detectar(Location location){
        try {
            if (traker_.ESTIC_ABERTIS == null || !traker_.ESTIC_ABERTIS) {
                setIds_ = traker_.autopistasDB_.getPoisByRadi(traker_, location,  RADI_METRES_AREAS_SERVEI, System.currentTimeMillis());
                traker_.notificarAreaServei(setIds_);
            }
        }catch (Exception ex){
            ex.printStackTrace();
        }
    }

}
