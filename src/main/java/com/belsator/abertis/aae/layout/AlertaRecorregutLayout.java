/*
 * Renders one saved route alert as a card. printAlerta attaches the view to a parent, binds the
 * child views and fills in the alias, origin, optional waypoint, destination and schedule from the
 * AlertaRecorregut. It then starts a CalculateRouteTask for that route. While the task runs, the
 * card shows the travel time last stored in AppPreferences under a per-alert key; when the task
 * finishes, putRealTime shows the gap between the real-time and normal durations, and the
 * formatted duration is written back to preferences for the next display. Disabled alerts are
 * greyed out by modeDesactivat, and two static helpers convert between "H:M:S" strings, seconds
 * and display text.
 */
package com.belsator.abertis.aae.layout;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.android.gms.maps.model.LatLng;
import com.belsator.abertis.aae.AsyncTask.CalculateRouteTask;
import com.belsator.abertis.aae.Model.AlertaRecorregut;
import com.belsator.abertis.aae.Model.Route.Route;
import com.belsator.abertis.aae.R;
import com.belsator.abertis.aae.preferences.AppPreferences;
import com.belsator.abertis.aae.utils.DateUtils;
import com.belsator.abertis.aae.utils.NumberUtils;
import com.belsator.abertis.aae.utils.StringUtils;

import java.util.Date;

public class AlertaRecorregutLayout extends LinearLayout {
    /**
     * Callback handed to printAlerta; it receives the alias, or a label built from origin,
     * waypoint and destination when no alias is set.
     */
    public interface OnClickAlertaRecorregut {
        void onclick(String title);
    }

    /**
     * Character that marks a day as selected in the seven-character weekly mask read by
     * mostrarDies.
     */
    private static final char ACTIVAT = '1';

    /**
     * State codes compared with getEstat: disabled, one-off and weekly. Any other value leaves day
     * and hour empty and keeps the enabled look.
     */
    private static final String ESTAT_DESACTIVAT = "D";
    private static final String ESTAT_PUNTUAL = "P";
    private static final String ESTAT_SETMANAL = "S";

    private final AlertaRecorregut alertaRecorregut_;

    private final Route route_;

    /**
     * Assigned only by initObject, so these stay null until printAlerta runs.
     */
    private TextView mTextAlias;
    private LinearLayout mDesactivadaText;
    private LinearLayout mActivadaFechaInfo;
    private TextView mTextDay;
    private TextView mTextHora;
    private TextView mTextOrigenName;
    private TextView mTextOrigenDesc;
    private TextView mTextPpasName;
    private TextView mTextPpasDesc;
    private TextView mTextDestiName;
    private TextView mTextDestiDesc;
    private TextView mTextTime;

    /**
     * Inflates the card layout into this view; the view fields are bound later in printAlerta, not
     * here.
     */
    public AlertaRecorregutLayout(Context context, AlertaRecorregut alertaRecorregut) {
        super(context);
        inflate(context, R.layout.layout_alerta_recorregut, this);
        alertaRecorregut_ = alertaRecorregut;
        route_ = null;
    }

