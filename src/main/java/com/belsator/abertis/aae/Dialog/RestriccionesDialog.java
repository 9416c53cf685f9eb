/*
 * Shows the vehicle limits stored in app preferences (total and axle weight, height, length,
 * width) and lets the user tick which of them, plus dangerous goods, a route must respect. Ticks
 * are read from and saved to SharedPreferences under the ROUTE_ keys, and lPoiTypes holds the
 * matching Route.Restriccions values: it is filled from the stored ticks when the dialog is built,
 * then kept in step by the click handlers. A limit box stays ticked only when its stored value
 * exists; otherwise checkIfHasValue shows a toast and the box is unticked. Closing by the button
 * or by cancel hands lPoiTypes to the negative callback.
 */
package com.belsator.abertis.aae.Dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.util.Log;
import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;
import android.widget.Toast;

import com.belsator.abertis.aae.Model.Route.Route;
import com.belsator.abertis.aae.R;
import com.belsator.abertis.aae.preferences.AppPreferences;

import java.util.ArrayList;
import java.util.List;

public class RestriccionesDialog extends CustomDialog {

    private static final String TAG = "RestriccionesDialog";

    /**
     * Boolean preference keys for each tick; every value ends in a space, so any other reader of
     * these ticks must use these constants rather than retyped names.
     */
    public static final String ROUTE_PESO_MAXIMO = "ROUTE_PESO_MAXIMO ";
    public static final String ROUTE_PESO_MAXIMO_EJE = "ROUTE_PESO_MAXIMO_EJE ";
    public static final String ROUTE_ALTURA_MAXIMA = "ROUTE_ALTURA_MAXIMA ";
    public static final String ROUTE_ANCHURA_MAXIMA = "ROUTE_ANCHURA_MAXIMA ";
    public static final String ROUTE_LONGITUD_MAXIMA = "ROUTE_LONGITUD_MAXIMA ";
    public static final String ROUTE_RESTRIC_TEMPO = "ROUTE_RESTRIC_TEMPO ";
    public static final String ROUTE__MERCANCIAS_PELIGROSAS = "ROUTE__MERCANCIAS_PELIGROSAS ";

    /**
     * Route restrictions currently ticked; the callbacks get this same list object, so they see
     * its contents at the moment the dialog closes, and remove drops one matching entry.
     */
    private List<Route.Restriccions> lPoiTypes = new ArrayList<>();

    private CheckBox cbPesoMaximoTotal;
    private CheckBox cbPesoMaximoEje;
    private CheckBox cbAlturaMaxima;
    private CheckBox cbLongitudMaxima;
    private CheckBox cbAnchuraMaxima;
    private CheckBox cbMercaderiasPeligrosas;


    private TextView tvPesoMaximoTotalValue;
    private TextView tvPesoMaximoEjeValue;
    private TextView tvAlturaMaximaValue;
    private TextView tvLongitudMaximaValue;
    private TextView tvAnchuraMaximaValue;
    private TextView tvMercaderiasPeligrosasValue;
    private CheckBox cbRestriccionesTemporales;

    public interface ButtonClick {
        boolean onClick(Dialog dialog, int which, List<Route.Restriccions> lPoiTypes);
    }

