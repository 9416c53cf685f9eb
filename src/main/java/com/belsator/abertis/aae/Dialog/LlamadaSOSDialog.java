/*
 * Asks the user to confirm a call to an emergency number. When confirmed, it sends an SOS request
 * to the server with the stored phone, position and road data, then opens the dialer with the
 * number filled in. The request is retried every 30 seconds on any response other than 200, up to
 * the max_intents resource, and keeps running after the dialog closes. Cancelling only closes the
 * dialog.
 */
package com.belsator.abertis.aae.Dialog;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.ResultReceiver;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.google.gson.Gson;
import com.belsator.abertis.aae.R;
import com.belsator.abertis.aae.REST.AbertisRESTService;
import com.belsator.abertis.aae.preferences.AppPreferences;
import com.belsator.abertis.aae.utils.StringUtils;

public class LlamadaSOSDialog extends StylingDialog {

    Context context;
    String telefon_;
    String prefixUser_;
    /**
     * Read from a resource; peticioSOS stops once the attempt counter exceeds it.
     */
    private int MAX_INTENTS;
    private static final long DELAY_PETICIO = 30000;
    boolean accept = false;

    public LlamadaSOSDialog(final Context context, final String telefon, final String prefixUser) {
        super(context, R.layout.dialog_llamada_sos);
        this.telefon_ = telefon;
        this.prefixUser_ = prefixUser;
        this.MAX_INTENTS = context.getResources().getInteger(R.integer.max_intents);
        this.context = context;
        accept = false;
        setCancelable(false);

        String msg = context.getString(R.string.desea_realizar_la_llamada_a);
        // The resource text carries an @parm placeholder, which is replaced by the number to call.
        msg = msg.replace("@parm", telefon);
        TextView text = (TextView)findViewById(R.id.text_pregunta_sos);
        text.setText(msg);

        Button positive = (Button) findViewById(R.id.dialog_gps_disabled_positive);
        Button negative = (Button) findViewById(R.id.dialog_gps_disabled_negative);

        positive.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                try {
                    // The request is sent before the dialer opens, so it goes out even if the user
                    // does not place the call. ACTION_DIAL only fills in the number.
                    enviarNotificacio();
                    Intent intent = new Intent("android.intent.action.DIAL", Uri.fromParts("tel", telefon, null));
                    context.startActivity(intent);
                    dismiss();
                }catch (Exception e){
                    e.printStackTrace();
                }
            }
        });

        negative.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
    }

    private void enviarNotificacio(){

        // Enviar peticio SOS
        String deviceId = AppPreferences.getAppPreferences(context).getString("DEVICE_ID", null);

        // When the stored SOS prefix is blank, the caller's prefix is used and saved so later
        // requests reuse it. An empty caller prefix is not saved.
        String prefixPhone = AppPreferences.getAppPreferences(context).getString("phone_prefix_sos", null);
        if (StringUtils.isEmptyTrim(prefixPhone)) {
            prefixPhone = prefixUser_;
            if (StringUtils.isNotEmpty(prefixPhone)) {
                AppPreferences.getAppPreferences(context).edit().putString(
                        "phone_prefix_sos",
                        prefixPhone
                ).apply();
            }
        }

        String phone = AppPreferences.getAppPreferences(context).getString("phone_sos", null);
        // No request is sent unless an SOS phone was stored before.
        if (phone != null) {
            phone = prefixPhone + phone;
            String lon = AppPreferences.getAppPreferences(context).getString("currentLon", null);
            // A missing position is sent as "0" for both longitude and latitude. A missing heading
            // or accuracy is passed as null.
            lon = lon == null ? "0" : lon;
            String lat = AppPreferences.getAppPreferences(context).getString("currentLat", null);
            lat = lat == null ? "0" : lat;
            String sentit = AppPreferences.getAppPreferences(context).getString("currentSentit", null);
            String accuracy = AppPreferences.getAppPreferences(context).getString("currentAccuracy", null);
            String origen = "M";
            String desc = createDesc();

            peticioSOS(deviceId, phone, lon, lat, sentit, accuracy, origen, desc, 0);
        }
    }

    /**
     * Builds a pipe-separated "key: value|" string. getAll().get returns the stored object, so
     * non-string values such as numbers are written with their string form. A missing pk or speed
     * is written as "null", and a missing road id as the default "null". Any exception returns
     * what was built so far.
     */
    private String createDesc() {
        String desc = "";
        try {
            desc += "telefonSOS: " + telefon_ + "|";

            desc += "via: " + AppPreferences.getAppPreferences(getContext()).getString("currentViaID","null") + "|";
            desc += "pk: " + AppPreferences.getAppPreferences(getContext()).getAll().get("currentPK") + "|";
            desc += "velocitat: " + AppPreferences.getAppPreferences(getContext()).getAll().get("currentVeloc") + "|";
        } catch (Exception e) {
            e.printStackTrace();
        }
        return desc;
    }

    private void peticioSOS(final String device, final String phone, final String lon, final String lat,
                            final String direction, final String accuracy, final String origin, final String desc,
                            final int count) {
        // count starts at 0 and the call returns only when it exceeds MAX_INTENTS, so up to
        // MAX_INTENTS+1 requests are made. Example: with max_intents 3, attempts 0 to 3 are sent,
        // 30 s apart, and attempt 4 returns.
        if (count > MAX_INTENTS) return;

        String token = AppPreferences.getToken(context);
        // The token is read again on each attempt, so a retry uses the token stored at that
        // moment.
        AbertisRESTService.sos(context, token, device, phone, lon, lat, direction, accuracy, origin, desc, new ResultReceiver(new Handler()) {
            @Override
            protected void onReceiveResult(final int resultCode, Bundle resultData) {
                if (resultCode == 200) {
                    // SUCCESS
                    try {

                        String result = resultData.getString("com.belsator.abertis.aae.REST_RESULT");
                        new Gson();
                        StringUtils.isNotEmpty(result);

                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } else {
                    // FAIL: es reintenta la peticio
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            peticioSOS(device, phone, lon, lat, direction, accuracy, origin, desc, count + 1);
                        }
                    }, DELAY_PETICIO);
                }
            }
        });

    }

}
