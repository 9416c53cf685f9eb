/*
 * Detects a probable collision from accelerometer samples and broadcasts it, and in debug or
 * develop builds also broadcasts the per-axis peak readings about once a second. exec stores each
 * sample as the only entry of list_ and runs detetctarAccident on the calling thread. The detector
 * updates the xLog/yLog/zLog peaks and moves a two-peak confirmation state held in
 * firedConfirmation_ and firedConfirmationTime_. A confirmed collision reaches actionAccident,
 * which broadcasts only when the GPSTracker reports a speed above MIN_VELOC.
 */
package com.belsator.abertis.aae.services.Sensor;

import android.content.Context;
import android.content.Intent;
import android.hardware.SensorEvent;
import android.os.AsyncTask;

import com.belsator.abertis.aae.R;
import com.belsator.abertis.aae.services.GPSTracker;

import java.util.LinkedList;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class SensorEventService {

    // minimum speed required to notify an accident
    private static final float MIN_VELOC = 25;

    //segona de confirmació per efectuar la accio de enviar disparar el detector accident.
    private Long firedConfirmationTime_;

    //amount of time we are waiting for a confirmation
    private static final long TIME_OUT = 10000; // 10 seconds in milliseconds

    // interval between log broadcasts.
    private static final long TIME_OUT_LOG = 1000; //1 second in milliseconds

    Logger LOG = org.slf4j.LoggerFactory.getLogger(SensorEventService.class);
    /**
     * Build flags read once from boolean resources in the constructor; IS_DEBUG or IS_DEVELOP
     * turns on peak tracking and the log broadcast.
     */
    private final boolean IS_DEBUG;
    private final boolean IS_DEVELOP;
    private final boolean IS_ABERTIS_DEBUG;

    /**
     * Holds at most the current sample: exec clears it before adding, so getLastSensorEvent
     * returns the event just passed in.
     */
    private List<SensorEvent> list_;
    private boolean firedConfirmation_ = false;

    // represent a set to recalculate Acceleration parameters.
    private float accelerationScale_ = 1;

    // maximum allowed deceleration.
    private static final int MAX_ALLOWED_DECELERATION = 30;

    // maximum values registered since the last log broadcast.
    private Float xLog;
    private Float yLog;
    private Float zLog;
    private Long  timeLog;
    private String lon_;
    private String lat_;
    private Context context;

    private final GPSTracker tracker_;

    /**
     * The GPSTracker also serves as the Context for resources and broadcasts, so its resources
     * must define IS_DEBUG, IS_DEVELOP and IS_ABERTIS_DEBUG.
     */
    public SensorEventService(GPSTracker tracker){
    	tracker_ = tracker;
    	context = tracker;

    	list_ = new LinkedList<SensorEvent>();
    	IS_DEBUG = context.getResources().getBoolean(R.bool.IS_DEBUG);
        IS_DEVELOP = context.getResources().getBoolean(R.bool.IS_DEVELOP);
    	IS_ABERTIS_DEBUG = context.getResources().getBoolean(R.bool.IS_ABERTIS_DEBUG);
    }

    /**
     * Called for each sensor reading, with the current position strings kept in lon_ and lat_.
     * Detection runs before the log timer, so a broadcast made here already includes this sample's
     * peaks.
     */
    public void exec(SensorEvent event, String lon, String lat){
        lon_ = lon;
        lat_ = lat;
        list_.clear();
        list_.add(event);
        detetctarAccident();

        if (IS_DEBUG || IS_DEVELOP) {
            // In a debug build the first call only starts the one-second window; later calls
            // broadcast once more than TIME_OUT_LOG ms have passed, then reset the peaks to 0f so
            // the next window starts from zero.
            if (timeLog == null) {
                timeLog = System.currentTimeMillis();
            } else {
                if (System.currentTimeMillis() - timeLog > TIME_OUT_LOG) {
                    notificarLog();
                    timeLog = System.currentTimeMillis();
                    xLog = yLog = zLog = 0f;
                }
            }
        }
    }

    private String misatgeLog(){
        return "maxX: "+xLog+"  maxY: "+yLog+"  maxZ: "+zLog;
    }

	private class AsyncTractamentEvent extends AsyncTask<Void, Void, Void> {
        @Override
        protected Void doInBackground(Void... params) {
        	return detetctarAccident();
        }

    }

    /**
     * Detects an accident: two acceleration peaks within the confirmation timeout.
     */
    private Void detetctarAccident(){
        try {
	        if(list_.isEmpty()){
	            return null;
	        }

	        SensorEvent evt = getLastSensorEvent();
	        float xValue = evt.values[0];
	        float yValue = evt.values[1];
	        float zValue = evt.values[2];

            if (IS_DEBUG || IS_DEVELOP) {

                // Each peak keeps the signed value with the largest magnitude, so a reading of -35
                // replaces a stored 20.
                if (xLog == null || Math.abs(xValue) > Math.abs(xLog)) {
                    xLog = xValue;
                }

                if (yLog == null || Math.abs(yValue) > Math.abs(yLog)) {
                    yLog = yValue;
                }

                if (zLog == null || Math.abs(zValue) > Math.abs(zLog)) {
                    zLog = zValue;
                }
            }

	        // Scaling comes after peak tracking, so logged peaks are raw readings while the
	        // threshold test below uses scaled ones.
	        if (accelerationScale_ != 1){
	            xValue *= accelerationScale_;
	            yValue *= accelerationScale_;
	            zValue *= accelerationScale_;
	        }

	        if (Math.abs(xValue) > MAX_ALLOWED_DECELERATION ||
	                Math.abs(yValue) > MAX_ALLOWED_DECELERATION ||
	                Math.abs(zValue) > MAX_ALLOWED_DECELERATION) {

	            // Trace: a peak at t=0 arms the state and stamps the time. Another peak at t=4000
	            // is under TIME_OUT, so the state is cleared and actionAccident runs. If that peak
	            // came at t=12000 instead, the timer restarts at 12000 and the state stays armed
	            // for the next peak.
	            if (firedConfirmation_) { //Confirmation state

	                if (firedConfirmationTime_ != null  &&
	                        (System.currentTimeMillis() - firedConfirmationTime_) < TIME_OUT) { //Still waiting for the confirmation

	                    firedConfirmationTime_ = null;
	                    firedConfirmation_ = false;

	                    actionAccident();
	                } else { //Confirmation timed out: restart the timer with this event
	                    firedConfirmationTime_ = System.currentTimeMillis();
	                }

	            } else { //First event of a collision

	                firedConfirmation_ = true;
	                //Initialize the timeout timer
	                firedConfirmationTime_ = System.currentTimeMillis();

	            }

	            return null; //skip data event
	        }
        } catch(Exception e){
            e.printStackTrace();
        }

		return null;
	}

    private void actionAccident(){

        try{
            // A confirmed collision below the speed threshold is dropped. The confirmation state
            // was already cleared, so a fresh pair of peaks is needed.
            if(tracker_.getVelocitat() > MIN_VELOC){
                notificarAccident();
            }

        } catch(Exception e){
            e.printStackTrace();
        }
    }

    private void notificarAccident(){

        Intent in = new Intent("android.intent.enRuta");
        in.setAction("com.belsator.abertis.aae.sensor_event_service.action.accident");

        in.putExtra("com.belsator.abertis.aae.sensor_event_service.extra.accident", true);

        context.sendBroadcast(in);
    }

    private void notificarLog(){

        Intent in = new Intent("android.intent.enRuta");
        in.setAction("com.belsator.abertis.aae.sensor_event_service.log.action.info");

        in.putExtra("com.belsator.abertis.aae.sensor_event_service.extra.max_x", xLog!=null ? xLog.toString() : "");
        in.putExtra("com.belsator.abertis.aae.sensor_event_service.extra.max_y", yLog!=null ? yLog.toString() : "");
        in.putExtra("com.belsator.abertis.aae.sensor_event_service.extra.max_z", zLog!=null ? zLog.toString() : "");

        context.sendBroadcast(in);
    }

    private SensorEvent getLastSensorEvent(){
       return list_.get(list_.size() - 1);
    }

}