    /**
     * Call once per instance: it adds this view to linearLayout, and Android rejects adding a view
     * that already has a parent.
     */
    public void printAlerta(LinearLayout linearLayout, final OnClickAlertaRecorregut onClickAlertaRecorregut) {
        linearLayout.addView(this);
        String day = "";
        String hora = "";
        // Binds the view fields; every later step in this method dereferences them.
        initObject();

        if (StringUtils.isNotEmptyTrim(alertaRecorregut_.getAlias())) {
            LinearLayout layoutAlias  = (LinearLayout) findViewById(R.id.layoutAlias);
            layoutAlias.setVisibility(View.VISIBLE);

            mTextAlias.setText(alertaRecorregut_.getAlias());
        }
        else {
            LinearLayout layoutAlias  = (LinearLayout) findViewById(R.id.layoutAlias);
            layoutAlias.setVisibility(View.GONE);
        }

        // Each put* helper writes the name and description views and returns the short name used
        // in the click label. The waypoint is shown only when it has both a non-blank name and an
        // X coordinate.
        String origen = putOrigen(alertaRecorregut_.getIniciNom());
        String pPas = StringUtils.isNotEmptyTrim(alertaRecorregut_.getPasNom()) && alertaRecorregut_.getPasX() != null ? putPuntPass(alertaRecorregut_.getPasNom()) : "";
        String desti = putDesti(alertaRecorregut_.getSortidaNom());

        // A one-off alert uses getPuntualData as a timestamp for both day and hour. A weekly alert
        // takes the hour from getSetmHora and the day label from the day mask.
        if (ESTAT_PUNTUAL.equals(alertaRecorregut_.getEstat())) {
            Date date = new Date(alertaRecorregut_.getPuntualData());
            day = DateUtils.getDay(date);
            hora = DateUtils.getHour(date);
        } else if (ESTAT_SETMANAL.equals(alertaRecorregut_.getEstat())) {
            Date date = new Date(alertaRecorregut_.getSetmHora());
            hora = DateUtils.getHour(date);
            day = mostrarDies(alertaRecorregut_);
        } else if (ESTAT_DESACTIVAT.equals(alertaRecorregut_.getEstat())) {

            // A disabled alert may carry either schedule. The weekly one is checked second, so
            // when both are present its hour and day label overwrite the one-off values.
            if (StringUtils.isNotEmptyTrim(StringUtils.toString(alertaRecorregut_.getPuntualData()))) {
                Date date = new Date(alertaRecorregut_.getPuntualData());
                day = DateUtils.getDay(date);
                hora = DateUtils.getHour(date);
            }

            if (StringUtils.isNotEmptyTrim(StringUtils.toString(alertaRecorregut_.getSetmHora()))) {
                Date date = new Date(alertaRecorregut_.getSetmHora());
                hora = DateUtils.getHour(date);
                day = mostrarDies(alertaRecorregut_);
            }

            modeDesactivat();
        }

        mTextHora.setText(hora);
        mTextDay.setText(day);

        // Label passed to the click callback. For example, origin "A", waypoint "P" and
        // destination "D" with no alias give "A - P - D", because putPuntPass already prefixes " -
        // "; without a waypoint the label is "A - D".
        final String aliasName = ((StringUtils.isNotEmptyTrim(alertaRecorregut_.getAlias()) ? alertaRecorregut_.getAlias() : origen + pPas + " - " + desti));
        this.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                onClickAlertaRecorregut.onclick(aliasName);
            }
        });

        // LatLng takes latitude first, so the Y getters supply latitude and the X getters supply
        // longitude.
        final LatLng iniciLatLng = new LatLng(alertaRecorregut_.getIniciY(), alertaRecorregut_.getIniciX());
        final LatLng sortidaLatLng = new LatLng(alertaRecorregut_.getSortidaY(), alertaRecorregut_.getSortidaX());
        // The waypoint goes into the route only when both of its coordinates exist; otherwise it
        // is null.
        final LatLng pasLatLng = (alertaRecorregut_.getPasY() != null && alertaRecorregut_.getPasX() != null) ?
                new LatLng(alertaRecorregut_.getPasY(), alertaRecorregut_.getPasX()) : null;

        Route route = new Route(alertaRecorregut_.getIniciNom(), iniciLatLng,
                alertaRecorregut_.getSortidaNom(), sortidaLatLng,
                alertaRecorregut_.getPasNom(), pasLatLng,
                alertaRecorregut_.getRestrictions());

        CalculateRouteTask calculateRouteTask = new CalculateRouteTask(getContext()) {
            @Override
            protected void onPostExecute(Route route) {
                // Prefers the real-time duration and falls back to the normal one. With the
                // fallback both strings are equal, so putRealTime sees a zero difference and shows
                // "0 min".
                try {
                    String realTime=null;
                    if (route != null && route.getRealtime() != null) {
                        realTime = route.getRealtime();
                    } else if (route != null && route.getTime() != null) {
                        realTime = route.getTime();
                    }

                    AlertaRecorregutLayout.this.putRealTime(realTime, route != null ? route.getTime() : null);
                } catch (Exception e) {
                    e.printStackTrace();
                }

                // Reformats the duration and stores it for the next printAlerta of this alert,
                // e.g. "01:20:00" is stored as "01:20 h" and "00:45:00" as "45 min". If the route
                // or its time is null, the exception is caught and the stored value stays as it
                // was.
                try {
                    String time = route.getTime();
                    String[] timeArray = time.split(":");
                    if (timeArray.length == 3) {
                        time = timeArray[0] + ":" + timeArray[1] + " h";
                        if (timeArray[0].equals("00") || timeArray[0].equals("0")) {
                            if (timeArray[1].equals("00"))
                                timeArray[1] = "0";
                            time = timeArray[1] + " min";
                        }
                    }

                    AlertaRecorregutLayout.this.setTime(time);
                }
                catch (Exception e) {
                    e.printStackTrace();
                }
            }
        };


        calculateRouteTask.execute(route);

        // Runs right after execute, before the task result can arrive. The card therefore first
        // shows the duration stored by an earlier run, or the not-available text when nothing is
        // stored.
        inflateTimeField();
    }

    private void inflateTimeField() {
        String time = getTime();

        if (time != null) {
            mTextTime.setText(time);
        } else {
            mTextTime.setText(getResources().getString(R.string.no_disponible));
        }
    }

    /**
     * The key is per alert id, so id 42 reads "get_alerta_time_42"; the result is null when
     * nothing has been stored yet.
     */
    private String getTime() {
        return AppPreferences.getAppPreferences(getContext()).getString("get_alerta_time_" + alertaRecorregut_.getId(), null);
    }

    private void setTime(String time) {
        AppPreferences.getAppPreferences(getContext()).edit().putString("get_alerta_time_" + alertaRecorregut_.getId(), time).apply();
    }

    /**
     * Called from the task callback with the chosen duration and the normal duration; either may
     * be null.
     */
    private void putRealTime(String realTime, String time) {
        findViewById(R.id.alerta_recorregut_realtime_progressBar).setVisibility(GONE);

        if (realTime != null) {
            long realTimeSeconds = getSecondsOfTime(realTime);
            long timeSeconds = getSecondsOfTime(time);

            // The difference is computed only when both strings parse to a positive number of
            // seconds. Otherwise the raw realTime string is displayed and the real-time layout's
            // visibility is not changed here.
            if (realTimeSeconds > 0 && timeSeconds > 0) {
                // Example: realTime "00:50:00" (3000 s) and time "00:40:00" (2400 s) give 600 s,
                // shown as "+10 min" in red. A difference of 60 s or less, including any negative
                // one, yields null and shows "0 min" in the default colour.
                String minus = getParseredTime(realTimeSeconds - timeSeconds);

                if (minus != null) {
                    realTime = minus;
                } else {
                    realTime = "0 min";
                }

                if (minus == null) {
                    findViewById(R.id.layout_alerta_recorregut_realtime).setVisibility(VISIBLE);
                } else {

                    ((ImageView) findViewById(R.id.ic_alerta_recorregut_realtime))
                            .setColorFilter(getResources().getColor(R.color.Red_Love_red));

                    ((TextView) findViewById(R.id.alerta_recorregut_realtime))
                            .setTextColor(getResources().getColor(R.color.Red_Love_red));

                    findViewById(R.id.layout_alerta_recorregut_realtime).setVisibility(VISIBLE);
                }
            }

            ((TextView) findViewById(R.id.alerta_recorregut_realtime)).setText(realTime);

            // Same formatting as in the task callback. Three parts become "HH:MM h", or "M min"
            // when the hour part is "0" or "00", with minutes "00" shown as "0"; any other shape
            // is shown unchanged.
            String[] timeArray = time.split(":");
            if (timeArray.length == 3) {
                time = timeArray[0] + ":" + timeArray[1] + " h";
                if (timeArray[0].equals("00") || timeArray[0].equals("0")) {
                    if (timeArray[1].equals("00"))
                        timeArray[1] = "0";
                    time = timeArray[1] + " min";
                }
            }

            mTextTime.setText(time);
        } else {
            ((TextView) findViewById(R.id.alerta_recorregut_realtime))
                    .setText(getResources().getString(R.string.no_disponible));
        }

    }

    // Formats a difference in seconds as "+HH:MM h" or "+M min"; returns null for one minute or less
    public static String getParseredTime(long seconds) {
        String sign;
        if (seconds < 0) {
            sign = "-";
        } else {
            sign = "+";
        }

        // Examples: 300 gives "+5 min", 3725 (62 minutes) gives "+01:02 h" and 3600 gives "+01:00
        // h". Hours and minutes are zero-padded only in the hour form.
        if (seconds > 60) {
            int minutes = (int) (seconds / 60);

            int hours = minutes / 60;
            minutes = minutes % 60;

            if (hours > 0) {
                return sign + ((hours < 10) ? "0" + hours : hours) + ":" + ((minutes < 10) ? "0" + minutes : minutes) + " h";
            } else if (minutes > 0) {
                return sign + minutes + " min";
            }
        }

        return null;
    }

    /**
     * Parses "H:M" or "H:M:S" into seconds, e.g. "01:30:15" gives 5415 and "00:45" gives 2700. The
     * result is 0 for a string without a colon, for an hour or minute part that
     * NumberUtils.isInteger rejects, or for a null argument, whose exception is caught. A rejected
     * seconds part is simply skipped.
     */
    public static long getSecondsOfTime(String time) {
        long timeInSeconds = 0;
        try {
            if (time.contains(":")) {
                String[] split = time.split(":");
                if (split != null && split.length > 0) {
                    String hoursStr = split[0];
                    if (NumberUtils.isInteger(hoursStr)) {
                        if (split.length > 1) {
                            String minutesStr = split[1];
                            if (NumberUtils.isInteger(minutesStr)) {
                                int hoursInSeconds = NumberUtils.parseInteger(hoursStr) * 60 * 60;
                                timeInSeconds = timeInSeconds + hoursInSeconds;

                                int minutesInSeconds = NumberUtils.parseInteger(minutesStr) * 60;
                                timeInSeconds = timeInSeconds + minutesInSeconds;

                                if (split.length > 2) {
                                    String seconsStr = split[2];
                                    if (NumberUtils.isInteger(seconsStr)) {
                                        int seconds = NumberUtils.parseInteger(seconsStr);
                                        timeInSeconds = timeInSeconds + seconds;
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }
        catch (Exception e) {
            e.printStackTrace();
        }

        return timeInSeconds;
    }

    /**
     * Splits a comma-separated place name. The first part fills the name view and is returned; the
     * remaining parts are joined with ", ", and only the first of them has its leading space
     * trimmed. For example, "A,B,C" shows name "A" and description "B, C". When nothing follows
     * the first comma, the description view is left untouched.
     */
    private String putOrigen(String iniciNom) {
        String[] iniciArray = iniciNom.split(",");
        String iniciNM = iniciArray[0];
        mTextOrigenName.setText(iniciNM);

        String iniciDesc = "";
        for (int i = 1; i < iniciArray.length; i++) {
            if (i == 1) {
                iniciDesc = iniciDesc + StringUtils.trimStart(iniciArray[i]);
            } else {
                iniciDesc = iniciDesc + ", " + iniciArray[i];
            }
        }

        if (StringUtils.isNotEmptyTrim(iniciDesc))
            mTextOrigenDesc.setText(iniciDesc);

        return iniciNM;
    }

    /**
     * Works like putOrigen, but also makes the waypoint views visible and joins the remaining
     * parts with "," only, so "P,X,Y" shows "P" and "X,Y". It returns the name prefixed with " - "
     * so it can be concatenated straight into the click label.
     */
    private String putPuntPass(String pasNom) {
        String[] pasArray = pasNom.split(",");

        String pasNM = pasArray[0];
        mTextPpasName.setText(pasNM);
        mTextPpasName.setVisibility(View.VISIBLE);

        pasNM = " - " + pasArray[0];

        String pasDesc = "";
        for (int i = 1; i < pasArray.length; i++) {
            if (i == 1) {
                pasDesc = pasDesc + StringUtils.trimStart(pasArray[i]);
            } else {
                pasDesc = pasDesc + "," + pasArray[i];
            }
        }

        if (StringUtils.isNotEmptyTrim(pasDesc)) {
            mTextPpasDesc.setText(pasDesc);
            mTextPpasDesc.setVisibility(View.VISIBLE);
        }

        return pasNM;
    }

    /**
     * Splits the destination name the same way putOrigen splits the origin, and returns the first
     * part.
     */
    private String putDesti(String sortidaNom) {
        String[] sortidaArray = sortidaNom.split(",");
        String sortidaNM = sortidaArray[0];
        mTextDestiName.setText(sortidaNM);

        String sortidaDesc = "";
        for (int i = 1; i < sortidaArray.length; i++) {
            if (i == 1) {
                sortidaDesc = sortidaDesc + StringUtils.trimStart(sortidaArray[i]);
            } else {
                sortidaDesc = sortidaDesc + ", " + sortidaArray[i];
            }
        }

        if (StringUtils.isNotEmptyTrim(sortidaDesc))
            mTextDestiDesc.setText(sortidaDesc);

        return sortidaNM;
    }

    /**
     * Looks up each child view once; it must run before any put* helper or modeDesactivat, since
     * they use these fields.
     */
    private void initObject() {
        mTextAlias = (TextView) findViewById(R.id.alias);
        mDesactivadaText = (LinearLayout) findViewById(R.id.alerta_descativada_msg);
        mActivadaFechaInfo = (LinearLayout) findViewById(R.id.alerta_activada_fecha_info);
        mTextDay = (TextView) findViewById(R.id.alerta_recorregut_day);
        mTextHora = (TextView) findViewById(R.id.alerta_recorregut_hour);
        mTextOrigenName = (TextView) findViewById(R.id.alerta_recorregut_Origen_Nom);
        mTextOrigenDesc = (TextView) findViewById(R.id.alerta_recorregut_Origen_Desc);
        mTextPpasName = (TextView) findViewById(R.id.alerta_recorregut_Ppas_Nom);
        mTextPpasDesc = (TextView) findViewById(R.id.alerta_recorregut_Ppas_Desc);
        mTextDestiName = (TextView) findViewById(R.id.alerta_recorregut_Desti_Nom);
        mTextDestiDesc = (TextView) findViewById(R.id.alerta_recorregut_Desti_Desc);
        mTextTime = (TextView) findViewById(R.id.alerta_recorregut_time);
    }

    /**
     * Switches the card to the disabled look: it shows the disabled message in place of the date
     * block, tints the root background and turns each text grey.
     */
    private void modeDesactivat() {
        mDesactivadaText.setVisibility(View.VISIBLE);
        mActivadaFechaInfo.setVisibility(View.GONE);
        ((LinearLayout) findViewById(R.id.alerta_recorregut_layout_root)).setBackgroundColor(getResources().getColor(R.color.transparent4));
        mTextAlias.setTextColor(getResources().getColor(R.color.Grey));
        mTextOrigenName.setTextColor(getResources().getColor(R.color.Grey));
        mTextOrigenDesc.setTextColor(getResources().getColor(R.color.Grey));
        if (mTextPpasName != null) {
            mTextPpasName.setTextColor(getResources().getColor(R.color.Grey));
        }
        if (mTextPpasDesc != null ) {
            mTextPpasDesc.setTextColor(getResources().getColor(R.color.Grey));
        }
        mTextDestiName.setTextColor(getResources().getColor(R.color.Grey));
        mTextDestiDesc.setTextColor(getResources().getColor(R.color.Grey));
        mTextHora.setTextColor(getResources().getColor(R.color.Grey));
        mTextDay.setTextColor(getResources().getColor(R.color.Grey));
    }

    /**
     * Reads the seven-character weekly mask, Monday first, where '1' marks a selected day. For
     * example, "1111100" returns the weekdays string, "1111111" returns the every-day string, and
     * "1010000" returns the Monday and Wednesday abbreviations, each followed by a space. A null
     * mask, a mask whose length is not 7, or a mask with no '1' returns null.
     */
    private String mostrarDies(AlertaRecorregut alertaRecorregut_) {
        if (alertaRecorregut_.getSetmDia() != null) {
            char[] dies = alertaRecorregut_.getSetmDia().toCharArray();

            boolean dilluns = false, dimarts = false, dimecres = false, dijous = false, divendres = false, dissabte = false, diumenge = false;
            boolean teDies = false;

            if (dies.length == 7) {
                if (ACTIVAT == dies[0]) dilluns = true;
                if (ACTIVAT == dies[1]) dimarts = true;
                if (ACTIVAT == dies[2]) dimecres = true;
                if (ACTIVAT == dies[3]) dijous = true;
                if (ACTIVAT == dies[4]) divendres = true;
                if (ACTIVAT == dies[5]) dissabte = true;
                if (ACTIVAT == dies[6]) diumenge = true;
            }

            teDies = dilluns || dimarts || dimecres || dijous || divendres || dissabte || diumenge;

            if (teDies) {
                if (dilluns && dimarts && dimecres && dijous && divendres && !dissabte && !diumenge)
                    return getContext().getString(R.string.entre_semana);

                if (dilluns && dimarts && dimecres && dijous && divendres && dissabte && diumenge)
                    return getContext().getString(R.string.todos_los_dias);

                String els_seguents_dies = "";

                if (dilluns)
                    els_seguents_dies = els_seguents_dies + getContext().getString(R.string.lunes_abreviado) + " ";
                if (dimarts)
                    els_seguents_dies = els_seguents_dies + getContext().getString(R.string.martes_abreviado) + " ";
                if (dimecres)
                    els_seguents_dies = els_seguents_dies + getContext().getString(R.string.miercoles_abreviado) + " ";
                if (dijous)
                    els_seguents_dies = els_seguents_dies + getContext().getString(R.string.jueves_abreviado) + " ";
                if (divendres)
                    els_seguents_dies = els_seguents_dies + getContext().getString(R.string.viernes_abreviado) + " ";
                if (dissabte)
                    els_seguents_dies = els_seguents_dies + getContext().getString(R.string.sabado_abreviado) + " ";
                // Sunday is appended without the trailing space the other days get.
                if (diumenge)
                    els_seguents_dies = els_seguents_dies + getContext().getString(R.string.domingo_abreviado);

                return els_seguents_dies;
            }

            return null;
        }

        return null;
    }
}
