/*
 * Computes the device's acceleration from successive GPS fixes that carry a speed, and passes each
 * result to the tracker's notificarAccident. The class keeps state between calls: each new fix
 * shifts the stored current speed and time into the last slots, so fixes must arrive in time
 * order.
 */
package com.belsator.abertis.aae.services.GPS;

import android.location.Location;

import com.belsator.abertis.aae.services.GPSTracker;

public class Acceleracio {

    private float currentSpeed_;
    private float lastSpeed_;
    private long currentTime_;
    private long lastTime_;
    private float acceleracio_;

    private GPSTracker traker_;

    public Acceleracio(GPSTracker traker) {
        traker_ = traker;
    }


    /**
     * Fixes without a speed are ignored and leave the stored values untouched. The time comes from
     * the system clock, not from the fix. Any exception is printed and swallowed.
     */
    public void calcular(Location location) {
        try {
            if (location.hasSpeed()) {
                lastSpeed_ = currentSpeed_;
                lastTime_ = currentTime_;
                currentSpeed_ = location.getSpeed();
                currentTime_ = System.currentTimeMillis();
                calculateAcceleration();
            }
        }catch (Exception ex){
            ex.printStackTrace();
        }
    }

    private void calculateAcceleration() {
        // -1 marca velocitat o temps sense valor
        if (currentSpeed_ != -1.0F && lastSpeed_ != -1.0F && currentTime_ != -1L && lastTime_ != -1L) {
            // Speed is in m/s and time in ms, so the result is in m/s². For example, 20 m/s
            // falling to 10 m/s over 2000 ms gives (10-20)/2 = -5.
            acceleracio_ = (currentSpeed_ - lastSpeed_) / ((currentTime_ - lastTime_) / 1000.0F);
            traker_.notificarAccident(acceleracio_);
        }
    }




}
