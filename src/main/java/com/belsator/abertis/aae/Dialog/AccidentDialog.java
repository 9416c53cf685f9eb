/*
 * Shows an accident alert over other windows, looks up an emergency phone, then runs a countdown
 * that sends an SOS report unless a button is pressed first. getPhoneSos picks the phone and hands
 * it to a Receiver. The Receiver wires the cancel and call buttons and starts contador. If the
 * user is on the road network with a stored road ID, the phone comes straight from the road ID and
 * PK. Otherwise the server is asked with stored or current coordinates. The cancel flag is shared
 * by both buttons and every countdown tick, so at most one of them sends the report.
 */
package com.belsator.abertis.aae.Dialog;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.location.Location;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.ResultReceiver;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import com.google.gson.Gson;
import com.belsator.abertis.aae.Model.BufferCarreteres;
import com.belsator.abertis.aae.R;
import com.belsator.abertis.aae.REST.AbertisRESTService;
import com.belsator.abertis.aae.preferences.AppPreferences;
import com.belsator.abertis.aae.utils.AndroidUtils.LocationUtils;
import com.belsator.abertis.aae.utils.StringUtils;
import com.belsator.abertis.aae.utils.TelefonSOS;

public class AccidentDialog extends StylingDialog {

    /**
     * getPhoneSos passes the chosen phone to this callback, on every path it takes.
     */
    public interface Receiver {
        void responseTelegon(TelefonSOS.Telefon telefon);
    }

    private static final long SEGON = 1000;
    /**
     * Wait between SOS retries: 30 × 1000 = 30,000 ms.
     */
    private static final long DELAY_PETICIO_SOS = SEGON * 30;

    private AccidentDialog self = this;

    /**
     * Seconds left on the countdown. Trace with ticks one second apart: ticks 1 to 10 show 9 down
     * to 0, and tick 11 finds 0 and sends the report, about 11 seconds after contador first runs.
     */
    private Integer count = 10;
    private TelefonSOS.Telefon telefon;
    /**
     * Set by either button before dismiss. Every pending tick checks it, so the countdown stops
     * and cannot send a second report.
     */
    private boolean cancel =false;

    public AccidentDialog(Context context) {
        super(context, R.layout.dialog_accident);
        // A system alert window type lets the dialog appear above other windows. On Android this
        // needs the overlay permission.
        getWindow().setType(WindowManager.LayoutParams.TYPE_SYSTEM_ALERT);
        // The buttons and the countdown are wired only when the receiver is called. If the lookup
        // below fails, the receiver gets the phone from the road ID and PK instead.
        getPhoneSos(new Receiver() {
            @Override
            public void responseTelegon(TelefonSOS.Telefon telefon){
                AccidentDialog.this.telefon =telefon;
                findViewById(R.id.dialog_negative_button).setOnClickListener(onClickCancel);
                findViewById(R.id.dialog_call_button).setOnClickListener(onClickCall);
                ((TextView)findViewById(R.id.dialog_phone_trucar)).setText(telefon.name);
                contador();
            }
        });
    }

    View.OnClickListener onClickCancel = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            try {
                // The flag is set before dismissing, so the tick already queued by contador ends
                // the chain instead of sending the report.
                cancel =true;
                self.dismiss();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };

    View.OnClickListener onClickCall = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            try {
                // ACTION_DIAL opens the dialer with the number filled in. The user still places
                // the call.
                Intent intent = new Intent(Intent.ACTION_DIAL, Uri.fromParts("tel", telefon.telf, null));
                getContext().startActivity(intent);
                // The report goes out immediately on call. cancel then stops the countdown from
                // sending it again.
                ferPeticioREST();
                cancel =true;
                self.dismiss();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };

