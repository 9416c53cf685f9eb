/*
 * Settings screen that loads saved preferences into checkboxes and text fields and writes every
 * change straight back through AppPreferences. Three checkboxes switch map layers (MAP_TRANSIT,
 * MAP_SERVEIS, MAP_TURISME, each defaulting to true). A fourth checkbox stores the
 * professional-user flag and enables or disables five vehicle-limit fields. The limit fields are
 * saved on every edit, and an empty field removes its key. setUpInfo must run after setContentView
 * because it looks up views.
 */
package com.belsator.abertis.aae.Activity;

import android.app.Activity;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;

import com.belsator.abertis.aae.R;
import com.belsator.abertis.aae.layout.HeaderLayout;
import com.belsator.abertis.aae.preferences.AppPreferences;

public class ConfigurationActivity extends Activity {

    /**
     * Set only on a fresh creation (savedInstanceState null), from the professional-user flag.
     */
    String currentTab;

    private EditText mPesoMaximo, mPesoMaximoEje, mAlturaMaxima, mLongitudMaxima, mAnchuraMaxima;
    private CheckBox cbServices,cbTrafic,cbTourism, cbRestrictions;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_configuration);
        // Read here with a default of false; the value decides whether the header switch is shown.
        boolean professioanlUser = AppPreferences.getAppPreferences(this).getBoolean("is_professioanl_user", false);

        initTabs();
        if (savedInstanceState == null) {
            if (!professioanlUser) {
                currentTab = "tab_particular";
            } else {//estara en profesional
                currentTab = "tab_profesional";
            }
        }
        // The professional flag read at creation is passed on as the visibility of the header
        // switch.
        setUpHeader(professioanlUser);
    }

    private void initTabs() {
        setUpInfo();
    }

    private void setUpInfo() {
        cbTrafic = (CheckBox) findViewById(R.id.cb_trafico);
        cbServices = (CheckBox) findViewById(R.id.cb_servicios);
        cbTourism = (CheckBox) findViewById(R.id.cb_turismo);
        cbRestrictions = (CheckBox) findViewById(R.id.cb_restricciones);

        //cargar preferences
        //TRANSIT
        cbTrafic.setChecked(AppPreferences.getAppPreferences(getBaseContext()).getBoolean("MAP_TRANSIT", true));
        // The listener is attached only after setChecked, so loading the stored value does not
        // write it back.
        cbTrafic.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                AppPreferences.getAppPreferences(getBaseContext()).edit().putBoolean("MAP_TRANSIT", isChecked).apply();
            }
        });

        //SERVEIS
        cbServices.setChecked(AppPreferences.getAppPreferences(this).getBoolean("MAP_SERVEIS", true));
        // Same order as above: restore the value first, then listen for user changes.
        cbServices.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                AppPreferences.getAppPreferences(getBaseContext()).edit().putBoolean("MAP_SERVEIS", isChecked).apply();
            }
        });

        //TURISME
        cbTourism.setChecked(AppPreferences.getAppPreferences(this).getBoolean("MAP_TURISME", true));
        // Same order as above: restore the value first, then listen for user changes.
        cbTourism.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                AppPreferences.getAppPreferences(getBaseContext()).edit().putBoolean("MAP_TURISME", isChecked).apply();
            }
        });

        //USER
        boolean is_professioanl_user = AppPreferences.getAppPreferences(getBaseContext()).getBoolean("is_professioanl_user", true);
        // The checkbox shows the stored flag, which defaults to true here when the key is absent.
        cbRestrictions.setChecked(is_professioanl_user);
        // Applies the enabled state once at load time, because the listener below is not attached
        // yet and would not fire for this setChecked.
        onChangeSwitch(is_professioanl_user);
        cbRestrictions.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // The flag is stored first and the five limit fields are then enabled or disabled
                // to match the new state.
                AppPreferences.getAppPreferences(getBaseContext()).edit().putBoolean("is_professioanl_user", isChecked).apply();
                onChangeSwitch(isChecked);
            }
        });

        mPesoMaximo = (EditText) findViewById(R.id.et_peso_maximo);
        mPesoMaximoEje = (EditText) findViewById(R.id.et_peso_maximo_eje);
        mAlturaMaxima = (EditText) findViewById(R.id.et_altura_maxima);
        mLongitudMaxima = (EditText) findViewById(R.id.et_longitud_maxima);
        mAnchuraMaxima = (EditText) findViewById(R.id.et_anchura_maxima);

        // The saved texts are loaded before the watchers are added, so these setText calls do not
        // trigger a save.
        mPesoMaximo.setText(getStringAppPreferences("is_professioanl_user_pes_maxim"));
        mPesoMaximoEje.setText(getStringAppPreferences("is_professioanl_user_pes_maxim_eje"));
        mAlturaMaxima.setText(getStringAppPreferences("is_professioanl_user_altura_maxima"));
        mLongitudMaxima.setText(getStringAppPreferences("is_professioanl_user_longitud_maxima"));
        mAnchuraMaxima.setText(getStringAppPreferences("is_professioanl_user_anchura_maxima"));

        // afterTextChanged saves the whole text after each edit; typing "4" then "0" saves "4" and
        // then "40", and clearing the field removes the key.
        mPesoMaximo.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                String text = editable.toString();
                setStringAppPreferences("is_professioanl_user_pes_maxim", text);
            }
        });

        mPesoMaximoEje.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                String text = editable.toString();
                setStringAppPreferences("is_professioanl_user_pes_maxim_eje", text);
            }
        });

        mAlturaMaxima.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                String text = editable.toString();
                setStringAppPreferences("is_professioanl_user_altura_maxima", text);
            }
        });

        mLongitudMaxima.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                String text = editable.toString();
                setStringAppPreferences("is_professioanl_user_longitud_maxima", text);
            }
        });

        mAnchuraMaxima.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                String text = editable.toString();
                setStringAppPreferences("is_professioanl_user_anchura_maxima", text);
            }
        });
    }

    /**
     * Returns "" when the key is absent, and setStringAppPreferences removes keys for empty text,
     * so an absent value and an empty value look the same.
     */
    private String getStringAppPreferences(String key) {
        return AppPreferences.getAppPreferences(this).getString(key, "");
    }

    /**
     * Null or empty text deletes the key instead of storing an empty string.
     */
    private void setStringAppPreferences(String key, String value) {
        if (value == null || value.isEmpty()) {
            AppPreferences.getAppPreferences(this).edit().remove(key).apply();
        } else {
            AppPreferences.getAppPreferences(this).edit().putString(key, value).apply();
        }
    }

    /**
     * The header shows the configuration title and icon; its switch is visible only when
     * switchVisible is true.
     */
    private void setUpHeader(boolean switchVisible) {
        HeaderLayout headerLayout = (HeaderLayout) getFragmentManager().findFragmentById(R.id.id_header);
        headerLayout.setUp(getResources().getString(R.string.configuracion), R.drawable.ic_avisos);
        headerLayout.setVistaSwitch(switchVisible);
    }

    /**
     * Looks up the fields by id rather than through the member fields, because it is first called
     * at load time before those fields are assigned.
     */
    private void onChangeSwitch(boolean valor) {
        findViewById(R.id.et_peso_maximo).setEnabled(valor);
        findViewById(R.id.et_peso_maximo_eje).setEnabled(valor);
        findViewById(R.id.et_altura_maxima).setEnabled(valor);
        findViewById(R.id.et_longitud_maxima).setEnabled(valor);
        findViewById(R.id.et_anchura_maxima).setEnabled(valor);
    }
}
