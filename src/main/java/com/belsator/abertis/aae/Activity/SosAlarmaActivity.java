/*
 * Lets the user keep an SOS contact phone and country prefix, and enables the call button only
 * when both are filled in and the last known speed allows it. Text watchers save each field to
 * AppPreferences after a short delay and recompute the button state through modeBtnCall. onStart
 * restores the saved values and registers a receiver for GPS speed broadcasts, and onStop
 * unregisters it. Pressing the enabled button resolves the SOS number in getPhoneSos, either from
 * the stored road id and point or by sending coordinates to a REST service. The resolved number
 * reaches a Receiver callback that shows the call dialog. Focus changes, and a phone changed by
 * the time the activity is destroyed, send the INTENT_SOS broadcast.
 */
package com.belsator.abertis.aae.Activity;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.location.Location;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.ResultReceiver;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.gson.Gson;
import com.belsator.abertis.aae.Dialog.CountryPrefixDialog;
import com.belsator.abertis.aae.Dialog.InfoDialog;
import com.belsator.abertis.aae.Dialog.LlamadaSOSDialog;
import com.belsator.abertis.aae.Model.BufferCarreteres;
import com.belsator.abertis.aae.R;
import com.belsator.abertis.aae.REST.AbertisRESTService;
import com.belsator.abertis.aae.layout.HeaderLayout;
import com.belsator.abertis.aae.preferences.AppPreferences;
import com.belsator.abertis.aae.utils.AndroidUtils.LocationUtils;
import com.belsator.abertis.aae.utils.StringUtils;
import com.belsator.abertis.aae.utils.TelefonSOS;

public class SosAlarmaActivity extends Activity {

    public static final String INTENT_SOS = "com.ngeografic.abertis.aae.SosAlarma.intent";
    public static final String ACTION = "com.ngeografic.abertis.aae.SosAlarma.action";
    /**
     * Milliseconds each edit waits before it is saved and the button state is recomputed.
     */
    private static final long DELAY = 300L;

    private Button btnTrucar;
    private EditText etPhone, etPhonePrefix;
    private Context self = this;

    private CountryPrefixDialog dialog_;
    /**
     * enabledBtn is the combined result of modeBtnCall, while enabledBtnSpeed and enabledBtnPhone
     * record which condition failed, so showErrorBtn can choose its message.
     */
    private boolean enabledBtn = true;
    private boolean enabledBtnSpeed = true;
    private boolean enabledBtnPhone = true;
    /**
     * Phone loaded from preferences in onStart; onDestroy compares against it to decide whether to
     * broadcast.
     */
    private String phoneInit_;
    private String phone_;
    private String prefix_;
    /**
     * Last known speed; -1 means unknown, and then modeBtnCall skips the speed check entirely.
     */
    private  int velocitat = -1;
    public static final String DEFOULD_PREFIX = "+34";
    private FirebaseAnalytics fbAnalytics;


