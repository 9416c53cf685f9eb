/*
 * Lets the user save where the car is parked, show it as a map marker, start navigation to it and
 * schedule one alarm through AlarmManager. All state lives in shared preferences under the keys
 * lon_localiza_tu_coche, lat_localiza_tu_coche and time_alarm_localiza. After each action,
 * actualitzarButtons re-derives the three button labels and enabled states from those keys. The
 * map arrives asynchronously: setUpMap does nothing while mMap is null, and onMapReady calls it
 * again once the map exists. Its first real run frames the user and the car and installs the
 * long-press handler.
 */
package com.belsator.abertis.aae.Activity;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.app.TimePickerDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.location.Location;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TimePicker;
import android.widget.Toast;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapFragment;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.belsator.abertis.aae.Dialog.LocalizaDialog;
import com.belsator.abertis.aae.Dialog.NavigationDialog;
import com.belsator.abertis.aae.R;
import com.belsator.abertis.aae.layout.HeaderLayout;
import com.belsator.abertis.aae.preferences.AppPreferences;
import com.belsator.abertis.aae.services.alarm.AlarmService;
import com.belsator.abertis.aae.utils.AndroidUtils.LocationUtils;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Iterator;
import java.util.List;

public class LocalitzaCotxeActivity extends FragmentActivity
        implements HeaderLayout.OnAlarmaLocalizaCallback, OnMapReadyCallback{

    private static final String TAG = "LocalitzaCotxeActivity";

    private SharedPreferences sharedPreferences;

    /**
     * Stays null until onMapReady assigns it, so anything that touches it, such as putMarker or
     * getCenter, must only run after that callback.
     */
    private GoogleMap mMap; // Might be null if Google Play services APK is not available.

    private TimePickerDialog dialogTime;
    /**
     * Hour (0-23) and minute last used to seed or answer the time picker.
     */
    private int pHora, pMinute;

    /**
     * Holds the single car marker; putMarker removes the previous one before adding, so at most
     * one marker from this class is on the map.
     */
    private Marker markerCar;

    /**
     * Used inside the anonymous listeners, where this would refer to the listener rather than the
     * activity.
     */
    private LocalitzaCotxeActivity self = this;

    /**
     * Found in onCreateView; while it is null, changeBtnLocation shows its message as a toast
     * instead of changing an icon.
     */
    private View locationButton;
    /**
     * Ensures the camera framing and the long-click listener are set up only on the first setUpMap
     * call that has a map.
     */
    private boolean firstLoadMap = true;

    private FirebaseAnalytics fbAnalytics;

    /**
     * Kept in a field so the dialog's own click listener can reach it and dismiss it.
     */
    LocalizaDialog localizaDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_localitza_cotxe);

        fbAnalytics = FirebaseAnalytics.getInstance(this);

        setUpHeader();
        // Must run before initButtons, because isCarLocated reads sharedPreferences.
        initSharedPreferences();

        initButtons();


        try {
            // mMap is always null here, so the map is requested asynchronously and the setUpMap
            // call below returns at once; the real setup happens in onMapReady.
            if (mMap == null) {
                MapFragment fm = (MapFragment) getFragmentManager().findFragmentById(R.id.map);
                fm.getMapAsync(this);
            }

            setUpMap();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    @Override
    protected void onResume() {
        super.onResume();

        try {
            // Reports the screen name on every resume, not only on creation.
            fbAnalytics.setCurrentScreen( this, "mis servicios:localiza tu coche", null /* class override */);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public View onCreateView(View parent, String name, Context context, AttributeSet attrs) {
        // Returns null if the superclass call or the lookup below throws, since the exception is
        // caught.
        View result = null;

        try{
            result = super.onCreateView(parent, name, context, attrs);

            // Get the my Location button from google
            View locationBtnParent = result.findViewById(Integer.parseInt("1"));
            // The target view is looked up as a sibling within the parent container of the view
            // with id 1.
            View container = (View) locationBtnParent.getParent();
            locationButton = container.findViewById(Integer.parseInt("2"));

            // Starts the location button in its off icon.
            modeBtnTrackingOFF();

        }catch (Exception e){
            e.printStackTrace();
        }

        return result;
    }

    /****************** BUTTONS *************************************/

    private void initButtons(){
        Button btnLocaliza = (Button) findViewById(R.id.btn_localiza_tu_coche);
        Button btnNavegacio = (Button) findViewById(R.id.btn_iniciar_navegacion);
        Button btnAlarma = (Button) findViewById(R.id.btn_establecer_alarma);

        // Enabled state and labels depend only on whether a car position is stored.
        Boolean carLocated = isCarLocated();
        modeCarLocated(carLocated, btnLocaliza, btnNavegacio, btnAlarma);

        btnLocaliza.setOnClickListener(onClickLocaliza);
        btnNavegacio.setOnClickListener(onClickIniciarNavegacion);
        btnAlarma.setOnClickListener(onClickAlarma);

    }

    /**
     * With a stored car, navigation and alarm are enabled and the locate button becomes a delete
     * button. Otherwise both are disabled and the alarm label resets.
     */
    private void modeCarLocated(boolean carLocated, Button btnLocaliza, Button btnNavegacio, Button btnAlarma) {
        if (carLocated) {
            enableBtn(btnNavegacio);
            enableBtn(btnAlarma);
            if(hihaAlarma()){
                // If an alarm is set, the label shows the stored time from gethourString, e.g.
                // "<eliminar_alarma text>: 07:05".
                btnAlarma.setText(getResources().getString(R.string.eliminar_alarma)+": "+sharedPreferences.getString("time_alarm_localiza", ""));
            }else{
                btnAlarma.setText(getResources().getString(R.string.establecer_alarma));
            }
            modeBorrarLocalizacions(true, btnLocaliza);
        } else {
            disableBtn(btnNavegacio);
            disableBtn(btnAlarma);
            btnAlarma.setText(getResources().getString(R.string.establecer_alarma));
            modeBorrarLocalizacions(false, btnLocaliza);
        }
    }

    /**
     * An alarm counts as set only because the preference key exists; AlarmManager itself is not
     * queried.
     */
    private boolean hihaAlarma(){
        return sharedPreferences.contains("time_alarm_localiza");
    }

    private void modeBorrarLocalizacions(boolean mode, Button btnLocaliza) {
        if (mode) {
            btnLocaliza.setText(getResources().getString(R.string.borrar_localizacion));
        } else {
            btnLocaliza.setText(getResources().getString(R.string.guardar_localiza_tu_coche));
        }
    }

    private void disableBtn(Button btn) {
        // setBackground exists from API 16 onward; older versions use the deprecated
        // setBackgroundDrawable.
        if (Build.VERSION.SDK_INT > 15)
            btn.setBackground(getResources().getDrawable(R.drawable.style_btn_rectangle_disable));
        else
            btn.setBackgroundDrawable(getResources().getDrawable(R.drawable.style_btn_rectangle_disable));
        btn.setEnabled(false);
    }

    private void enableBtn(Button btn) {
        if (Build.VERSION.SDK_INT > 15)
            btn.setBackground(getResources().getDrawable(R.drawable.style_btn_rectangle));
        else
            btn.setBackgroundDrawable(getResources().getDrawable(R.drawable.style_btn_rectangle));
        btn.setEnabled(true);
    }

    /**
     * Mirar con SharedPreferences si hay la localizacion del coche
     * @return
     */
    private boolean isCarLocated(){
        try{
            // True only when both coordinates exist and parse, because getCarLocation returns null
            // otherwise.
            return getCarLocation() != null;
        }catch (Exception e){
            e.printStackTrace();
        }
        return false;
    }

    private void posarLocalitzacio(LatLng latLng){
        // Coordinates are stored as strings by concatenation, e.g. 2.1734 becomes "2.1734", and
        // are parsed back in getCarLocation.
        String lon = latLng.longitude + "";
        String lat = latLng.latitude + "";
        sharedPreferences.edit()
                .putString("lon_localiza_tu_coche",lon)
                .putString("lat_localiza_tu_coche",lat)
                .apply();

        // Longitude goes first, matching how putMarker maps its arguments.
        putMarker(latLng.longitude, latLng.latitude);

        Toast.makeText(getApplicationContext(), getResources().getString(R.string.localizacion_guardada), Toast.LENGTH_LONG).show();
    }

    private void eliminarLocalitzacio(){
        // Cancels any pending alarm first, so no reminder fires for a car position that has been
        // deleted.
        eliminarAlarma();
        sharedPreferences.edit()
                .remove("lon_localiza_tu_coche")
                .remove("lat_localiza_tu_coche")
                .remove("time_alarm_localiza")
                .apply();

        if (markerCar != null)
            markerCar.remove();
    }

    /**
     * Returns null when either key is missing or a stored string fails to parse, because the
     * NumberFormatException is caught.
     */
    private LatLng getCarLocation(){

        try{
            String lon = sharedPreferences.getString("lon_localiza_tu_coche", null);
            String lat = sharedPreferences.getString("lat_localiza_tu_coche", null);

            if ((lon != null) && (lat != null)) {
                Double dlon = Double.parseDouble(lon);
                Double dlat = Double.parseDouble(lat);

                if (dlon != null && dlat != null) {
                    return new LatLng(dlat, dlon);
                }
            }
        }catch (Exception e){
            e.printStackTrace();
        }

        return null;
    }

    private void zoomEnLocalizacion(LatLng center, int zoom) {
        mMap.animateCamera(CameraUpdateFactory.newLatLngZoom(
                center, zoom));

        Log.d(TAG, "Location center = " + center.latitude + ", " + center.longitude);
    }

    /**
     * Zooma en la localizacion dada entre las coordenadas
     * del mapa se mirara la latitud y longitud maxima de todo el
     * recorrido (para que todas las localizaciones cajan en el mapa)
     *
     * @param center
     * @param last
     */
    private void zoomEnLocalizacion(LatLng center, LatLng last) {
        // Bounds start at the extremes so the first point always replaces them.
        int minLat = Integer.MAX_VALUE;
        int maxLat = Integer.MIN_VALUE;
        int minLon = Integer.MAX_VALUE;
        int maxLon = Integer.MIN_VALUE;

        try {
            List<LatLng> points = new ArrayList<>(2);
            points.add(center);
            points.add(last);

            Iterator<LatLng> iterator = points.iterator();
            while (iterator.hasNext()) {
                LatLng point = iterator.next();
                // Scales degrees to integer micro-degrees, e.g. 41.387401 becomes 41387401; this
                // stays within int range because magnitudes are at most 180,000,000.
                int lat = (int) (point.latitude * 1E6);
                int lon = (int) (point.longitude * 1E6);

                maxLat = Math.max(lat, maxLat);
                minLat = Math.min(lat, minLat);
                maxLon = Math.max(lon, maxLon);
                minLon = Math.min(lon, minLon);
            }
        } catch (Exception e) {
            e.printStackTrace(); return;
        }

        try{
            // Animates first to the midpoint at zoom 18, e.g. latitudes 41.0 and 41.2 give a
            // centre latitude of 41.1; the bounds fit below then adjusts the zoom.
            zoomEnLocalizacion(new LatLng(((maxLat + minLat) / 1E6) / 2, ((maxLon + minLon) / 1E6) / 2), 18);
        }catch (Exception e){
            e.printStackTrace(); return;
        }

        try {
            // The south-west corner uses the minimum values and the north-east corner the maximum
            // values, as LatLngBounds expects.
            zoomInUntilAllMarkersAreStillVisible(new LatLng((double) minLat / 1E6, (double) minLon / 1E6),
                    new LatLng((double) maxLat / 1E6, (double) maxLon / 1E6));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Funcion que hara el zoom hasta que todos los marcadores
     * se vean. (con padding de 100)
     *
     * @param southWestLatLon
     * @param northEastLatLon
     */
    private void zoomInUntilAllMarkersAreStillVisible(final LatLng southWestLatLon, final LatLng northEastLatLon) {

        //noinspection deprecation
        mMap.setOnCameraChangeListener(new GoogleMap.OnCameraChangeListener() {
            @Override
            public void onCameraChange(CameraPosition position) {
                try {
                    // The padding of 100 pixels keeps both points away from the map edges.
                    mMap.moveCamera(CameraUpdateFactory.newLatLngBounds(new LatLngBounds(southWestLatLon, northEastLatLon), 100));

                    mMap.setOnCameraChangeListener(null);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    private void error(String error) {
        Toast.makeText(this, error, Toast.LENGTH_LONG).show();
    }

    /**
     * Toggles the stored car position: saves the current location if there is none, otherwise
     * deletes it along with its alarm.
     */
    private View.OnClickListener onClickLocaliza = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Analytics runs in its own try block, so a failure there does not block the action.
            try {
                Bundle params = new Bundle();

                params.putString(FirebaseAnalytics.Param.CONTENT_TYPE, "mis servicios");
                params.putString(FirebaseAnalytics.Param.ITEM_ID, "localiza tu coche");
                params.putString(FirebaseAnalytics.Param.ITEM_NAME, (String) ((Button) v).getText());
                FirebaseAnalytics.getInstance(LocalitzaCotxeActivity.this).logEvent(FirebaseAnalytics.Event.SELECT_CONTENT, params);
            } catch (Exception e) {
                e.printStackTrace();
            }

            try {
                if (!isCarLocated()) {
                    // Falls back to the map's camera target when no device location is available.
                    LatLng center = getMyLocation();
                    posarLocalitzacio(center);
                } else {
                    eliminarLocalitzacio();
                }
            } catch (Exception e) {
                e.printStackTrace();
                error(getString(R.string.error_no_disponible_la_localizacion_del_coche));
            }

            // Runs after both branches, including the error path, so the labels always match the
            // stored preferences.
            actualitzarButtons();
        }
    };

    /**
     * Rebuilds a PendingIntent equal to the one in setAlarm (same service, action "Alarm", request
     * code 0), so that cancel matches the scheduled alarm; the stored time key is removed as well.
     */
    private void eliminarAlarma(){
        AlarmManager alarmManager=(AlarmManager)getSystemService(Context.ALARM_SERVICE);
        Intent myIntent = new Intent(self, AlarmService.class);
        myIntent.setAction("Alarm");
        int requestCode=0;
        PendingIntent pendingIntent = PendingIntent.getService(self, requestCode, myIntent, 0);
        alarmManager.cancel(pendingIntent);
        sharedPreferences.edit().remove("time_alarm_localiza").apply();
    }


    private View.OnClickListener onClickIniciarNavegacion = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            try {
                Bundle params = new Bundle();

                params.putString(FirebaseAnalytics.Param.CONTENT_TYPE, "mis servicios");
                params.putString(FirebaseAnalytics.Param.ITEM_ID, "localiza tu coche");
                params.putString(FirebaseAnalytics.Param.ITEM_NAME, ((String)((Button) v).getText()).toLowerCase());
                FirebaseAnalytics.getInstance(LocalitzaCotxeActivity.this).logEvent(FirebaseAnalytics.Event.SELECT_CONTENT, params);
            } catch (Exception e) {
                e.printStackTrace();
            }

            try {
                // Reads the preferences directly rather than through getCarLocation, so a missing
                // key shows a different message than a parse failure.
                String lon = sharedPreferences.getString("lon_localiza_tu_coche", null);
                String lat = sharedPreferences.getString("lat_localiza_tu_coche", null);

                if ((lon != null) && (lat != null)) {
                    Double dlon = Double.parseDouble(lon);
                    Double dlat = Double.parseDouble(lat);

                    NavigationDialog navigationDialog = new NavigationDialog();
                    // Navigation targets the stored car position; latitude and longitude are
                    // rebuilt in LatLng order.
                    navigationDialog.setUp(new LatLng(dlat, dlon), true);
                    navigationDialog.show(getSupportFragmentManager(), "LocalitzaCotxeActivity");

                } else { error(getString(R.string.no_disponible_la_localizacion_del_coche)); }
            }catch (Exception e){
                e.printStackTrace();
                error(getString(R.string.error_no_disponible_la_localizacion_del_coche));
            }
        }
    };

    private View.OnClickListener onClickAlarma = new View.OnClickListener() {
        @Override
        public void onClick(View v) {

            try {
                Bundle params = new Bundle();

                params.putString(FirebaseAnalytics.Param.CONTENT_TYPE, "mis servicios");
                params.putString(FirebaseAnalytics.Param.ITEM_ID, "localiza tu coche");
                params.putString(FirebaseAnalytics.Param.ITEM_NAME, ((String)((Button) v).getText()).toLowerCase());
                FirebaseAnalytics.getInstance(LocalitzaCotxeActivity.this).logEvent(FirebaseAnalytics.Event.SELECT_CONTENT, params);
            } catch (Exception e) {
                e.printStackTrace();
            }

            // Without an alarm, the click opens a 24-hour time picker preset to the current time;
            // with one, the click cancels it.
            if(!hihaAlarma()) {
                final Calendar c = Calendar.getInstance();
                c.setTimeInMillis(System.currentTimeMillis());
                pHora = c.get(Calendar.HOUR_OF_DAY);
                pMinute = c.get(Calendar.MINUTE);

                // Dismisses any dialog still showing, so repeated clicks do not stack pickers.
                if (dialogTime != null && dialogTime.isShowing()) {
                    dialogTime.dismiss();
                }

                dialogTime = new TimePickerDialog(self, timeListener, pHora, pMinute, true);

                dialogTime.show();
            }else{
                eliminarAlarma();
            }
            // Runs right after the picker opens, before any time is chosen; timeListener refreshes
            // the buttons again once a time is set.
            actualitzarButtons();
        }
    };

    // Establecer alarma
    private TimePickerDialog.OnTimeSetListener timeListener = new TimePickerDialog.OnTimeSetListener() {

        @Override
        public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
            pHora = hourOfDay;
            pMinute = minute;
            dialogTime = new TimePickerDialog(getApplicationContext(), timeListener, pHora, pMinute, true);
            // setAlarm also stores the chosen time, which is what makes hihaAlarma true for the
            // refresh below.
            setAlarm(hourOfDay, minute);
            actualitzarButtons();
        }
    };

    /**
     * Looks up the buttons again and re-derives their state from the preferences; exceptions are
     * swallowed so that callbacks never fail.
     */
    private void actualitzarButtons() {
        try{
            Button btnLocaliza = (Button) findViewById(R.id.btn_localiza_tu_coche);
            Button btnNavegacio = (Button) findViewById(R.id.btn_iniciar_navegacion);
            Button btnAlarma = (Button) findViewById(R.id.btn_establecer_alarma);

            Boolean conubicacio = isCarLocated();
            modeCarLocated(conubicacio, btnLocaliza, btnNavegacio, btnAlarma);
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    private void setUpMap() {
        if (mMap != null) {
            mMap.setMapType(GoogleMap.MAP_TYPE_NORMAL);

            // Draws the stored car marker, if any, each time this runs with a map.
            posarMarkerCoche();

            mMap.setMyLocationEnabled(true);
            mMap.getUiSettings().setZoomControlsEnabled(false);


            // Framing on first load: user and car together if both are known; otherwise the user
            // alone or the car alone at the INITIAL_LOCALIZA_ZOOM resource; with neither, only the
            // toast appears.
            if (firstLoadMap) {
                // Without a fix, only the stored car (if any) is shown.
                Location location = LocationUtils.getCurrentLocation(this);
                LatLng center = location != null ? new LatLng(location.getLatitude(), location.getLongitude()) : null;

                if (center != null) {
                    if(isCarLocated())
                        zoomEnLocalizacion(center, getCarLocation());
                    else
                        zoomEnLocalizacion(center, getResources().getInteger(R.integer.INITIAL_LOCALIZA_ZOOM));
                } else {
                    Toast.makeText(this, getString(R.string.no_location), Toast.LENGTH_LONG).show();
                    if (isCarLocated())
                        zoomEnLocalizacion(getCarLocation(), getResources().getInteger(R.integer.INITIAL_LOCALIZA_ZOOM));
                }

                // Installed only once, together with the first framing.
                mMap.setOnMapLongClickListener(onMapLongClickListener);
                firstLoadMap = false;
            }
        }
    }

    /**
     * A long press moves the car to the pressed point. Deleting the old position first also
     * cancels its alarm, so a moved car starts with no alarm.
     */
    private GoogleMap.OnMapLongClickListener onMapLongClickListener = new GoogleMap.OnMapLongClickListener() {
        @Override
        public void onMapLongClick(LatLng latLng) {
            try{
                if(isCarLocated())
                    eliminarLocalitzacio();
                posarLocalitzacio(latLng);
                actualitzarButtons();
            }catch (Exception e){
                e.printStackTrace();
            }
        }
    };


    private void posarMarkerCoche() {
        try{
            LatLng latLng = getCarLocation();

            if (latLng != null) {
                putMarker(latLng.longitude, latLng.latitude);
            }
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Callers pass longitude first; the LatLng uses the second argument as latitude, so
     * putMarker(2.17, 41.38) places the marker at 41.38 N, 2.17 E.
     */
    private void putMarker(Double lat, Double lon) {

        if (markerCar != null)
            markerCar.remove();

        markerCar = mMap.addMarker(new MarkerOptions()
                .position(new LatLng(lon, lat))
                .title(getString(R.string.coche))
                .icon(BitmapDescriptorFactory.fromResource(R.drawable.marker_localiza)));
    }


    private void initSharedPreferences() {
        if (sharedPreferences == null)
            sharedPreferences = AppPreferences.getAppPreferences(this);
    }

    /**
     * Prefers the device fix; without one, it shows a toast and returns the camera target, which
     * needs mMap to be set.
     */
    public LatLng getMyLocation() {
        LatLng latLng;

        Location location = LocationUtils.getCurrentLocation(this);

        if (location != null) {
            latLng = new LatLng( location.getLatitude(), location.getLongitude());
        } else {
            Toast.makeText(this, getString(R.string.no_location), Toast.LENGTH_LONG).show();
            latLng = getCenter();
        }

        return latLng;
    }

    public LatLng getCenter(){
        return  mMap.getCameraPosition().target;
    }

    private void setUpHeader(){
        HeaderLayout headerLayout = (HeaderLayout) getFragmentManager().findFragmentById(R.id.id_header);
        headerLayout.setUp(getResources().getString(R.string.localiza_tu_coche), R.drawable.localizar_coche_header);
    }

    /**
     * Schedules a single wake-up alarm at the next occurrence of the given hour and minute and
     * records it in the preferences.
     */
    private void setAlarm(int hHora, int hMinute) {

        AlarmManager alarmManager=(AlarmManager)getSystemService(Context.ALARM_SERVICE);

        Intent myIntent = new Intent(this, AlarmService.class);
        myIntent.setAction("Alarm");
        int requestCode=0;
        PendingIntent pendingIntent = PendingIntent.getService(this, requestCode, myIntent, 0);


        Calendar calendar=Calendar.getInstance();
        calendar.setTimeInMillis(System.currentTimeMillis());
        // Seconds and milliseconds keep their current values, so picking the current hour and
        // minute gives a moment just in the past, and the alarm moves to the next day.
        calendar.set(Calendar.HOUR_OF_DAY, hHora);
        calendar.set(Calendar.MINUTE, hMinute);


        // if alarm time has already passed, increment day by 1
        if (calendar.getTimeInMillis() < System.currentTimeMillis()) {
            // Example: at 18:30, picking 07:15 gives today 07:15, which has passed, so the alarm
            // is set for 07:15 tomorrow.
            calendar.add(Calendar.DATE, 1);
        }

        // Cancelling the matching PendingIntent first keeps only one scheduled alarm.
        alarmManager.cancel(pendingIntent);
        alarmManager.set(AlarmManager.RTC_WAKEUP, calendar.getTimeInMillis(), pendingIntent);

        // Stored as "HH:mm" so modeCarLocated can show it and hihaAlarma sees the key.
        sharedPreferences.edit().putString("time_alarm_localiza", gethourString(hHora, hMinute)).apply();

    }

    /**
     * Zero-pads single-digit values, e.g. (7, 5) becomes "07:05" and (14, 30) stays "14:30".
     */
    private String gethourString(Integer hora, Integer minute) {
        String sHora, sMinute;

        if(hora.toString().length() == 1)
            sHora = "0"+hora.toString();
        else
            sHora = hora.toString();

        if ( minute.toString().length() == 1)
            sMinute = "0"+minute.toString();
        else
            sMinute = minute.toString();

        return sHora+":"+sMinute;
    }

    /**
     * Header callback: clears the alarm and its stored time, shows the car-location dialog, then
     * refreshes the buttons so the alarm label resets.
     */
    @Override
    public void onAlarmaLocalizaShow() {
        eliminarAlarma();

        localizaDialog = new LocalizaDialog(this, new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                localizaDialog.dismiss();
            }
        });
        localizaDialog.show();


        actualitzarButtons();
    }


    /****************** MODE ACTIVACIO LOCATION BUTTON **************************/

    private void modeBtnTrackingON() {
        changeBtnLocation(R.drawable.ic_posicion_icon_v2, R.string.mode_tracking_on);
    }

    private void modeBtnTrackingOFF() {
        changeBtnLocation(R.drawable.ic_posicion_icon_v2_off, R.string.mode_tracking_off);
    }

    /**
     * Image views get the image resource; other views get it as a background. With no button
     * found, the message is shown as a toast instead.
     */
    private void changeBtnLocation(int resource, int message){
        try {
            if (locationButton == null) {
                Toast.makeText(this, message, Toast.LENGTH_LONG).show();
            } else if (Build.VERSION.SDK_INT > 15) {
                if(locationButton instanceof ImageView || locationButton instanceof ImageButton)
                    ((ImageView)locationButton).setImageResource(resource);
                else
                    locationButton.setBackground(getResources().getDrawable(resource));
            } else {
                if(locationButton instanceof ImageView || locationButton instanceof ImageButton)
                    ((ImageView)locationButton).setImageDrawable(getResources().getDrawable(resource));
                else
                    locationButton.setBackgroundDrawable(getResources().getDrawable(resource));
            }
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    @Override
    public void onMapReady(GoogleMap googleMap) {
        // Setting mMap before setUpMap is what lets setUpMap do its work, since it is a no-op
        // while the map is null.
        mMap = googleMap;
        setUpMap();
    }
}
