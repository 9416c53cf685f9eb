/*
 * Shows live readings that arrive as broadcasts: per-axis maxima, an accident flag, the maximum
 * acceleration and the GPS speed. onCreate registers four receivers and onDestroy unregisters
 * them, so updates arrive for the whole life of the activity, not only while it is visible. Before
 * touching any view, each receiver checks for a RESULT_OK result code, a non-null intent and its
 * own action, and any exception is only printed. The GPS speed is stored in velocitat and then
 * drawn by posarVelocitat.
 */
package com.belsator.abertis.aae.Activity;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.belsator.abertis.aae.R;
import com.belsator.abertis.aae.layout.HeaderLayout;

public class AccidentActivity extends Activity {
    /**
     * Gives the anonymous receivers an explicit reference to the enclosing activity's fields.
     */
    AccidentActivity self = this;
    /**
     * Last GPS speed in km/h; it stays null until the first valid GPS broadcast, and
     * posarVelocitat is only called after it is set.
     */
    private Integer velocitat;


    /**
     * Reads the three axis strings and passes them to updateDate; an absent extra comes back as
     * null and is shown as text, e.g. "X: null".
     */
    private BroadcastReceiver mMessageReceiverInfo = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            try {
                if (getResultCode() == RESULT_OK) {
                    if (intent != null ) {
                        if ("com.belsator.abertis.aae.sensor_event_service.log.action.info".equals(intent.getAction())) {
                            String max_x = intent.getStringExtra("com.belsator.abertis.aae.sensor_event_service.extra.max_x");
                            String max_y = intent.getStringExtra("com.belsator.abertis.aae.sensor_event_service.extra.max_y");
                            String max_z = intent.getStringExtra("com.belsator.abertis.aae.sensor_event_service.extra.max_z");
                            updateDate(max_x, max_y, max_z);
                        }
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };
    /**
     * A missing speed extra yields the default -1, which is never stored, so the last shown speed
     * stays on screen.
     */
    private BroadcastReceiver mMessageReceiverGPS = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            try {
                if (getResultCode() == RESULT_OK) {
                    if (intent != null ) {
                        if ("android.intent.action.gps".equals(intent.getAction())) {
                            // Extract data included in the Intent
                            Integer velocitatGps = intent.getIntExtra("android.intent.gps_velocitat",-1);
                            if (velocitatGps != -1) {
                                self.velocitat=velocitatGps;
                                posarVelocitat();
                            }
                        }
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };
    /**
     * Exactly one of the two boxes is visible after each broadcast; a missing flag defaults to
     * false and shows the default box.
     */
    private BroadcastReceiver mMessageReceiverAccident = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            try {
                if (getResultCode() == RESULT_OK) {
                    if (intent != null ) {
                        if ("com.belsator.abertis.aae.sensor_event_service.action.accident".equals(intent.getAction())) {
                            LinearLayout mHoraBoxDefault = (LinearLayout) findViewById(R.id.id_accident_box_deteted);
                            LinearLayout mHoraBoxTrue = (LinearLayout) findViewById(R.id.id_accident_box_deteted_true);
                            Boolean accident = intent.getBooleanExtra("com.belsator.abertis.aae.sensor_event_service.extra.accident",false);
                            if(accident){
                                mHoraBoxTrue.setVisibility(View.VISIBLE);
                                mHoraBoxDefault.setVisibility(View.GONE);
                            }else{
                                mHoraBoxTrue.setVisibility(View.GONE);
                                mHoraBoxDefault.setVisibility(View.VISIBLE);
                            }
                        }
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };
    /**
     * Skips the -1 default and NaN readings; NaN is caught through its string form because NaN
     * never compares equal to itself. A value of 12.5 is shown as "12.5 m/s2 ".
     */
    private BroadcastReceiver mMessageReceiverAceleration = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            try {
                if (getResultCode() == RESULT_OK) {
                    if (intent != null) {
                        if ("com.belsator.abertis.aae.sensor_event_service.action.acceleration".equals(intent.getAction())) {
                            Float acceleracio_maxima = intent.getFloatExtra("com.belsator.abertis.aae.sensor_event_service.extra.acceleration", -1);
                            if (acceleracio_maxima != null && acceleracio_maxima != -1  && !"NaN".equals(acceleracio_maxima.toString())) {
                                TextView mAceleracioMaxima = (TextView) findViewById(R.id.aceleracio_maxima);
                                mAceleracioMaxima.setText(acceleracio_maxima + " m/s2 ");
                            }
                        }
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };

    /**
     * Converts km/h to m/s by dividing by 3.6 and truncating to int, e.g. 100 gives "100 km/h
     * (27m/s)" since 100 / 3.6 = 27.77.
     */
    private void posarVelocitat(){
        TextView mVelocitatMaxima = (TextView) findViewById(R.id.velocitat_maxima);
        mVelocitatMaxima.setText(velocitat + " km/h (" + ((int) (velocitat / 3.6)) + "m/s)");
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_accident);
        setUpHeader();
        // Each filter also matches "android.intent.enRuta", but every receiver ignores that action
        // because it checks for its own. Separate filters keep each receiver limited to its own
        // action.
        IntentFilter localIntentFilter = new IntentFilter("android.intent.enRuta");
        localIntentFilter.addAction("com.belsator.abertis.aae.sensor_event_service.log.action.info");
        registerReceiver(mMessageReceiverInfo, localIntentFilter);

        localIntentFilter = new IntentFilter("android.intent.enRuta");
        localIntentFilter.addAction("com.belsator.abertis.aae.sensor_event_service.action.accident");
        registerReceiver(mMessageReceiverAccident, localIntentFilter);

        localIntentFilter = new IntentFilter("android.intent.enRuta");
        localIntentFilter.addAction("com.belsator.abertis.aae.sensor_event_service.action.acceleration");
        registerReceiver(mMessageReceiverAceleration, localIntentFilter);

        localIntentFilter = new IntentFilter("android.intent.enRuta");
        localIntentFilter.addAction("android.intent.action.gps");
        registerReceiver(mMessageReceiverGPS, localIntentFilter);

    }

    private void setUpHeader() {
        // The header fragment must be declared in the layout under id_header, or setUp is called
        // on null.
        HeaderLayout fragment = (HeaderLayout) getFragmentManager().findFragmentById(R.id.id_header);
        fragment.setUp("Monitor accidents", R.drawable.ic_accidentes);
    }

    /**
     * Shows the received strings unchanged, each prefixed with its axis label.
     */
    private void updateDate(String max_x, String max_y, String max_z) {
        TextView mAccidentMaxX = (TextView) findViewById(R.id.id_accident_maxX);
        TextView mAccidentMaxY = (TextView) findViewById(R.id.id_accident_maxY);
        TextView mAccidentMaxZ = (TextView) findViewById(R.id.id_accident_maxZ);

        mAccidentMaxX.setText("X: " + max_x);
        mAccidentMaxY.setText("Y: " + max_y);
        mAccidentMaxZ.setText("Z: " + max_z);
    }

    @Override
    protected void onDestroy() {
        // All four receivers registered in onCreate are released here; the list must match the
        // registrations exactly, because unregistering a receiver that was never registered
        // throws.
        super.onDestroy();
        unregisterReceiver(mMessageReceiverAccident);
        unregisterReceiver(mMessageReceiverInfo);
        unregisterReceiver(mMessageReceiverGPS);
        unregisterReceiver(mMessageReceiverAceleration);
    }

}