    private TelefonSOS.Telefon telefon;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sos_alarma);
        fbAnalytics = FirebaseAnalytics.getInstance(this.getApplicationContext());
        // Takes the speed stored under "currentVeloc", so the button state is right before any GPS
        // broadcast arrives.
        velocitat = AppPreferences.getAppPreferences(this).getInt("currentVeloc", -1);

        setUpHeader();
        // Default prefix, replaced in onStart when a saved prefix exists.
        prefix_ = DEFOULD_PREFIX;
        btnTrucar = (Button) findViewById(R.id.btnTrucar);
        btnTrucar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The analytics event is logged on every press, even when the button is disabled.
                try{
                    Bundle bundle1 = new Bundle();
                    bundle1.putString("content_type", "SOS alarma");
                    bundle1.putString("item_id", "botones");
                    bundle1.putString("item_name","llamar");
                    fbAnalytics.logEvent("select_content", bundle1);
                }catch (Exception e){
                    e.printStackTrace();
                }
                // enabledBtn reflects the last modeBtnCall run; when it is false, an explanatory
                // dialog is shown instead of resolving the number.
                if (enabledBtn) {
                    getPhoneSos(new Receiver() {
                        @Override
                        public void responseTelegon(TelefonSOS.Telefon telefon) {

                            // Keeps the resolved number and opens the call dialog with its telf
                            // and the current prefix_, then clears any error shown on the phone
                            // field.
                            SosAlarmaActivity.this.telefon = telefon;
                            LlamadaSOSDialog llamadaSOSDialog;
                            llamadaSOSDialog = new LlamadaSOSDialog(SosAlarmaActivity.this.self, SosAlarmaActivity.this.telefon.telf, prefix_);
                            llamadaSOSDialog.show();
                            etPhone.setError(null);
                        }
                    });
                } else {
                    showErrorBtn();
                }
            }
        });

        etPhone             = (EditText)findViewById(R.id.editText_phone_sos);
        etPhonePrefix       = (EditText)findViewById(R.id.editText_phone_prefix_sos);

        etPhone.requestFocus();

        // Click en el prefijo de teléfono
        etPhonePrefix.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Created lazily only if still null; onCreate normally creates it at its end.
                if(dialog_ == null){
                    dialog_ = new CountryPrefixDialog(self, etPhonePrefix, etPhone);
                }

                if(!dialog_.isShowing()){
                    dialog_.show();
                }
            }
        });

        // Focus en el prefijo de teléfono
        etPhonePrefix.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                // Si gana el foco
                if (hasFocus) {
                    // When the field gains focus and the dialog is null, it is only created here,
                    // not shown. The broadcast below is sent on both gaining and losing focus.
                    if(dialog_ == null){
                        dialog_ = new CountryPrefixDialog(self, etPhonePrefix, etPhone);

                    }else if (!dialog_.isShowing()){
                        dialog_.show();
                    }
                }
                Intent intent = new Intent(INTENT_SOS);
                intent.setAction(ACTION);
                SosAlarmaActivity.this.sendBroadcast(intent);
            }
        });

        // Si editamos el prefijo de telefono
        etPhonePrefix.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {}

            @Override
            public void afterTextChanged(final Editable s) {

                // prefix_ changes at once, but saving waits DELAY ms; each runnable saves whatever
                // prefix_ holds when it runs, so quick edits all save the latest value.
                prefix_ = s.toString();
                Handler handler = new Handler();

                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        savePrefix(prefix_);
                        modeBtnCall();
                    }
                }, DELAY);
            }
        });

        // Focus en el telefono
        etPhone.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                Intent intent = new Intent(INTENT_SOS);
                intent.setAction(ACTION);
                SosAlarmaActivity.this.sendBroadcast(intent);
            }
        });

        // Si editamos el teléfono
        etPhone.addTextChangedListener(new TextWatcher() {


            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(final Editable s) {
                phone_ = s.toString();
                Handler handler = new Handler();

                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        // Saves only if phone_ still matches the field's text when the delayed
                        // runnable runs.
                        if(phone_.equals(s.toString())){
                            savePhone(phone_);
                            modeBtnCall();
                        }
                    }
                }, DELAY);
            }
        });

        // Ensures a prefix dialog exists before the first click on the prefix field.
        dialog_ = new CountryPrefixDialog(this, etPhonePrefix, etPhone);
    }

    private void savePrefix(String prefix){
        // A blank or whitespace-only prefix removes the key, so onStart then leaves the default
        // prefix in place.
        if (StringUtils.isNotEmptyTrim(prefix)){
            AppPreferences.getAppPreferences(self).edit().putString("phone_prefix_sos", prefix).apply();
        } else {
            AppPreferences.getAppPreferences(self).edit().remove("phone_prefix_sos").apply();
        }
    }

    private void savePhone(String phone){
        // A blank phone removes the key, so onStart skips restoring it and onDestroy sees no
        // initial phone.
        if (StringUtils.isNotEmptyTrim(phone)){
            AppPreferences.getAppPreferences(self).edit().putString("phone_sos", phone).apply();
        } else {
            AppPreferences.getAppPreferences(self).edit().remove("phone_sos").apply();
        }
    }

    /**
     * The phone condition is checked first, so when both the phone and the speed conditions fail,
     * only the missing-phone message is shown.
     */
    private void showErrorBtn() {
        InfoDialog info;
        if(!enabledBtn){
            // Si no hay teléfono
            if(!enabledBtnPhone) {
                info = new InfoDialog(SosAlarmaActivity.this, R.string.txt_poner_telefono_sos);
                info.show();

                // Si no estoy parado
            } else if(!enabledBtnSpeed){
                info = new InfoDialog(SosAlarmaActivity.this, R.string.txt_poner_telefono_sos_estacionado);
                info.show();
            }
        }

    }

    @Override
    public void onBackPressed() {
        // Saves both fields right away, since the delayed runnables may not have run before the
        // screen closes.
        savePhone(etPhone.getText().toString());
        savePrefix(etPhonePrefix.getText().toString());
        super.onBackPressed();

    }