    /**
     * Any exception from reading preferences or starting the request is caught here, so it never
     * escapes the click handler or the countdown tick.
     */
    private void ferPeticioREST(){
        try {
            peticioAccident();
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Each call schedules a single tick one second later, and each tick that is not finished calls
     * contador again. So exactly one tick is pending at a time until count reaches 0 or cancel is
     * set.
     */
    private void contador(){
        final TextView contador = (TextView) findViewById(R.id.contador_dissmis);
        Handler handler = new Handler();
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                try {
                    if (count == 0 && !cancel) {
                        ferPeticioREST();
                        dismiss();
                    }else if(!cancel){
                        count--;
                        contador.setText(count.toString());
                        contador();
                    }
                }catch (Exception e){
                    e.printStackTrace();
                }

            }
        }, SEGON);
    }

    public void getPhoneSos (final Receiver receiver){
        // The road ID and PK are read only when the esticAbertis flag is set. Otherwise they stay
        // null and -1.
        boolean isAbertis = AppPreferences.getAppPreferences(getContext()).getBoolean("esticAbertis", false);
        String currentViaName;
        String currentViaName_key = null;
        int currentPk = -1;
        if(isAbertis) {
            currentViaName_key = AppPreferences.getAppPreferences(getContext()).getString("currentViaID", null);
            currentPk = AppPreferences.getAppPreferences(getContext()).getInt("currentPK", -1);
        }
        currentViaName = currentViaName_key;
        // Only a set flag plus a non-empty road ID skips the location lookup and takes the phone
        // from the road ID and PK directly.
        boolean carreteraAbertis =currentViaName != null && !"".equals(currentViaName);
        if(!carreteraAbertis) {
            String uncertainLongitude = AppPreferences.getAppPreferences(getContext()).getString("currentLon", null);
            String uncertainLatitude = AppPreferences.getAppPreferences(getContext()).getString("currentLat", null);
            // A missing or empty stored coordinate triggers a fresh location from LocationUtils.
            // If that is null, both values become null.
            boolean useCahe= (uncertainLongitude == null || uncertainLatitude == null || "".equals(uncertainLongitude) || "".equals(uncertainLatitude));
            if (useCahe) {
                Location currenLocation = LocationUtils.getCurrentLocation(getContext());
                uncertainLongitude = currenLocation != null ? currenLocation.getLongitude()+"" : null;
                uncertainLatitude = currenLocation != null ? currenLocation.getLatitude()+"" : null;
            }
            // With no usable coordinates, the fallback uses the road ID and PK, which on this
            // branch are null or empty, or a stored PK.
            boolean cacheValid = (uncertainLongitude != null && uncertainLatitude != null && !"".equals(uncertainLongitude)&& !"".equals(uncertainLatitude));
            if(cacheValid) {
                // Final copies, so the anonymous ResultReceiver can use them inside its callback.
                final String viaName = currentViaName;
                final int pk = currentPk;
                try {
                    // A non-numeric stored value throws here and is caught below, and the receiver
                    // then gets the phone from the road ID and PK.
                    double currentLongitude = Double.parseDouble(uncertainLongitude);
                    double currentLatitude = Double.parseDouble(uncertainLatitude);
                    final String token = AppPreferences.getToken(getContext());
                    AbertisRESTService.onSoc(getContext(), token, currentLongitude, currentLatitude, new ResultReceiver(new Handler()) {
                        @Override
                        protected void onReceiveResult(int resultCode, final Bundle resultData) {
                            // Only a 200 with a non-empty body gives the server phone. Otherwise
                            // the phone comes from the road ID and PK.
                            TelefonSOS.Telefon telf = null;
                            if (resultCode == 200) {
                                try {
                                    String result = resultData.getString("com.belsator.abertis.aae.REST_RESULT");
                                    Gson gson = new Gson();
                                    if (StringUtils.isNotEmpty(result)) {
                                        BufferCarreteres buffferObtingut = gson.fromJson(result, BufferCarreteres.class);
                                        // A reply that parses to null gives the general emergency number.
                                        telf = TelefonSOS.getTelf(buffferObtingut == null ? null : buffferObtingut.getTelefon());
                                    }
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                            receiver.responseTelegon(telf != null ? telf : TelefonSOS.getTelf(viaName, pk));
                        }
                    });
                }catch (Exception e){ e.printStackTrace();
                    receiver.responseTelegon(TelefonSOS.getTelf(currentViaName,currentPk));
                }
            }else{
                receiver.responseTelegon(TelefonSOS.getTelf(currentViaName,currentPk));
            }
        }else{
            receiver.responseTelegon(TelefonSOS.getTelf(currentViaName,currentPk));
        }
    }

    /**
     * Sends nothing when no SOS contact phone is stored. Otherwise the phone is the stored prefix
     * followed by the number. The position values are passed into the overload as the first
     * attempt, count 0.
     */
    public void peticioAccident() {
        SharedPreferences sharedPref = AppPreferences.getAppPreferences(getContext());
        String userDeviceID = sharedPref.getString("DEVICE_ID", null);
        String phone_prefix = sharedPref.getString("phone_prefix_sos", null);
        String phone = sharedPref.getString("phone_sos", null);
        if (StringUtils.isEmptyTrim(phone)) return;

        String phonePrefix = phone_prefix + phone;
        // The stored currentLon, currentLat, currentSentit and currentAccuracy go, in that order,
        // into the overload's lon, lat, origin and accuracy parameters. Each is an empty string
        // when absent.
        String posici_desti = sharedPref.getString("currentLon", "");
        String longitud_desti = sharedPref.getString("currentLat", "");
        String velocitat_desti = sharedPref.getString("currentSentit", "");
        String velocitatAccuracy_desti = sharedPref.getString("currentAccuracy", "");
        String origen = "A";

        String desc = createDesc();
        peticioAccident( userDeviceID, phonePrefix,  posici_desti,  longitud_desti,
                 velocitat_desti,  velocitatAccuracy_desti,
                 origen,  desc, 0);
    }

    /**
     * Builds pipe-separated text. For example, road X1, PK 120 and speed 95 give "Acceident|via:
     * X1|pk: 120|velocitat: 95|". If an exception is thrown, the part built so far is returned.
     */
    private String createDesc(){
        String desc = "";
        try {
            desc ="";
            desc += "Acceident|";
            desc += "via: "+AppPreferences.getAppPreferences(getContext()).getString("currentViaID","null") +"|";
            // getAll().get returns the raw stored object, so a value of any stored type prints. A
            // missing key prints as "null" through string concatenation.
            desc += "pk: "+AppPreferences.getAppPreferences(getContext()).getAll().get("currentPK") +"|";
            desc += "velocitat: "+AppPreferences.getAppPreferences(getContext()).getAll().get("currentVeloc") +"|";
        }catch (Exception e){
            e.printStackTrace();
        }
        return  desc;
    }

    /**
     * count is the attempt number, and requests stop once it exceeds max_intents. With max_intents
     * 3, attempts 0 to 3 allow at most four requests, each 30 s after a failed one.
     */
    private  void peticioAccident(final String device, final String phone, final String lon, final String lat,
                                  final String origin,
                                  final String accuracy,
                                  final String origen, final String desc, final int count){
        if(count > getContext().getResources().getInteger(R.integer.max_intents)) return;
        // The token is read again on each attempt, so a retry uses whatever token is stored at
        // that moment.
        final String token = AppPreferences.getToken(getContext());
        AbertisRESTService.sos(getContext(), token, device, phone, lon, lat, origin,accuracy,origen, desc, new ResultReceiver(new Handler()) {
            @Override
            protected void onReceiveResult(int resultCode, final Bundle resultData) {
                // A 200 ends the retry chain, and no further request is scheduled.
                if (resultCode == 200) {
                    try {
                        String result = resultData.getString("com.belsator.abertis.aae.REST_RESULT");
                        new Gson();
                        StringUtils.isNotEmpty(result);
                    }catch (Exception e){
                        e.printStackTrace();
                    }

                }else{
                    // Retry the SOS request after a delay
                    new Handler().postDelayed(new Runnable()
                    {
                        public void run()
                        {
                            // Each retry resends exactly the same data, with only the attempt
                            // number raised by one.
                            peticioAccident(device, phone, lon, lat, origin, accuracy, origen, desc, count + 1);
                        }
                    }, DELAY_PETICIO_SOS);
                }
            }
        });
    }

}