    public RestriccionesDialog(Context context, final ButtonClick onPositiveButtonClick, final ButtonClick onNegativeButtonClick) {
        super(context, R.layout.dialog_restriciones);

        // One preferences instance is captured for the click handlers below, while the hasValue
        // and getValue helpers fetch preferences again on each call.
        final SharedPreferences settings = getAppPreferences();

        final Dialog self = this;

        // Each flag is true when the user's profile stores a non-empty string for that limit; the
        // flags decide the text and colour of the value labels below.
        final boolean hasPesoMaximo = hasValue("is_professioanl_user_pes_maxim");
        final boolean hasPesoMaximoEje = hasValue("is_professioanl_user_pes_maxim_eje");
        final boolean hasAlturaMaxima = hasValue("is_professioanl_user_altura_maxima");
        final boolean hasAnchuraMaxima = hasValue("is_professioanl_user_anchura_maxima");
        final boolean hasLongitudMaxima = hasValue("is_professioanl_user_longitud_maxima");

        findViewById(R.id.closeDialog).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The live list goes to the callback with which = 0. result starts true, so the
                // dialog always closes afterwards.
                boolean result = true;

                if (onNegativeButtonClick != null)
                    result = onNegativeButtonClick.onClick(self, 0, lPoiTypes) || result;

                if (result)
                    self.dismiss();
            }
        });
        // Back or a tap outside closes the dialog as its button does, so the ticked restrictions
        // still reach the route.
        setOnCancelListener(new OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                if (onNegativeButtonClick != null)
                    onNegativeButtonClick.onClick(self, 0, lPoiTypes);
            }
        });

        cbPesoMaximoTotal = findViewById(R.id.idPesoMaximoTotal);
        cbPesoMaximoEje = findViewById(R.id.idPesoMaximoEje);
        cbAlturaMaxima = findViewById(R.id.idAlturaMaxima);
        cbLongitudMaxima = findViewById(R.id.idLongitudMaxima);
        cbAnchuraMaxima = findViewById(R.id.idAnchuraMaxima);
        cbMercaderiasPeligrosas = findViewById(R.id.idMercaderiasPeligrosas);

        tvPesoMaximoTotalValue = findViewById(R.id.idPesoMaximoTotalValue);
        tvPesoMaximoEjeValue = findViewById(R.id.idPesoMaximoEjeValue);
        tvAlturaMaximaValue = findViewById(R.id.idAlturaMaximaValue);
        tvLongitudMaximaValue = findViewById(R.id.idLongitudMaximaValue);
        tvAnchuraMaximaValue = findViewById(R.id.idAnchuraMaximaValue);

        String value;

        // A stored value is shown with its unit, tonnes for weights and metres for sizes; a
        // missing one shows the sin_especificar string instead.
        value = hasPesoMaximo ? getValue("is_professioanl_user_pes_maxim") + " Tn" : getContext().getResources().getString(R.string.sin_especificar);
        tvPesoMaximoTotalValue.setText(value);

        value = hasPesoMaximoEje ? getValue("is_professioanl_user_pes_maxim_eje") + " Tn" : getContext().getResources().getString(R.string.sin_especificar);
        tvPesoMaximoEjeValue.setText(value);

        value = hasAlturaMaxima ? getValue("is_professioanl_user_altura_maxima") + " m" : getContext().getResources().getString(R.string.sin_especificar);
        tvAlturaMaximaValue.setText(value);

        value = hasLongitudMaxima ? getValue("is_professioanl_user_longitud_maxima") + " m" : getContext().getResources().getString(R.string.sin_especificar);
        tvLongitudMaximaValue.setText(value);

        value = hasAnchuraMaxima ? getValue("is_professioanl_user_anchura_maxima") + " m" : getContext().getResources().getString(R.string.sin_especificar);
        tvAnchuraMaximaValue.setText(value);

        // Red marks a limit with no stored value, one whose box checkIfHasValue will refuse to
        // keep ticked.
        tvPesoMaximoTotalValue.setTextColor(getContext().getResources().getColor(hasPesoMaximo ? R.color.Grey_Black : R.color.Red));
        tvPesoMaximoEjeValue.setTextColor(getContext().getResources().getColor(hasPesoMaximoEje ? R.color.Grey_Black : R.color.Red));
        tvAlturaMaximaValue.setTextColor(getContext().getResources().getColor(hasAlturaMaxima ? R.color.Grey_Black : R.color.Red));
        tvLongitudMaximaValue.setTextColor(getContext().getResources().getColor(hasLongitudMaxima ? R.color.Grey_Black : R.color.Red));
        tvAnchuraMaximaValue.setTextColor(getContext().getResources().getColor(hasAnchuraMaxima ? R.color.Grey_Black : R.color.Red));


        // Ticks come back from the previous session, false when never saved; dangerous goods is
        // not restored here, so its box starts as the layout defines it.
        cbPesoMaximoTotal.setChecked(settings.getBoolean(ROUTE_PESO_MAXIMO, false));
        cbPesoMaximoEje.setChecked(settings.getBoolean(ROUTE_PESO_MAXIMO_EJE, false));
        cbAlturaMaxima.setChecked(settings.getBoolean(ROUTE_ALTURA_MAXIMA, false));
        cbLongitudMaxima.setChecked(settings.getBoolean(ROUTE_LONGITUD_MAXIMA, false));
        cbAnchuraMaxima.setChecked(settings.getBoolean(ROUTE_ANCHURA_MAXIMA, false));

        // A click has already toggled the box when this runs, so isChecked in the handler reads
        // the new state.
        cbPesoMaximoTotal.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                interactionRestricciones(cbPesoMaximoTotal, Route.Restriccions.weight, ROUTE_PESO_MAXIMO, settings);
            }
        });

        // Seeds lPoiTypes from the restored ticks without rechecking that the limit still has a
        // stored value; that check only runs when a box is clicked.
        Log.d(TAG, "add PesoMaximoTotal = " + cbPesoMaximoTotal.isChecked());
        if (cbPesoMaximoTotal.isChecked())
            lPoiTypes.add(Route.Restriccions.weight);

        cbPesoMaximoEje.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                interactionRestricciones(cbPesoMaximoEje, Route.Restriccions.eweightAxl, ROUTE_PESO_MAXIMO_EJE, settings);
            }
        });
        Log.d(TAG, "add PesoMaximoEje = " + cbPesoMaximoEje.isChecked());
        if (cbPesoMaximoEje.isChecked())
            lPoiTypes.add(Route.Restriccions.eweightAxl);

        cbAlturaMaxima.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                interactionRestricciones(cbAlturaMaxima, Route.Restriccions.height, ROUTE_ALTURA_MAXIMA, settings);
            }
        });
        Log.d(TAG, "add AlturaMaxima = " + cbAlturaMaxima.isChecked());
        if (cbAlturaMaxima.isChecked())
            lPoiTypes.add(Route.Restriccions.height);

        cbLongitudMaxima.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                interactionRestricciones(cbLongitudMaxima, Route.Restriccions.length, ROUTE_LONGITUD_MAXIMA, settings);
            }
        });
        Log.d(TAG, "add LongitudMaxima = " + cbLongitudMaxima.isChecked());
        if (cbLongitudMaxima.isChecked())
            lPoiTypes.add(Route.Restriccions.length);

        cbAnchuraMaxima.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                interactionRestricciones(cbAnchuraMaxima, Route.Restriccions.width, ROUTE_ANCHURA_MAXIMA, settings);
            }
        });
        Log.d(TAG, "add AnchuraMaxima = " + cbAnchuraMaxima.isChecked());
        if (cbAnchuraMaxima.isChecked())
            lPoiTypes.add(Route.Restriccions.width);

        // Dangerous goods needs no stored value, so it goes through interactionMapa, which skips
        // the value check.
        cbMercaderiasPeligrosas.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                interactionMapa(cbMercaderiasPeligrosas, Route.Restriccions.rimp, ROUTE__MERCANCIAS_PELIGROSAS, settings);
            }
        });
        Log.d(TAG, "add MercaderiasPeligrosas = " + cbMercaderiasPeligrosas.isChecked());
        if (cbMercaderiasPeligrosas.isChecked())
            lPoiTypes.add(Route.Restriccions.rimp);
    }

    /**
     * True only for a non-null, non-empty string, so a blank stored value counts as missing; an
     * unknown key yields null and thus false.
     */
    private boolean hasValue(String key){
        boolean result = false;
        String val = getValue(key);

        if (val != null && !val.isEmpty())
            result = true;

        return result;
    }

    /**
     * Reads one of the five limit keys as a string; any other key returns null without touching
     * preferences.
     */
    private String getValue(String key){
        String result = null;

        if (key.equals("is_professioanl_user_pes_maxim")) {
            result = getStringAppPreferences("is_professioanl_user_pes_maxim");
        } else if (key.equals("is_professioanl_user_pes_maxim_eje")) {
            result = getStringAppPreferences("is_professioanl_user_pes_maxim_eje");
        } else if (key.equals("is_professioanl_user_altura_maxima")) {
            result = getStringAppPreferences("is_professioanl_user_altura_maxima");
        } else if (key.equals("is_professioanl_user_anchura_maxima")) {
            result = getStringAppPreferences("is_professioanl_user_anchura_maxima");
        } else if (key.equals("is_professioanl_user_longitud_maxima")) {
            result = getStringAppPreferences("is_professioanl_user_longitud_maxima");
        }

        return result;
    }

    /**
     * Mirrors the box into lPoiTypes and saves the tick with no value check; any exception is
     * printed and swallowed.
     */
    private void interactionMapa(CheckBox checkBox, Route.Restriccions element, String pref, SharedPreferences settings) {
        try {
            if (checkBox.isChecked())
                lPoiTypes.add(element);
            else {
                lPoiTypes.remove(element);
            }

            if (settings != null) {
                settings.edit().putBoolean(pref, checkBox.isChecked()).apply();
            }
        }catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Checks for a stored value before adding: when the box was just ticked but checkIfHasValue
     * fails, the box is unticked, the element removed and false saved, so a tick never persists
     * without data. Unticking skips the check and saves false.
     */
    private void interactionRestricciones(CheckBox checkBox, Route.Restriccions element, String pref, SharedPreferences settings) {
        try {
            boolean value = checkBox.isChecked();
            if (value)
                value = checkIfHasValue(element);

            if (value)
                lPoiTypes.add(element);
            else {
                lPoiTypes.remove(element);
                // setChecked does not fire the click listener, so unticking here does not re-enter
                // this method.
                checkBox.setChecked(false);
            }

            if (settings != null) {
                settings.edit().putBoolean(pref, value).apply();
            }

        }catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Maps the element to its label and limit key and reports whether a non-empty value is stored,
     * showing a long toast on failure. Any element outside the five limits, such as rimp, returns
     * false with an empty label.
     */
    private boolean checkIfHasValue(Route.Restriccions element) {
        String valueString = "";
        boolean value = false;

        if (element.equals(Route.Restriccions.weight)) {
            //Peso maximo total
            valueString = getContext().getResources().getString(R.string.peso_maximo_total);
            String valueLocal = getStringAppPreferences("is_professioanl_user_pes_maxim");
            if (valueLocal != null && !valueLocal.isEmpty()) {
                value = true;
            }
        } else if (element.equals(Route.Restriccions.eweightAxl)) {
            //Peso maximo eje
            valueString = getContext().getResources().getString(R.string.peso_maximo_eje);
            String valueLocal = getStringAppPreferences("is_professioanl_user_pes_maxim_eje");
            if (valueLocal != null && !valueLocal.isEmpty()) {
                value = true;
            }
        } else if (element.equals(Route.Restriccions.height)) {
            //Altura maxima
            valueString = getContext().getResources().getString(R.string.altura_maxima);
            String valueLocal = getStringAppPreferences("is_professioanl_user_altura_maxima");
            if (valueLocal != null && !valueLocal.isEmpty()) {
                value = true;
            }
        } else if (element.equals(Route.Restriccions.width)) {
            //Anchura maxima
            valueString = getContext().getResources().getString(R.string.anchura_maxima);
            String valueLocal = getStringAppPreferences("is_professioanl_user_anchura_maxima");
            if (valueLocal != null && !valueLocal.isEmpty()) {
                value = true;
            }
        } else if (element.equals(Route.Restriccions.length)) {
            //Longitud maxima
            valueString = getContext().getResources().getString(R.string.longitud_maxima);
            String valueLocal = getStringAppPreferences("is_professioanl_user_longitud_maxima");
            if (valueLocal != null && !valueLocal.isEmpty()) {
                value = true;
            }
        }

        // The message is msg_no_hay_datos, a colon and the limit's label, e.g. the altura_maxima
        // text when height has no stored value.
        if (!value)
            Toast.makeText(getContext(), getContext().getResources().getString(R.string.msg_no_hay_datos) + ": " + valueString, Toast.LENGTH_LONG).show();

        return value;
    }


    /**
     * Reads a string with null as the default, so callers must handle an absent key.
     */
    private String getStringAppPreferences(String pref) {
        return getAppPreferences().getString(pref, null);
    }

    /**
     * Fetches AppPreferences for the dialog's context on every call.
     */
    private SharedPreferences getAppPreferences() {
        return AppPreferences.getAppPreferences(getContext());
    }
}