@Override
protected void onResume() {
    super.onResume();

    try {
        fbAnalytics.setCurrentScreen(this, "SOS alarma", null);
    } catch (Exception e) {

        e.printStackTrace();
    }

}

    /**
     * The speed check applies only when velocitat is 0 or more: 5 allows the call, 6 blocks it,
     * and -1 is ignored. A blank phone or prefix then blocks the call regardless. For example,
     * speed 3, phone "600" and an empty prefix give enabledBtnSpeed true, enabledBtnPhone false
     * and a disabled button.
     */
    private void modeBtnCall() {
        boolean enabled = true;

        if(velocitat >= 0){
            if (velocitat > 5) {
                enabledBtnSpeed = false;
                enabled = false;
            } else {
                enabledBtnSpeed = true;
                enabled = true;
            }
        }

        // Si el teléfono o el prefijo están vacíos
        if (StringUtils.isEmptyTrim(phone_) || StringUtils.isEmptyTrim(prefix_)) {
            enabledBtnPhone = false;
            enabled = false;
        } else {
            enabledBtnPhone = true;
        }

        if (enabled) {
            enableBtnSOS();
        } else {
            disableBtnSOS();
        }
    }



    private void setUpHeader() {
        HeaderLayout frag = (HeaderLayout) getFragmentManager()
                .findFragmentById(R.id.id_header);
        frag.setUp(getResources().getString(R.string.sos_alarma),
                R.drawable.sos_header);
    }

    @Override
    protected void onStart() {
        super.onStart();

        // Listens for two actions, but onReceive acts only on the gps action.
        IntentFilter filter = new IntentFilter("android.intent.enRuta");
        filter.addAction("android.intent.action.gps");
        // Registered here and unregistered in onStop, so the pair stays balanced across every
        // start and stop.
        this.registerReceiver(mMessageReceiverTraker, filter);

        // Uses contains so that absent keys keep the current values; setText fires the text
        // watchers, which schedule a save of the same value.
        if(AppPreferences.getAppPreferences(this).contains("phone_sos")){
            phone_ = AppPreferences.getAppPreferences(this).getString("phone_sos", "");
            etPhone.setText(phone_);
            phoneInit_ = phone_;
        }

        if(AppPreferences.getAppPreferences(this).contains("phone_prefix_sos")){
            prefix_ = AppPreferences.getAppPreferences(this).getString("phone_prefix_sos", "");
            etPhonePrefix.setText(prefix_);
        }
        // Recomputes the button from the restored phone, prefix and stored speed.
        modeBtnCall();

    }

    @Override
    protected void onStop() {
        super.onStop();

        this.unregisterReceiver(mMessageReceiverTraker);

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // Broadcasts when a phone is set and either none was loaded at start or it now differs
        // from the loaded one.
        if (phone_ != null && (phoneInit_ == null || !phone_.equals(phoneInit_))) {
            Intent intent = new Intent(INTENT_SOS);
            intent.setAction(ACTION);
            this.sendBroadcast(intent);
        }
    }



    // Disables the SOS call button
    private void disableBtnSOS() {

        enabledBtn = false;

        // setBackground exists from API 16; older versions use setBackgroundDrawable with the same
        // disabled drawable.
        if (Build.VERSION.SDK_INT > 15) {
            btnTrucar.setBackground(getResources().getDrawable(
                    R.drawable.style_btn_rectangle_disable));
        } else {
            btnTrucar.setBackgroundDrawable(getResources().getDrawable(
                    R.drawable.style_btn_rectangle_disable));
        }

    }

    // Enables the SOS call button
    private void enableBtnSOS() {

        enabledBtn = true;

        if (Build.VERSION.SDK_INT > 15) {
            btnTrucar.setBackground(getResources().getDrawable(
                    R.drawable.style_btn_rectangle));
        } else {
            btnTrucar.setBackgroundDrawable(getResources().getDrawable(
                    R.drawable.style_btn_rectangle));
        }

    }

    /**
     * Receives GPS speed updates
     */
    private BroadcastReceiver  mMessageReceiverTraker = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            try{
                // Updates are ignored unless the broadcast's result code is RESULT_OK.
                if (getResultCode() == RESULT_OK) {


                    if (intent != null && "android.intent.action.gps".equals(intent.getAction())) {

                        // A missing speed extra yields -1, which removes the speed check in
                        // modeBtnCall.
                        velocitat = intent.getIntExtra("android.intent.gps_velocitat", -1);
                        modeBtnCall();

                    }
                }
            }catch (Exception ex){

                ex.printStackTrace();
            }
        }
    };


    public void getPhoneSos(final Receiver receiver) {

        // The road-based lookup is used only when the esticAbertis flag is true and a non-empty
        // currentViaID is stored; otherwise the code goes through coordinates.
        boolean esticAbertis = AppPreferences.getAppPreferences(this).getBoolean("esticAbertis", false);
        String id = null;
        int pk = -1;

        if(esticAbertis){
            id =  AppPreferences.getAppPreferences(this).getString("currentViaID", null);
            pk =  AppPreferences.getAppPreferences(this).getInt("currentPK", -1);
        }

        if (id != null && !"".equals(id)) {

              // Here the callback runs synchronously, with no progress indicator shown.
              receiver.responseTelegon(TelefonSOS.getTelf(id, pk));

        } else {

            String longitud = AppPreferences.getAppPreferences(this).getString("currentLon", null);
            String latitud = AppPreferences.getAppPreferences(this).getString("currentLat", null);

            // Falls back to the device location when the stored coordinates are missing or empty;
            // a null location leaves both as null.
            if (longitud == null || latitud == null || "".equals(longitud) || "".equals(latitud)){
                Location l = LocationUtils.getCurrentLocation(this.getApplicationContext());
                longitud = l != null ? l.getLongitude() + "" : null;
                latitud = l != null ? l.getLatitude() + "" : null;
            }

            // Shows progress, parses both strings to doubles and calls the REST service. A parse
            // or call failure is caught by the outer catch, which hides the progress.
            if(longitud != null && latitud != null && !"".equals(longitud) && !"".equals(latitud)) {
                try {
                    openProgress();
                    double longitudde = Double.parseDouble(longitud);
                    double latitudde = Double.parseDouble(latitud);
                    AbertisRESTService.onSoc(SosAlarmaActivity.this,
                            AppPreferences.getToken(SosAlarmaActivity.this),
                            longitudde,
                            latitudde,
                            new ResultReceiver(new Handler()) {
                                @Override
                                protected void onReceiveResult(int resultCode, Bundle resultData) {

                                    // Only a 200 result with a non-empty body reaches the
                                    // receiver; any other outcome just hides the progress and
                                    // shows no dialog.
                                    if(resultCode == 200) {
                                        try {
                                            String result = resultData.getString("com.belsator.abertis.aae.REST_RESULT");
                                            Gson gson = new Gson();
                                            BufferCarreteres buffer_telefon = null;
                                            if (StringUtils.isNotEmpty(result)) {
                                                buffer_telefon = gson.fromJson(result, BufferCarreteres.class);
                                                receiver.responseTelegon(TelefonSOS.getTelf(buffer_telefon != null ? buffer_telefon.getTelefon() : null));
                                            }
                                            closeProgress();
                                        } catch (Exception e) {
                                            closeProgress();
                                            e.printStackTrace();
                                        }
                                    }

                                    // Runs for every result code, so the progress is hidden even
                                    // when the request failed.
                                    closeProgress();
                                }
                            }
                    );
                } catch (Exception e) {
                    closeProgress();
                    e.printStackTrace();
                }

            } else {
                // Without coordinates, the number is looked up with id and pk; id is null or empty
                // here, and pk is -1 unless the flag provided one.
                receiver.responseTelegon(TelefonSOS.getTelf(id, pk));
            }
        }
    }



    public void openProgress(){
        // openProgress and closeProgress toggle the visibility of the same progress layout on each
        // call.
        LinearLayout llProgress = (LinearLayout) findViewById(R.id.linlaHeaderProgress);
        llProgress.setVisibility(View.VISIBLE);

    }

    public  void  closeProgress(){
        LinearLayout llProgress = (LinearLayout) findViewById(R.id.linlaHeaderProgress);
        llProgress.setVisibility(View.GONE);
    }

    // Callback receiving the SOS phone
    public interface Receiver{

        /**
         * Called with the resolved number, either directly from getPhoneSos or from the REST
         * result on the Handler created with the request.
         */
        void responseTelegon(final TelefonSOS.Telefon telefon);
    }
}
