/*
 * Hosts the Google map of the map screen. It draws toggleable traffic, service, tourism, weather,
 * beach and road-restriction layers, plus a calculated route with its markers and POIs, a search
 * marker and a highlighted POI group. The map arrives through onMapReady, whose setUpMap installs
 * the listeners and feeds the selected categories to categoriesChanged. categoriesChanged sorts
 * them into per-overlay code lists and calls one toggle per overlay. Marker titles carry
 * "category|title|id|info", which decides the info-window pan and which action buttons are shown.
 * enableTraking, lastUpdate and the camera listener together decide when the camera follows the
 * user.
 */
package com.belsator.abertis.aae.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Point;
import android.location.Address;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.SystemClock;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Interpolator;
import android.view.animation.LinearInterpolator;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.Toast;

import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.Polyline;
import com.google.android.gms.maps.model.PolylineOptions;
import com.google.android.gms.maps.model.TileOverlay;
import com.google.android.gms.maps.model.TileOverlayOptions;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.belsator.abertis.aae.Activity.MapaActivity;
import com.belsator.abertis.aae.Adapter.CustomInfoWindowAdapter;
import com.belsator.abertis.aae.AsyncTask.CalculateRouteMarkersTask;
import com.belsator.abertis.aae.AsyncTask.CalculateRouteWKTTask;
import com.belsator.abertis.aae.Dialog.NavigationDialog;
import com.belsator.abertis.aae.MapOverlays.GeoServerTileProvider;
import com.belsator.abertis.aae.MapOverlays.GeoServerTileProviderFactory;
import com.belsator.abertis.aae.MapOverlays.MarkerOverlayAsyn;
import com.belsator.abertis.aae.MapOverlays.MarkerUserIncidenceOverlayAsyn;
import com.belsator.abertis.aae.Model.AreaServei;
import com.belsator.abertis.aae.Model.Poi;
import com.belsator.abertis.aae.Model.Route.BaseGeometry;
import com.belsator.abertis.aae.Model.Route.LineString;
import com.belsator.abertis.aae.Model.Route.MultiLineString;
import com.belsator.abertis.aae.Model.Route.Route;
import com.belsator.abertis.aae.R;
import com.belsator.abertis.aae.preferences.AppPreferences;
import com.belsator.abertis.aae.preferences.MapaPreferences;
import com.belsator.abertis.aae.share.Share;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class MapaFragment extends SupportMapFragment implements OnMapReadyCallback {

    private static String TAG = "MapaFragment";
    private static String TAG_ROUTE = "MapaFragmentRoute";

    /**
     * Passed to every marker overlay as its refresh period in seconds, so 1 * 60 gives 60.
     */
    private static final int REFRESH_TIME_SECONDS = 1 * 60;

    private GoogleMap mMap;
    /**
     * True until setUpMap has run its first-time steps, the initial camera move and the delayed
     * load of saved categories. setUpMap clears it there, so later setUpMap calls skip those
     * steps.
     */
    private boolean firstLoadMap = true;

    /**
     * Last category set handed to categoriesChanged; setUpMap reapplies it each time it runs, so
     * overlays come back after the view is restored.
     */
    private Set<Integer> catsSelected = null;

    /**
     * Kept so onDetach can cancel route tasks still running, because their onPostExecute callbacks
     * paint onto this fragment's map.
     */
    private CalculateRouteWKTTask calculateRouteWKTTask;
    private CalculateRouteMarkersTask calculateRouteMarkersTask;
    /**
     * Location button found in onCreateView. It is null when that lookup fails, and tracking
     * changes are then reported with a Toast instead of an icon swap.
     */
    private View locationButton;

    //POI TIPUS:
    private TileOverlay nivelesDeServicioOverlay = null;
    /**
     * Each overlay field stays null until its toggle method first receives a non-empty category
     * list; afterwards the same instance only gets new category lists. onDetach nulls them all, so
     * they are rebuilt against the next map.
     */
    private TileOverlay hdFlowOverlay = null;
    private MarkerOverlayAsyn markerOverlayTraffic = null;
    private MarkerOverlayAsyn markerOverlayAOVT = null;
    private MarkerUserIncidenceOverlayAsyn markerOverlayTrafficUserIncidences = null;
    private MarkerOverlayAsyn markerOverlayRetObr = null;
    private MarkerOverlayAsyn markerOverlayServices = null;
    private MarkerOverlayAsyn markerOverlayMeteo = null;
    private MarkerOverlayAsyn markerOverlayPlayasAEMET = null;
    private MarkerOverlayAsyn markerOverlayPlayas = null;
    private MarkerOverlayAsyn markerOverlayTurisme = null;
    private TileOverlay restriccionesOverlay;
    /**
     * Weather is toggled on its own through toggleMeterologia rather than through the category
     * set, and categoriesChanged passes this flag through unchanged.
     */
    private boolean enableMeterologia = false;
    private boolean enableSearch = false;

    private SharedPreferences sharedPreferences;

    /**
     * Marker whose share, navigation and Street View buttons are currently offered; while it is
     * null the button handlers do nothing.
     */
    private Marker lastMarkerCliked = null;

    private Marker markerSearch;

    /**
     * Route drawing objects owned by this fragment; deleteRoute removes each from the map and
     * empties the lists, but only while route is non-null.
     */
    private List<Polyline> routeLine;
    private List<Marker> routeMarkers;
    private Marker markerLocation;
    private MapaActivity mapaActivity;

    /**
     * Highlighted POI marker and its companion markers added by addMarkerCDM and removed by
     * removeMarkerCMD.
     */
    private Marker cdmMarker = null;
    private List<Marker> cdmMiniMarkers = null;
    private List<Poi> cdmMiniPois = null;
    /**
     * Route most recently passed to paintRoute; it is the guard that lets deleteRoute remove the
     * drawn route objects.
     */
    private Route route;
    private List<Marker> routePoisMarkers;

    /**
     * Static cache of service areas by id, shared across instances. onCreate replaces it with an
     * empty map. The marker click handler opens an info window for a 9CUASE marker only when that
     * marker's id is found here.
     */
    public static HashMap<String, AreaServei> areaServeis = new HashMap<>();

    /**
     * Tracking starts on; the location button flips it, and route centring or an address search
     * switch it off.
     */
    private boolean enableTraking = true;
    private int lastZoom = 0;

    /**
     * Applies enableTraking to both the button icon and the map. When on, the throttled follow
     * listener is installed. When off, the listener is removed and lastUpdate is reset, so that
     * after re-enabling the first location fix recentres at once. Does nothing while mMap is null.
     */
    private void modeTracking() {
        try {
            if (mMap != null) {
                if (enableTraking) {
                    Log.v(TAG, "Mode Traking ON");
                    modeBtnTrackingON();
                    mMap.setOnMyLocationChangeListener(onMyLocationChangeListener);
                } else {
                    Log.v(TAG, "Mode Traking OFF");
                    modeBtnTrackingOFF();
                    lastUpdate = null;
                    mMap.setOnMyLocationChangeListener(null);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Shows the normal location icon together with the tracking-on message resource.
     */
    private void modeBtnTrackingON() {
        changeBtnLocation(R.drawable.ic_posicion_icon_v2, R.string.mode_tracking_on);
    }

    /**
     * Shows the crossed-out location icon together with the tracking-off message resource.
     */
    private void modeBtnTrackingOFF() {
        changeBtnLocation(R.drawable.ic_posicion_icon_v2_off, R.string.mode_tracking_off);
    }

    /**
     * Swaps the location button drawable and forces its width and height to dimen_btn. ImageView
     * and ImageButton get an image source, any other view a background; above SDK 15 setBackground
     * is used, otherwise setBackgroundDrawable. Without a button, the text resource is shown as a
     * long Toast.
     */
    private void changeBtnLocation(int resId, int text){
        try {
            if (locationButton == null) {
                Toast.makeText(getActivity(), text, Toast.LENGTH_LONG).show();
            } else {
                if (Build.VERSION.SDK_INT > 15) {
                    if (locationButton instanceof ImageView || locationButton instanceof ImageButton) {
                        ((ImageView) locationButton).setImageResource(resId);
                    } else {
                        locationButton.setBackground(getResources().getDrawable(resId));
                    }
                } else {
                    if (locationButton instanceof ImageView || locationButton instanceof ImageButton) {
                        ((ImageView) locationButton).setImageDrawable(getResources().getDrawable(resId));
                    } else {
                        locationButton.setBackgroundDrawable(getResources().getDrawable(resId));
                    }
                }

                ViewGroup.LayoutParams newParams = locationButton.getLayoutParams();
                newParams.width = getActivity().getResources().getDimensionPixelSize(R.dimen.dimen_btn);
                newParams.height = getActivity().getResources().getDimensionPixelSize(R.dimen.dimen_btn);
                locationButton.setLayoutParams(newParams);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Flips tracking on each press. It returns true when tracking was just turned off, which
     * consumes the click so the map skips its default recentre. When tracking is turned on it
     * returns false, and the map performs its default move to the user.
     */
    GoogleMap.OnMyLocationButtonClickListener onMyLocationButtonClickListener = new GoogleMap.OnMyLocationButtonClickListener() {
        @Override
        public boolean onMyLocationButtonClick() {
            if(mMap != null) {
                enableTraking = !enableTraking;
                modeTracking();
                return !enableTraking;
            }
            return false;
        }
    };

    /**
     * Epoch millis of the last tracking camera move, user camera change or marker click; null lets
     * the next location fix move the camera at once.
     */
    Long lastUpdate = null;

    GoogleMap.OnMyLocationChangeListener onMyLocationChangeListener = new GoogleMap.OnMyLocationChangeListener() {

        // Follows the user at most once every 20 seconds. The camera listener and marker clicks
        // also stamp lastUpdate, so any pan, zoom or marker tap holds following off. Example: with
        // a pan at 0 s, a fix at 15 s is ignored and a fix at 21 s recentres the camera.
        @Override
        public void onMyLocationChange(Location location) {
            try {
                long currentTime = System.currentTimeMillis();
                if (lastUpdate == null
                        || (currentTime - lastUpdate) > 20000) {

                    LatLng myLatLng = new LatLng(location.getLatitude(), location.getLongitude());
                    mMap.animateCamera(CameraUpdateFactory.newLatLng(myLatLng));

                    lastUpdate = System.currentTimeMillis();
                }

            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };

    /**
     * Clears the static service-area cache, loads shared preferences and creates the empty route
     * lists, which deleteRoute and the paint methods expect to be non-null.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        clearAreaServei();
        Log.v(TAG, "onCreate");
        initSharedPreferences();
        routeLine = new ArrayList<>();
        routeMarkers = new ArrayList<>();
        routePoisMarkers = new ArrayList<>();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        Log.v(TAG, "onCreateView");
        View result = null;
        try {
            // The location button is located by literal view ids: first the parent of the view
            // with id 1, then that parent's child with id 2. Any failure is caught and leaves
            // locationButton null.
            result = super.onCreateView(inflater, container, savedInstanceState);
            // Get the button view
            View locationButtonWrapper = (View) result.findViewById(Integer.parseInt("1")).getParent();
            locationButton = locationButtonWrapper.findViewById(Integer.parseInt("2"));
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        hideMapButtons();
    }

    /**
     * Static so it can be used with only an activity. It hides the three marker action buttons,
     * and a missing view or activity is caught and printed.
     */
    public static void hideMapButtons(Activity activity) {
        try {
            activity.findViewById(R.id.btn_street_view).setVisibility(View.GONE);
            activity.findViewById(R.id.btn_share).setVisibility(View.GONE);
            activity.findViewById(R.id.btn_init_navigation).setVisibility(View.GONE);
        }
        catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Also clears the selected marker, so the button handlers find no marker until another one is
     * chosen.
     */
    public void hideMapButtons() {
        lastMarkerCliked = null;
        hideMapButtons(getActivity());
    }

    /**
     * Requests the map and wires the action buttons; the buttons live in the host activity's
     * layout, so the activity must already have inflated them.
     */
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        Log.v(TAG, "onViewCreated");
        setUpMapIfNeeded();
        setUpMapButtons();
    }

    private void setUpMapButtons() {
        // Each handler reads lastMarkerCliked when clicked rather than when wired, so the buttons
        // act on whichever marker is selected at that moment.
        getActivity().findViewById(R.id.btn_share).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(lastMarkerCliked != null){
                    Share.shareMarker(getActivity(), lastMarkerCliked);
                }
            }
        });

        getActivity().findViewById(R.id.btn_init_navigation).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(lastMarkerCliked != null){
                    // The navigation dialog receives a new LatLng built from the marker's current
                    // coordinates.
                    new NavigationDialog(new LatLng(lastMarkerCliked.getPosition().latitude, lastMarkerCliked.getPosition().longitude)).show(getFragmentManager(), TAG);
                }
            }
        });

        getActivity().findViewById(R.id.btn_street_view).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (lastMarkerCliked != null) {
                    //Create a Uri from an intent string. Use the result to create an Intent.
                    Uri gmmIntentUri = Uri.parse("google.streetview:cbll="+lastMarkerCliked.getPosition().latitude+","+lastMarkerCliked.getPosition().longitude);
                    // Create an Intent from gmmIntentUri. Set the action to ACTION_VIEW
                    Intent mapIntent = new Intent(Intent.ACTION_VIEW, gmmIntentUri);
                    // Make the Intent explicit by setting the Google Maps package
                    mapIntent.setPackage("com.google.android.apps.maps");
                    // Attempt to start an activity that can handle the Intent
                    startActivity(mapIntent);
                }
            }
        });
    }

    /**
     * Refreshes the drawer from app preferences, reapplies setUpMap to any map already held and
     * sets the button icon immediately. The host must be a MapaActivity, because mapaActivity is
     * only assigned for that type.
     */
    @Override
    public void onViewStateRestored(Bundle savedInstanceState) {
        Log.v(TAG, "onViewStateRestored");
        super.onViewStateRestored(savedInstanceState);
        mapaActivity.getMapasDrawerFragment().refresValues(AppPreferences.getAppPreferences(getActivity()));
        setUpMap();

        if (enableTraking) {
            modeBtnTrackingON();
        } else {
            modeBtnTrackingOFF();
        }

        // The location listener is installed 3 seconds later; if mMap is still null by then,
        // modeTracking does nothing and only the icon reflects the state.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                try {
                    modeTracking();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }, 3000);
    }

    @Override
    public void onAttach(Activity activity) {
        Log.v(TAG, "onAttach");
        super.onAttach(activity);
        if(activity instanceof MapaActivity){
            mapaActivity = (MapaActivity) activity;
        }
    }

    @Override
    public void onDetach() {
        Log.v(TAG, "onDetach");
        // Teardown stops new drawing first. CDM markers go, then both route tasks are cancelled so
        // their onPostExecute does not run and paint, then route objects are removed. Finally the
        // overlays and the map are dropped, so a reattach rebuilds them.
        removeMarkerCMD();


        if(calculateRouteWKTTask != null){
            calculateRouteWKTTask.cancel(true);
        }

        if(calculateRouteMarkersTask != null){
            calculateRouteMarkersTask.cancel(true);
        }

        deleteRoute();

        markerOverlayServices = null;
        markerOverlayTraffic = null;
        markerOverlayAOVT = null;
        markerOverlayTrafficUserIncidences = null;
        markerOverlayRetObr = null;
        nivelesDeServicioOverlay = null;
        hdFlowOverlay = null;
        markerOverlayMeteo = null;
        markerOverlayPlayasAEMET = null;
        markerOverlayPlayas = null;
        markerOverlayTurisme = null;
        mMap = null;

        super.onDetach();
    }

    /**
     * Asks for the map only when none is held. setUpMap runs here only if mMap is already set when
     * getMapAsync returns; otherwise onMapReady runs it when the map arrives.
     */
    private void setUpMapIfNeeded() {
        Log.v(TAG, "setUpMapIfNeeded");

        if (mMap == null) {
            super.getMapAsync(this);
            if (mMap != null) {
                setUpMap();
            }
        }
    }

    /**
     * Called from onMapReady and onViewStateRestored. Each setter replaces the previous listener,
     * so repeated calls leave one of each; only the firstLoadMap block runs once. All steps share
     * one try, so a failure skips the rest, including the location button listener at the end.
     */
    private void setUpMap() {
        if(mMap!=null) {
            try {
                Log.v(TAG, "setUpMap");
                mMap.setMyLocationEnabled(true);
                mMap.getUiSettings().setCompassEnabled(false);
                mMap.getUiSettings().setZoomControlsEnabled(false);

                mMap.setOnCameraChangeListener(new GoogleMap.OnCameraChangeListener() {
                    @Override
                    public void onCameraChange(CameraPosition cameraPosition) {
                        // Any camera move restamps lastUpdate, which holds tracking off for 20
                        // seconds, and the float zoom is saved under currentFloatMapZoom.
                        lastUpdate = System.currentTimeMillis();
                        sharedPreferences.edit().putFloat("currentFloatMapZoom", cameraPosition.zoom).apply();
                        // Zoom is truncated to an integer, and the buttons are hidden only when
                        // that integer changes: 11.2 to 11.9 keeps them, but 11.9 to 12.1 hides
                        // them.
                        int currentZoom = (int) cameraPosition.zoom;

                        Log.d(TAG, "CameraChange: zoom = " + currentZoom);
                        if (currentZoom != lastZoom) {
                            hideMapButtons();
                        }
                        lastZoom = currentZoom;

                        // Each existing overlay decides through zoomChanged whether the new
                        // integer zoom matters to it, and only then is changeProvaider called.
                        // Null overlays are skipped because they have not been created yet.
                        if (markerOverlayServices != null && markerOverlayServices.zoomChanged(currentZoom)) {
                            markerOverlayServices.changeProvaider(currentZoom);
                        }
                        if (markerOverlayTraffic != null && markerOverlayTraffic.zoomChanged(currentZoom)) {
                            markerOverlayTraffic.changeProvaider(currentZoom);
                        }
                        if (markerOverlayAOVT != null && markerOverlayAOVT.zoomChanged(currentZoom)) {
                            markerOverlayAOVT.changeProvaider(currentZoom);
                        }
                        if (markerOverlayTrafficUserIncidences != null && markerOverlayTrafficUserIncidences.zoomChanged(currentZoom)) {
                            markerOverlayTrafficUserIncidences.changeProvaider(currentZoom);
                        }
                        if (markerOverlayRetObr != null && markerOverlayRetObr.zoomChanged(currentZoom)) {
                            markerOverlayRetObr.changeProvaider(currentZoom);
                        }
                        if (markerOverlayMeteo != null && markerOverlayMeteo.zoomChanged(currentZoom)) {
                            markerOverlayMeteo.changeProvaider(currentZoom);
                        }
                        if (markerOverlayPlayasAEMET != null && markerOverlayPlayasAEMET.zoomChanged(currentZoom)) {
                            markerOverlayPlayasAEMET.changeProvaider(currentZoom);
                        }
                        if (markerOverlayPlayas != null && markerOverlayPlayas.zoomChanged(currentZoom)) {
                            markerOverlayPlayas.changeProvaider(currentZoom);
                        }
                        if (markerOverlayTurisme != null && markerOverlayTurisme.zoomChanged(currentZoom)) {
                            markerOverlayTurisme.changeProvaider(currentZoom);
                        }
                    }
                });

                mMap.setInfoWindowAdapter(new CustomInfoWindowAdapter(getActivity()));
                mMap.setOnMarkerClickListener(new GoogleMap.OnMarkerClickListener() {
                    @Override
                    public boolean onMarkerClick(final Marker marker) {
                        // Titles use "category|title|id|info", and pipes inside the title are
                        // replaced by "~" when markers are built, so index 2 is the id. Titles
                        // with fewer than three parts leave areaId null.
                        String areaId = null;
                        String[] markerCatArray = marker.getTitle().split("\\|");
                        if(markerCatArray.length>2){
                            areaId = markerCatArray[2];
                        }

                        lastUpdate = System.currentTimeMillis();
                        Log.d(TAG, "MarkerCLICK: "+marker.getId());
                        // A second tap on the selected marker deselects it: the info window and
                        // buttons are hidden and the event is consumed.
                        if(lastMarkerCliked!=null && lastMarkerCliked.equals(marker)){
                            lastMarkerCliked.hideInfoWindow();
                            hideMapButtons();
                            lastMarkerCliked = null;
                            return true;
                        }

                        lastMarkerCliked = marker;
                        showMapButtons(marker);

                        // Only these kinds get the custom info window and the offset pan; a 9CUASE
                        // marker also needs its area cached in areaServeis. Returning false for
                        // all other markers lets the map apply its default marker behaviour.
                        if(marker.getTitle().contains("D00GAS")
                                || marker.getTitle().contains("METEO")
                                || marker.getTitle().contains("D00PLA")
                                || (marker.getTitle().contains("9CUASE") && getAreaServei(areaId)!=null) ){
                            if(marker.getTitle().contains("METEO")){
                                FirebaseAnalytics.getInstance(getActivity()).setCurrentScreen(getActivity(), "meteo", null);
                            }
                            lastMarkerCliked.showInfoWindow();
                            int viewHeight = getActivity().findViewById(R.id.viewpager).getHeight();
                            // Vertical pan offset in pixels, negated below. It is a quarter of the
                            // view pager height, or three eighths for service areas, computed in
                            // integer steps. With a height of 1000, normal markers give -250 and
                            // 9CUASE gives -(500/4*3) = -375.
                            int height = viewHeight / 4;

                            if (marker.getTitle().contains("9CUASE")) {
                                height = (viewHeight / 2) / 4 * 3;
                            }

                            height = height * -1;
                            Log.i("onMarkerClick", "offset = "+height);
                            animateLatLngZoom(marker.getPosition(), null, 0, height);
                            return true;
                        }

                        return false;
                    }

                    // Shifts the marker's screen point by the given pixel offsets and animates to
                    // the point found there. With a negative offY the camera centre moves above
                    // the marker, so the marker sits lower on screen. When a zoom is given, the
                    // camera first jumps to that zoom so the projection uses it, then jumps back
                    // before animating.
                    private void animateLatLngZoom(LatLng latLng, Integer zoom, int offX, int offY){
                        float currentZoom = mMap.getCameraPosition().zoom;
                        if(zoom != null){
                            mMap.moveCamera(CameraUpdateFactory.zoomTo(zoom));
                        }

                        Point point = mMap.getProjection().toScreenLocation(latLng);
                        Point newPoint = new Point();
                        newPoint.x = point.x + offX;
                        newPoint.y = point.y + offY;
                        LatLng newLatLng = mMap.getProjection().fromScreenLocation(newPoint);

                        mMap.moveCamera(CameraUpdateFactory.zoomTo(currentZoom));

                        if(zoom != null) {
                            mMap.animateCamera(CameraUpdateFactory.newLatLngZoom(newLatLng, zoom));
                        }
                        else{
                            mMap.animateCamera(CameraUpdateFactory.newLatLngZoom(newLatLng, mMap.getCameraPosition().zoom));
                        }
                    }
                });

                mMap.setOnMapClickListener(new GoogleMap.OnMapClickListener() {
                    @Override
                    public void onMapClick(LatLng arg0) {
                        Log.d(TAG, "onMapClick latLng");
                        hideMapButtons();
                    }
                });

                mMap.setOnInfoWindowClickListener(new GoogleMap.OnInfoWindowClickListener() {
                    @Override
                    public void onInfoWindowClick(Marker marker) {
                        Log.d(TAG, "infowindow click");
                    }
                });

                if (firstLoadMap) {
                    //Moure camera cap al darrer punt on estava l'usuari:
                    LatLng latLng = getMyLocation();

                    if(latLng != null) {
                        // getMyLocation returns a fallback point when no fix is known, so the
                        // first load animates to INITIAL_ZOOM at some position.
                        mMap.animateCamera(CameraUpdateFactory.newLatLngZoom(latLng, getResources().getInteger(R.integer.INITIAL_ZOOM)));
                        Log.d(TAG, "Location center = "+latLng.latitude+", "+latLng.longitude);
                    }

                    // Only service levels show at first. One second later, the saved choices from
                    // getInitialCategories replace this set through categoriesChanged.
                    catsSelected = new HashSet<Integer>();
                    catsSelected.add(MapasDrawerFragment.POITYPE_NIVELESSERVICIO);

                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            categoriesChanged(getInitialCategories());
                        }
                    }, 1000);
                    firstLoadMap = false;
                }

                // Reapplies the current selection on every setup; on the first load this is the
                // service-level-only set built above.
                if (catsSelected != null && catsSelected.size() > 0) {
                    categoriesChanged(catsSelected);
                }

                mMap.setOnMyLocationButtonClickListener(onMyLocationButtonClickListener);
            } catch (Exception e){
                e.printStackTrace();
            }
        }
    }

    /**
     * Chooses which of the three action buttons to show from the title's category. For three-part
     * titles, the listed categories get no buttons, shareable codes get only share, and all others
     * get Street View and navigation. Two-part "NAV" titles from address search get navigation and
     * Street View. Any other title shows no buttons.
     */
    private void showMapButtons(Marker marker){
        boolean showStreetView = false;
        boolean showShare = false;
        boolean showInitNavigation = false;
        lastMarkerCliked = marker;

        try {
            Log.d(TAG, "showMapButtons click");
            String[] markerCat = marker.getTitle().split("\\|");
            Log.d(TAG, "showMapButtons. Marker cat = " + markerCat[0]);

            if(markerCat.length>=3) {
                String cat = markerCat[0];

                if (cat.equalsIgnoreCase("METEO")
                        || cat.equalsIgnoreCase("D00CAM")
                        || cat.equalsIgnoreCase("D00RAD")
                        || cat.equalsIgnoreCase("TOMRET")
                        || cat.equalsIgnoreCase("TOMOBR")
                        || cat.equalsIgnoreCase("TOMACC")
                        || cat.equalsIgnoreCase("TOMOBS")
                        || cat.equalsIgnoreCase("TOMCLO")
                        || cat.equalsIgnoreCase("C017")
                        || cat.equalsIgnoreCase("D00PLA"))
                {
                    Log.w(TAG, "marker sense res");
                }
                else if(isShare(cat)){
                    Log.w(TAG, "Marker per compartir, marker sense streetview");
                    showShare = true;
                }
                else {
                    Log.d(TAG, "infowindow click. Mostrem streetview");
                    showStreetView = true;
                    showInitNavigation = true;
                }
            }
            else if(markerCat.length==2 && markerCat[0].equals("NAV")){
                Log.d(TAG, "infowindow click. Mostrem iniciar navegacio");
                showInitNavigation = true;
                showStreetView = true;
            }
            else{
                Log.w(TAG, "marker sense categoria.");
            }
        }
        catch (Exception e){
            e.printStackTrace();
            // On a failure, share and navigation are forced off, while Street View keeps whatever
            // was set before the failure.
            showShare = false;
            showInitNavigation = false;
        }

        try {
            getActivity().findViewById(R.id.btn_street_view).setVisibility(showStreetView ? View.VISIBLE : View.GONE);
            getActivity().findViewById(R.id.btn_share).setVisibility(showShare ? View.VISIBLE : View.GONE);
            getActivity().findViewById(R.id.btn_init_navigation).setVisibility(showInitNavigation ? View.VISIBLE : View.GONE);
        }
        catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Maps retention, incident and works codes, three per group compared case-insensitively, to
     * their localized heading; any other code yields an empty string.
     */
    private String getTitle(String cat){
        if (cat.equalsIgnoreCase("9CURET")
                || cat.equalsIgnoreCase("D00A2")
                || cat.equalsIgnoreCase("082A2")
                ) {
            return getString(R.string.retenciones);
        }
        else if (cat.equalsIgnoreCase("9CUINC")
                || cat.equalsIgnoreCase("D00A5")
                || cat.equalsIgnoreCase("082A5")) {
            return getString(R.string.incidencia);
        }
        else if (cat.equalsIgnoreCase("9CUOBR")
                || cat.equalsIgnoreCase("D00A3")
                || cat.equalsIgnoreCase("082A3")
                ) {
            return getString(R.string.obras);
        }
        else{
            return "";
        }
    }

    /**
     * Shareable categories are the retention, incident and works codes named in getTitle, plus
     * 9CUEPL and 9CUACC; for these, showMapButtons offers only sharing.
     */
    public static boolean isShare(String cat){
        return cat.equalsIgnoreCase("9CUEPL")
                || cat.equalsIgnoreCase("9CUACC")
                || cat.equalsIgnoreCase("9CURET")
                || cat.equalsIgnoreCase("D00A2")
                || cat.equalsIgnoreCase("082A2")
                || cat.equalsIgnoreCase("9CUINC")
                || cat.equalsIgnoreCase("D00A5")
                || cat.equalsIgnoreCase("082A5")
                || cat.equalsIgnoreCase("9CUOBR")
                || cat.equalsIgnoreCase("D00A3")
                || cat.equalsIgnoreCase("082A3");
    }

    /**
     * Shows a custom flat location marker and installs a listener that moves it, animates it and
     * recentres on every fix without throttling. The map holds a single location listener, so this
     * replaces the one set by modeTracking, and a later modeTracking call replaces this one.
     */
    private void initMarkerMyLocation() {
        try {
            mMap.setMyLocationEnabled(true);

            // The map's own fix can be null before the first update; in that case the last known
            // fix or the fallback from getMyLocation is used.
            Location myLocation = mMap.getMyLocation();
            LatLng myPosition = null;
            if (myLocation == null) {
                myPosition = getMyLocation();
            } else {
                myPosition = new LatLng(myLocation.getLatitude(), myLocation.getLongitude());
            }
            createMarkerLocaliza(myPosition);

            mMap.setOnMyLocationChangeListener(new GoogleMap.OnMyLocationChangeListener() {
                @Override
                public void onMyLocationChange(Location location) {
                    try {
                        if (markerLocation != null) {
                            LatLng myPosition = new LatLng(location.getLatitude(), location.getLongitude());
                            markerLocation.setPosition(myPosition);
                        } else {
                            LatLng latLng = new LatLng(location.getLatitude(), location.getLongitude());
                            createMarkerLocaliza(latLng);
                        }
                        animateMarker(markerLocation, location);

                        mMap.animateCamera(CameraUpdateFactory.newLatLng(new LatLng(location.getLatitude(), location.getLongitude())));
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Flat so it lies on the map surface and turns with it, and anchored at the icon's centre so
     * the position marks the middle of the icon.
     */
    private void createMarkerLocaliza(LatLng latLng) {
        markerLocation = mMap.addMarker(new MarkerOptions()
                .flat(true)
                .icon(BitmapDescriptorFactory.fromResource(R.drawable.marker_localiza))
                .anchor(0.5f, 0.5f).position(latLng));
    }

    /**
     * Moves the marker from its current position and rotation to the fix's position and bearing
     * over 500 ms with linear easing. Each step is posted on the calling thread's looper 16 ms
     * after the previous one. At 250 ms t is 0.5, so the marker sits halfway and its rotation is
     * the average of the start rotation and the bearing.
     */
    public void animateMarker(final Marker marker, final Location location) {
        final Handler handler = new Handler();
        final long start = SystemClock.uptimeMillis();
        final LatLng startLatLng = marker.getPosition();
        final double startRotation = marker.getRotation();
        final long duration = 500;

        final Interpolator interpolator = new LinearInterpolator();

        handler.post(new Runnable() {
            @Override
            public void run() {
                try {

                    long elapsed = SystemClock.uptimeMillis() - start;
                    float t = interpolator.getInterpolation((float) elapsed
                            / duration);

                    double lng = t * location.getLongitude() + (1 - t)
                            * startLatLng.longitude;
                    double lat = t * location.getLatitude() + (1 - t)
                            * startLatLng.latitude;
                    float rotation = (float) (t * location.getBearing() + (1 - t)
                            * startRotation);

                    marker.setPosition(new LatLng(lat, lng));
                    marker.setRotation(rotation);

                    // Rescheduling stops once the elapsed time reaches the 500 ms duration.
                    if (t < 1.0) {
                        // Post again 16ms later.
                        handler.postDelayed(this, 16);
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Builds the saved category selection. Three section switches from app preferences default to
     * true and gate their groups. Each layer flag comes from map preferences: service levels,
     * retentions and incidents default to on, the rest to off. Restriction layers are considered
     * only for professional users. Returns an empty set when map preferences are missing, or the
     * categories added so far if an exception occurs.
     */
    private Set<Integer> getInitialCategories() {
        Set<Integer> catsSelected = new HashSet<Integer>();
        try {
            SharedPreferences pref = MapaPreferences.getMapaPreferences(getActivity());
            if (pref != null) {
                Boolean mapTransit = AppPreferences.getAppPreferences(getActivity()).getBoolean("MAP_TRANSIT", true);
                Boolean mapServeis = AppPreferences.getAppPreferences(getActivity()).getBoolean("MAP_SERVEIS", true);
                Boolean mapTurisme = AppPreferences.getAppPreferences(getActivity()).getBoolean("MAP_TURISME", true);

                if (mapTransit && pref.getBoolean("ConfigMapa_NivelesDeServicio", true)) {
                    catsSelected.add(MapasDrawerFragment.POITYPE_NIVELESSERVICIO);
                }
                if (mapTransit && pref.getBoolean("ConfigMapa_CamarasDeTrafico", false)) {
                    catsSelected.add(MapasDrawerFragment.POITYPE_CAMARASTRANSITO);
                }
                if (mapTransit && pref.getBoolean("ConfigMapa_Retenciones", true)) {
                    catsSelected.add(MapasDrawerFragment.POITYPE_RETENCIONES);
                }
                if (mapTransit && pref.getBoolean("ConfigMapa_Obras", false)) {
                    catsSelected.add(MapasDrawerFragment.POITYPE_OBRAS);
                }
                if (mapTransit && pref.getBoolean("ConfigMapa_Incidencias", true)) {
                    catsSelected.add(MapasDrawerFragment.POITYPE_INCIDENCIAS);
                }
                if (mapServeis && pref.getBoolean("ConfigMapa_AreasDeServicio", false)) {
                    catsSelected.add(MapasDrawerFragment.POITYPE_AREASSERVICIO);
                }
                if (mapServeis && pref.getBoolean("ConfigMapa_Gasolineras", false)) {
                    catsSelected.add(MapasDrawerFragment.POITYPE_GASOLINERAS);
                }
                if (mapServeis && pref.getBoolean("ConfigMapa_TalleresMecanicos", false)) {
                    catsSelected.add(MapasDrawerFragment.POITYPE_TALLERESMECANICOS);
                }
                if (mapServeis && pref.getBoolean("ConfigMapa_PuertosMontana", false)) {
                    catsSelected.add(MapasDrawerFragment.POITYPE_PUERTOSMONTANA);
                }
                if (mapServeis && pref.getBoolean("ConfigMapa_TruckParck", false)) {
                    catsSelected.add(MapasDrawerFragment.POITYPE_TRUCKPARK);
                }
                if (mapTurisme && pref.getBoolean("ConfigMapa_PIT", false)) {
                    catsSelected.add(MapasDrawerFragment.POITYPE_PIT);
                }
                if (mapTurisme && pref.getBoolean("ConfigMapa_Restaurantes", false)) {
                    catsSelected.add(MapasDrawerFragment.POITYPE_RESTAURANTES);
                }
                if (mapTurisme && pref.getBoolean("ConfigMapa_Hoteles", false)) {
                    catsSelected.add(MapasDrawerFragment.POITYPE_HOTELES);
                }
                if (mapTurisme && pref.getBoolean("ConfigMapa_Playas", false)) {
                    catsSelected.add(MapasDrawerFragment.POITYPE_PLAYAS);
                }
                if (mapTurisme && pref.getBoolean("ConfigMapa_EstacionesEsqui", false)) {
                    catsSelected.add(MapasDrawerFragment.POITYPE_ESTACIONESESQUI);
                }
                if (mapTurisme && pref.getBoolean("ConfigMapa_OficinasTurismo", false)) {
                    catsSelected.add(MapasDrawerFragment.POITYPE_OFICINASTURISMO);
                }
                if (mapTurisme && pref.getBoolean("ConfigMapa_AlquilerCohes", false)) {
                    catsSelected.add(MapasDrawerFragment.POITYPE_ALQUILERCOCHES);
                }
                if (mapTurisme && pref.getBoolean("ConfigMapa_ParqueAtracciones", false)) {
                    catsSelected.add(MapasDrawerFragment.POITYPE_PARQUEATRACCIONES);
                }
                if (mapTurisme && pref.getBoolean("ConfigMapa_EstadoPlayas", false)) {
                    catsSelected.add(MapasDrawerFragment.POITYPE_ESTADOPLAYAS);
                }

                if(AppPreferences.getAppPreferences(getActivity()).getBoolean("is_professioanl_user", false)) {
                    if (pref.getBoolean("CONFIG_MAPA_PESO_MAXIMO", false)) {
                        catsSelected.add(MapasDrawerFragment.POITYPE_PESO_MAXIMO);
                    }
                    if (pref.getBoolean("CONFIG_MAPA_PESO_MAXIMO_EJE", false)) {
                        catsSelected.add(MapasDrawerFragment.POITYPE_PESO_MAXIMO_EJE);
                    }
                    if (pref.getBoolean("CONFIG_MAPA_ALTURA_MAXIMA", false)) {
                        catsSelected.add(MapasDrawerFragment.POITYPE_ALTURA_MAXIMA);
                    }
                    if (pref.getBoolean("CONFIG_MAPA_ANCHURA_MAXIMA", false)) {
                        catsSelected.add(MapasDrawerFragment.POITYPE_ANCHURA_MAXIMA);
                    }
                    if (pref.getBoolean("CONFIG_MAPA_LONGITUD_MAXIMA", false)) {
                        catsSelected.add(MapasDrawerFragment.POITYPE_LONGITUD_MAXIMA);
                    }
                    if (pref.getBoolean("CONFIG_MAPA__MERCANCIAS_PELIGROSAS", false)) {
                        catsSelected.add(MapasDrawerFragment.POITYPE_MERCADERIAS_PELIGROSAS);
                    }
                    if (pref.getBoolean("CONFIG_MAPA_RESTRIC_TEMPO", false)) {
                        catsSelected.add(MapasDrawerFragment.POITYPE_RESTC_TEMPORALES);
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return catsSelected;
    }

    public void cleanCDMRoute(){
        removeMarkerCMD();
        deleteRoute();
        Log.v(TAG, "CDM i route deleted.");
    }

    /**
     * Loaded only once; later calls keep the existing instance. Loading needs an attached
     * activity, which onCreate has.
     */
    private void initSharedPreferences() {
        if (sharedPreferences == null) {
            sharedPreferences = getActivity().getSharedPreferences(getString(R.string.prefsName), Context.MODE_PRIVATE);
        }
    }

    /**
     * Requires mMap to be set; returns the current camera target.
     */
    public LatLng getCenter(){
        return mMap.getCameraPosition().target;
    }

    /**
     * Prefers the last GPS fix, then the last network fix, and otherwise returns a fixed fallback
     * coordinate rather than null.
     */
    public LatLng getMyLocation(){
        LocationManager locationManager = (LocationManager) getActivity().getSystemService(Context.LOCATION_SERVICE);
        Location location = locationManager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
        if(location  != null) {
            LatLng latLng = new LatLng(location.getLatitude(), location.getLongitude());
            return latLng;
        }
        else{
            //provider network
            location = locationManager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
            if(location  != null) {
                LatLng latLng = new LatLng(location.getLatitude(), location.getLongitude());
                return latLng;
            }
        }

        //by default
        return new LatLng(40.422013,-3.678163);//Madrid location
    }

    /**
     * moveCamera jumps without animation, unlike the animateCamera calls used elsewhere.
     */
    public void setCenter(LatLng latLng){
        mMap.moveCamera(CameraUpdateFactory.newLatLng(latLng));
    }

    public void setCenterZoom(LatLng latLng, int zoom){
        mMap.moveCamera(CameraUpdateFactory.newLatLngZoom(latLng, zoom));
    }

    /**
     * Adds the main POI with the icon from getMarkerCDM(true), selects it, opens its info window
     * and shows its buttons. It then adds one marker per companion POI using getMarkerCDM(false).
     * Titles follow the pipe-separated format the click handler parses. The pois list is stored by
     * reference, so removeMarkerCMD clears the caller's list.
     */
    public void addMarkerCDM(Poi principal, List<Poi> pois) {
        cdmMarker = mMap.addMarker(new MarkerOptions()
                .position(new LatLng(principal.getLatitude(), principal.getLongitude()))
                .title(principal.getCategory() + "|" + principal.getTitle().replace("|","~") + "|" + principal.getId() + "|" + principal.getInfo())
                .icon(principal.getMarkerCDM(true)));
        cdmMarker.showInfoWindow();
        showMapButtons(cdmMarker);
        lastMarkerCliked = cdmMarker;

        cdmMiniMarkers = new ArrayList<Marker>();

        for (Poi p : pois) {
            Marker marker = mMap.addMarker(new MarkerOptions()
                            .position(new LatLng(p.getLatitude(), p.getLongitude()))
                            .title(p.getCategory() + "|" + p.getTitle().replace("|","~") + "|" + p.getId()  + "|" + p.getInfo())
                            .icon(p.getMarkerCDM(false))
            );
            cdmMiniMarkers.add(marker);
        }
        cdmMiniPois = pois;
    }

    /**
     * Can be called when nothing is shown, because null markers and null or empty lists are
     * skipped.
     */
    public void removeMarkerCMD() {
        if(cdmMarker != null){
            cdmMarker.remove();
            cdmMarker = null;
        }

        if(cdmMiniMarkers != null && cdmMiniMarkers.size()>0){
            for(Marker m : cdmMiniMarkers){
                m.remove();
            }
            cdmMiniPois.clear();
            cdmMiniMarkers.clear();
        }
    }

    /**
     * When the route has no WKT geometry, an async task computes it and painting happens in
     * onPostExecute; the task is kept so onDetach can cancel it. With geometry already present,
     * the route is painted at once.
     */
    public void createRuta(final Route route){
        if(route.getWKT() == null) {
            Log.i(TAG_ROUTE, "Calculating route wkt...");
            calculateRouteWKTTask = (CalculateRouteWKTTask) new CalculateRouteWKTTask(getActivity()) {
                @Override
                protected void onPostExecute(Route route) {
                    createRoutePois(route);
                }
            }.execute(route);
        }
        else{
            Log.i(TAG_ROUTE, "Repainting route wkt...");
            createRoutePois(route);
        }
    }

    /**
     * Besides removing drawn objects, also forgets the route, so a later deleteRoute call does
     * nothing.
     */
    public void clearRoute(){
        deleteRoute();
        route = null;
    }

    /**
     * Painting order is: old route objects removed, then line and bounds, then start and end
     * markers, then POIs, then the camera. POIs are painted directly when the route carries a
     * non-empty list, fetched by a task when the list is null, and skipped when it is empty or
     * neither POI flag is set.
     */
    private void createRoutePois(Route route){
        if(mMap!=null) {
            try {
                deleteRoute();

                //Pintar la ruta desde el WKT descargado:
                final LatLngBounds bounds = paintRoute(route);
                //Fin pintar ruta

                //Pintar los marcadores de inicio/final:
                paintRouteMarkers(route);
                //Pintar los POI de incidencias y areas servicio:
                Log.i(TAG_ROUTE, "ROUTE isMarkersIncidencias = "+route.isMarkersIncidencias());
                Log.i(TAG_ROUTE, "ROUTE isMarkersServicios = "+route.isMarkersServicios());
                Log.i(TAG_ROUTE, "ROUTE getPois = "+route.getPois());
                if(route.getPois() != null) {
                    Log.i(TAG_ROUTE, "ROUTE getPois size = " + route.getPois().size());
                }
                if ((route.isMarkersIncidencias() || route.isMarkersServicios())) {
                    if(route.getPois() == null){
                        //No tenim getPois, els recalculem
                        Log.i(TAG_ROUTE, "Recalculating POIS...");
                        calculateRouteMarkersTask = (CalculateRouteMarkersTask) new CalculateRouteMarkersTask(getActivity()) {
                            @Override
                            protected void onPostExecute(Route route) {
                                paintRoutePois(route);
                            }
                        }.execute(route);
                    }
                    else if(route.getPois().size()>0){
                        //Ja tenim getPois pintem directament
                        Log.i(TAG_ROUTE, "Repainting POIS...");
                        paintRoutePois(route);
                    }
                    else{
                        Log.i(TAG_ROUTE, "No POIS...");
                    }
                }
                else{
                    Log.i(TAG_ROUTE, "No POIS...");
                }

                // If bounds is null or centring fails, the move is retried from the map-loaded
                // callback; a bounds camera update needs a laid-out map, so this covers a route
                // painted before layout.
                boolean isInit = false;

                //Moure camera a les dades de la ruta:
                if(bounds!=null) {
                    try {
                       isInit =  centerToLatLonBounds(bounds, (int) getResources().getDimension(R.dimen.verticalMarginRouteMap), true);
                    }
                    catch (Exception e){
                        Log.e(TAG_ROUTE, "Move Camera 1");
                    }
                }

                if(!isInit && mMap !=null) {
                    mMap.setOnMapLoadedCallback(new GoogleMap.OnMapLoadedCallback() {
                        @Override
                        public void onMapLoaded() {
                            try {
                                int padding = (int) getResources().getDimension(R.dimen.verticalMarginRouteMap);
                                centerToLatLonBounds(bounds, padding, true);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    });
                }
            } catch (Exception e){
                e.printStackTrace();
            }
        }
    }

    /**
     * Animates to fit the bounds with the given pixel padding. When asked, it also switches
     * tracking off, so location fixes do not pull the camera away. Returns false only when
     * building or starting the update throws.
     */
    private boolean centerToLatLonBounds(LatLngBounds bounds, int padding, boolean deableMode){
        try {
            CameraUpdate cu = CameraUpdateFactory.newLatLngBounds(bounds, padding);
            if (cu != null) {
                mMap.animateCamera(cu);
                if(deableMode) {
                    modeTrackingOFF();
                }
            }
            return true;
        }
        catch (Exception e){
            e.printStackTrace();
            return false;
        }
    }

    /**
     * Each geometry string is "lat,lng"; for example "41.38,2.17" becomes LatLng(41.38, 2.17).
     * Points go into one polyline and into the shared builder, so on multi-line routes each
     * returned bounds covers every line drawn so far. Returns null if parsing or drawing throws,
     * and any points already included stay in the builder.
     */
    private LatLngBounds drawMapPolyLineAndGetBounds(ArrayList<String> geometry, LatLngBounds.Builder builder) {
        try {
            List<LatLng> routeline = new ArrayList<LatLng>();
            for (String coord : geometry) {
                String[] geoTemp = coord.split(",");
                LatLng point = new LatLng(Double.parseDouble(geoTemp[0]), Double.parseDouble(geoTemp[1]));
                routeline.add(point);
                builder.include(point);
            }

            Polyline routePolyLine = mMap.addPolyline(new PolylineOptions().addAll(routeline));
            routePolyLine.setColor(getResources().getColor(R.color.BlueRoute));
            routePolyLine.setZIndex(1);

            routeLine.add(routePolyLine);

            return builder.build();
        } catch (Exception e) {
            Log.e(TAG_ROUTE, "drawMapPolyLineAndGetBounds", e);
        }

        return null;
    }

    /**
     * 0 selects hybrid and 2 normal; 1 and any other value leave the map type as it is.
     */
    public void changeView(int mapa) {
        switch (mapa) {
            case 0:
                mMap.setMapType(GoogleMap.MAP_TYPE_HYBRID);
                break;
            case 1:
                //nulla
                break;
            case 2:
                mMap.setMapType(GoogleMap.MAP_TYPE_NORMAL);
                break;
        }
    }

    /**
     * Sorts each selected type into per-overlay code lists, then calls every toggle, including
     * those with empty lists. Retentions and works feed both the traffic list and the
     * retention/works list. Incidents feed the AOVT and traffic lists, and unmatched types go to
     * traffic. Example: {RETENCIONES, INCIDENCIAS} gives two traffic code strings, one
     * retention/works string, one AOVT string and "U".
     */
    public void categoriesChanged(Set<Integer> types) {
        try {
            hideMapButtons();

            // The caller's set is kept by reference and reapplied on the next setUpMap.
            this.catsSelected = types;

            List<String> poiTrafficCats = new ArrayList<String>();
            List<String> poiAOVTCats = new ArrayList<String>();
            List<String> poiUserIncidenceCats = new ArrayList<String>();
            List<String> poiServicesCats = new ArrayList<String>();
            List<String> poiTurismeCats = new ArrayList<String>();
            List<String> poiRetObrCats = new ArrayList<String>();
            HashMap<String, String> paramsRestrictionsCats = new HashMap<String, String>();

            boolean isNivelesServicio = false;
            boolean enableAemetPlayas = false;
            boolean enablePlayas = false;

            for (int type : types) {
                Log.v("PRINT TYPE", "Tipo = " + type);

                if (type == MapasDrawerFragment.POITYPE_PLAYAS || type == MapasDrawerFragment.POITYPE_ESTADOPLAYAS) {
                    enableAemetPlayas = true;
                    enablePlayas = true;
                } else if (type == MapasDrawerFragment.POITYPE_PIT || type == MapasDrawerFragment.POITYPE_RESTAURANTES ||
                        type == MapasDrawerFragment.POITYPE_HOTELES ||
                        type == MapasDrawerFragment.POITYPE_ESTACIONESESQUI ||
                        type == MapasDrawerFragment.POITYPE_OFICINASTURISMO ||
                        type == MapasDrawerFragment.POITYPE_ALQUILERCOCHES ||
                        type == MapasDrawerFragment.POITYPE_PARQUEATRACCIONES) {
                    poiTurismeCats.add(poiType2String(type));
                } else if (type == MapasDrawerFragment.POITYPE_NIVELESSERVICIO) {
                    isNivelesServicio = true;
                } else if (type == MapasDrawerFragment.POITYPE_PUERTOSMONTANA ||
                        type == MapasDrawerFragment.POITYPE_TALLERESMECANICOS ||
                        type == MapasDrawerFragment.POITYPE_GASOLINERAS ||
                        type == MapasDrawerFragment.POITYPE_AREASSERVICIO ||
                        type == MapasDrawerFragment.POITYPE_TRUCKPARK ||
                        type == MapasDrawerFragment.POITYPE_CAMARASTRANSITO) {
                    poiServicesCats.add(poiType2String(type));
                } else if (type == MapasDrawerFragment.POITYPE_RETENCIONES ||
                        type == MapasDrawerFragment.POITYPE_OBRAS) {
                    poiRetObrCats.add(poiType2String(type));
                    poiTrafficCats.add(poiType2String(type));
                }
                else if (type == MapasDrawerFragment.POITYPE_PESO_MAXIMO ||
                        type == MapasDrawerFragment.POITYPE_PESO_MAXIMO_EJE ||
                        type == MapasDrawerFragment.POITYPE_ALTURA_MAXIMA ||
                        type == MapasDrawerFragment.POITYPE_LONGITUD_MAXIMA ||
                        type == MapasDrawerFragment.POITYPE_ANCHURA_MAXIMA ||
                        type == MapasDrawerFragment.POITYPE_MERCADERIAS_PELIGROSAS ||
                        type == MapasDrawerFragment.POITYPE_RESTC_TEMPORALES) {
                    addRestriccion(paramsRestrictionsCats, type);
                }
                else {
                    if(type == MapasDrawerFragment.POITYPE_INCIDENCIAS){
                        poiAOVTCats.add(poiType2String(type));
                        poiTrafficCats.add(poiType2String(type));
                    }
                    else{
                        poiTrafficCats.add(poiType2String(type));
                    }
                }

                // Checked apart from the chain above, so incidents also reach the user-incidence
                // overlay, which is queried with the single code "U".
                if (MapasDrawerFragment.POITYPE_INCIDENCIAS == type) {
                    poiUserIncidenceCats.add("U");
                }
            }

            togglePoiTypeNivelesServicio(isNivelesServicio);
            togglePoiTraffic(poiTrafficCats);
            togglePoiAOVT(poiAOVTCats);
            togglePoiRetObr(poiRetObrCats);
            togglePoiServices(poiServicesCats);
            // Weather follows its own flag, not the set.
            toggleMeteo(enableMeterologia);
            togglePlayasAEMET(enableAemetPlayas);
            togglePlayas(enablePlayas);
            toggleTurisme(poiTurismeCats);
            toggleIncidencias(poiUserIncidenceCats);
            toggleRestricciones(paramsRestrictionsCats);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Adds restriction filter parameters for one type. Dimension limits take their values from app
     * preference strings, which are empty when unset. Dangerous goods adds a fixed "true".
     * Temporal restrictions add the date and the start and end times held by the drawer.
     */
    private void addRestriccion(Map<String, String> restriccions, int tipus){
        if(tipus == MapasDrawerFragment.POITYPE_PESO_MAXIMO){
            restriccions.put("LWEIGHT", getStringAppPreferences("is_professioanl_user_pes_maxim"));
        }
        else if(tipus == MapasDrawerFragment.POITYPE_PESO_MAXIMO_EJE){
            restriccions.put("LWEIGHTAXL", getStringAppPreferences("is_professioanl_user_pes_maxim_eje"));
        }
        else if(tipus == MapasDrawerFragment.POITYPE_ALTURA_MAXIMA){
            restriccions.put("LHEIGHT", getStringAppPreferences("is_professioanl_user_altura_maxima"));
        }
        else if(tipus == MapasDrawerFragment.POITYPE_LONGITUD_MAXIMA){
            restriccions.put("LLENGTH", getStringAppPreferences("is_professioanl_user_longitud_maxima"));
        }
        else if(tipus == MapasDrawerFragment.POITYPE_ANCHURA_MAXIMA){
            restriccions.put("LWIDTH", getStringAppPreferences("is_professioanl_user_anchura_maxima"));
        }
        else if(tipus == MapasDrawerFragment.POITYPE_MERCADERIAS_PELIGROSAS){
            restriccions.put("RIMP", "true");
        }
        else if(tipus == MapasDrawerFragment.POITYPE_RESTC_TEMPORALES){
            restriccions.put("LDATE", mapaActivity.getMapasDrawerFragment().getDateRestricciones());
            restriccions.put("LTIMESTART", mapaActivity.getMapasDrawerFragment().getHourInitRestricciones());
            restriccions.put("LTIMEEND", mapaActivity.getMapasDrawerFragment().getHourEndRestricciones());
        }
    }

    private String getStringAppPreferences(String constant){
        return AppPreferences.getAppPreferences(getActivity()).getString(constant, "");
    }

    /**
     * Same pattern as the other marker toggles: an overlay is created only for a non-empty list,
     * at the current integer zoom and with the 60-second refresh. An existing overlay just
     * receives the new list, even when it is empty. User incidences start at zoom 6.
     */
    private void toggleIncidencias(List<String> cats) {
        try {
            if (markerOverlayTrafficUserIncidences == null && cats.size() > 0) {
                markerOverlayTrafficUserIncidences = new MarkerUserIncidenceOverlayAsyn(getActivity(), mMap, (int) mMap.getCameraPosition().zoom, cats, 1, REFRESH_TIME_SECONDS);
                markerOverlayTrafficUserIncidences.setMinZoom(6);
            } else if (markerOverlayTrafficUserIncidences != null) {
                markerOverlayTrafficUserIncidences.setPoiCats(cats);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * categoriesChanged passes a freshly built map on every change, so the restriction layer is
     * replaced each time, even when the map is empty. The new layer sits at z-index 0.8, the same
     * as the service-level layer.
     */
    private void toggleRestricciones(Map<String, String> params) {
        try {
            if(params !=null) {
                // The old overlay is removed and dropped before a new one is added, because the
                // tile provider is built from the current params.
                if (restriccionesOverlay != null) {
                    restriccionesOverlay.remove();
                    restriccionesOverlay = null;
                }

                if(restriccionesOverlay ==null) {
                    Log.d(TAG, "Add Poi Type: Niveles Servicio");
                    GeoServerTileProvider provider = GeoServerTileProviderFactory.getGeoServerTileProviderRestriccionsViaries(getActivity(), params);
                    restriccionesOverlay = mMap.addTileOverlay(new TileOverlayOptions().tileProvider(provider));
                    restriccionesOverlay.setZIndex(0.8f);
                }

                restriccionesOverlay.setVisible(true);
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Flips weather and applies it immediately, returning the new state for the caller's UI.
     */
    public boolean toggleMeterologia() {
        enableMeterologia = !enableMeterologia;
        toggleMeteo(enableMeterologia);
        return enableMeterologia;
    }

    public boolean isToggleMeterologia() {
        return enableMeterologia;
    }

    /**
     * A null argument flips the state; otherwise the given value is used.
     */
    public boolean toggleSearch(Boolean toggle) {
        if(toggle==null){
            enableSearch = !enableSearch;
        }
        else{
            enableSearch = toggle.booleanValue();
        }
        // Passing the primitive resolves to the private boolean overload, which only acts when
        // search is turned off, by removing the search marker.
        toggleSearch(enableSearch);
        return enableSearch;
    }

    public boolean isToggleSearch() {
        return enableSearch;
    }

    /**
     * Maps a category id to the comma-separated codes its overlay queries. Ids without a mapping,
     * such as service levels and restriction types, give an empty string.
     */
    private String poiType2String(int type) {
        if (type == MapasDrawerFragment.POITYPE_CAMARASTRANSITO) {
            return "D00CAM";
        } else if (type == MapasDrawerFragment.POITYPE_RETENCIONES) {
            return "9CURET,082A2,D00A2";
        } else if (type == MapasDrawerFragment.POITYPE_OBRAS) {
            return "9CUOBR,082A3,D00A3";
        } else if (type == MapasDrawerFragment.POITYPE_INCIDENCIAS) {
            return "9CUINC,D00A5,9CUACC,082A5";
        } else if (type == MapasDrawerFragment.POITYPE_AREASSERVICIO) {
            return "9CUASE";
        } else if (type == MapasDrawerFragment.POITYPE_GASOLINERAS) {
            return "D00GAS,C001";
        } else if (type == MapasDrawerFragment.POITYPE_TALLERESMECANICOS) {
            return "C028";
        } else if (type == MapasDrawerFragment.POITYPE_PUERTOSMONTANA) {
            return "C017";
        } else if (type == MapasDrawerFragment.POITYPE_TRUCKPARK) {
            return "9CUTRP";
        } else if (type == MapasDrawerFragment.POITYPE_PIT) {
            return "C037";
        } else if (type == MapasDrawerFragment.POITYPE_RESTAURANTES) {
            return "C014";
        } else if (type == MapasDrawerFragment.POITYPE_HOTELES) {
            return "C013";
        } else if (type == MapasDrawerFragment.POITYPE_PLAYAS) {
            return "C022";
        } else if (type == MapasDrawerFragment.POITYPE_ESTADOPLAYAS) {
            return "D00PLA";
        } else if (type == MapasDrawerFragment.POITYPE_ESTACIONESESQUI) {
            return "9CUESQ";
        } else if (type == MapasDrawerFragment.POITYPE_OFICINASTURISMO) {
            return "C029";
        } else if (type == MapasDrawerFragment.POITYPE_ALQUILERCOCHES) {
            return "9CULLO";
        } else if (type == MapasDrawerFragment.POITYPE_PARQUEATRACCIONES) {
            return "C045";
        }
        return "";
    }

    /**
     * Both tile layers are created once and are then only shown or hidden together; service levels
     * at z-index 0.8 draw above HD flow at 0.4.
     */
    private void togglePoiTypeNivelesServicio(boolean toggled) {
        try {
            if (nivelesDeServicioOverlay == null) {
                Log.d(TAG, "Add Poi Type: Niveles Servicio");
                GeoServerTileProvider provider = GeoServerTileProviderFactory.getGeoServerTileProviderNivelesServicio(getActivity());
                nivelesDeServicioOverlay = mMap.addTileOverlay(new TileOverlayOptions().tileProvider(provider));
                nivelesDeServicioOverlay.setZIndex(0.8f);
            }

            if (hdFlowOverlay == null) {
                Log.d(TAG, "Add Poi Type: HD Flow");
                GeoServerTileProvider provider = GeoServerTileProviderFactory.getGeoServerTileProviderHDFlow(getActivity());
                hdFlowOverlay = mMap.addTileOverlay(new TileOverlayOptions().tileProvider(provider));
                hdFlowOverlay.setZIndex(0.4f);
            }

            nivelesDeServicioOverlay.setVisible(toggled);
            hdFlowOverlay.setVisible(toggled);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void togglePoiTraffic(List<String> cats) {
        try {
            if (markerOverlayTraffic == null && cats.size() > 0) {
                markerOverlayTraffic = new MarkerOverlayAsyn(getActivity(), mMap, (int) mMap.getCameraPosition().zoom, cats, 1, REFRESH_TIME_SECONDS);
                markerOverlayTraffic.setMinZoom(6);
            } else if (markerOverlayTraffic != null) {
                markerOverlayTraffic.setPoiCats(cats);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * AOVT markers appear from zoom 11, later than the general traffic layer, which starts at 6.
     */
    private void togglePoiAOVT(List<String> cats) {
        try {
            if (markerOverlayAOVT == null && cats.size() > 0) {
                markerOverlayAOVT = new MarkerOverlayAsyn(getActivity(), mMap, (int) mMap.getCameraPosition().zoom, cats, 2, REFRESH_TIME_SECONDS);
                markerOverlayAOVT.setMinZoom(11);
            } else if (markerOverlayAOVT != null) {
                markerOverlayAOVT.setPoiCats(cats);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void togglePoiRetObr(List<String> cats) {
        try {
            if (markerOverlayRetObr == null && cats.size() > 0) {
                markerOverlayRetObr = new MarkerOverlayAsyn(getActivity(), mMap, (int) mMap.getCameraPosition().zoom, cats, 2, REFRESH_TIME_SECONDS);
                markerOverlayRetObr.setMinZoom(6);
            } else if (markerOverlayRetObr != null) {
                markerOverlayRetObr.setPoiCats(cats);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void togglePoiServices(List<String> cats) {
        try {
            if (markerOverlayServices == null && cats.size() > 0) {
                markerOverlayServices = new MarkerOverlayAsyn(getActivity(), mMap, (int) mMap.getCameraPosition().zoom, cats, 0, REFRESH_TIME_SECONDS);
                markerOverlayServices.setMinZoom(7);
            } else if (markerOverlayServices != null) {
                markerOverlayServices.setPoiCats(cats);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Turning weather off passes an empty list to an existing overlay; turning it on when none
     * exists creates one, and no minimum zoom is set here.
     */
    private void toggleMeteo(boolean toggled) {
        try {
            List<String> cats = new ArrayList<String>();
            if (toggled) {
                cats.add("METEO");
            }
            if (markerOverlayMeteo == null && cats.size() > 0) {
                markerOverlayMeteo = new MarkerOverlayAsyn(getActivity(), mMap, (int) mMap.getCameraPosition().zoom, cats, 0, REFRESH_TIME_SECONDS);
            } else if (markerOverlayMeteo != null) {
                markerOverlayMeteo.setPoiCats(cats);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void toggleSearch(boolean toggled) {
        try {
            if (!toggled) {
                if (markerSearch != null) {
                    markerSearch.remove();
                    markerSearch = null;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * categoriesChanged gives both beach toggles the same flag, so either beach category enables
     * both layers; the AEMET layer starts at zoom 7 and the plain beach layer at 10.
     */
    private void togglePlayasAEMET(boolean toggled) {
        try {
            List<String> cats = new ArrayList<String>();
            if (toggled) {
                cats.add("D00PLA");
            }
            if (markerOverlayPlayasAEMET == null && cats.size() > 0) {
                markerOverlayPlayasAEMET = new MarkerOverlayAsyn(getActivity(), mMap, (int) mMap.getCameraPosition().zoom, cats, 0, REFRESH_TIME_SECONDS);
                markerOverlayPlayasAEMET.setMinZoom(7);
            } else if (markerOverlayPlayasAEMET != null) {
                markerOverlayPlayasAEMET.setPoiCats(cats);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void togglePlayas(boolean toggled) {
        try {
            List<String> cats = new ArrayList<String>();
            if (toggled) {
                cats.add("C022");
            }
            if (markerOverlayPlayas == null && cats.size() > 0) {
                markerOverlayPlayas = new MarkerOverlayAsyn(getActivity(), mMap, (int) mMap.getCameraPosition().zoom, cats, 0, REFRESH_TIME_SECONDS);
                markerOverlayPlayas.setMinZoom(10);
            } else if (markerOverlayPlayas != null) {
                markerOverlayPlayas.setPoiCats(cats);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void toggleTurisme(List<String> cats) {
        try {
            if (markerOverlayTurisme == null && cats.size() > 0) {
                markerOverlayTurisme = new MarkerOverlayAsyn(getActivity(), mMap, (int) mMap.getCameraPosition().zoom, cats, 0, REFRESH_TIME_SECONDS);
                markerOverlayTurisme.setMinZoom(7);
            } else if (markerOverlayTurisme != null) {
                markerOverlayTurisme.setPoiCats(cats);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Does nothing while route is null, which is why clearRoute calls it before nulling route.
     * Each drawn object is removed from the map before its list is cleared.
     */
    private void deleteRoute(){
        try {
            if (route != null) {
                for (Polyline polyline : routeLine) {
                    polyline.remove();
                }
                routeLine.clear();
                for (Marker marker : routeMarkers) {
                    marker.remove();
                }
                routeMarkers.clear();
                for (Marker marker : routePoisMarkers) {
                    marker.remove();
                }
                routePoisMarkers.clear();
            }
        }
        catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Records the route even when it cannot be drawn, so deleteRoute can later clear whatever was
     * added. A LineString becomes one polyline. A MultiLineString becomes one polyline per part,
     * all sharing one bounds builder, so the last returned bounds span every part. Returns null
     * when there is no geometry.
     */
    private LatLngBounds paintRoute(Route route){
        this.route = route;

        LatLngBounds bounds = null;
        if (route != null && route.getWKT() != null) {
            BaseGeometry baseWKT = route.getWKT().getGeometry();
            if (baseWKT != null) {
                if (baseWKT.isLineString()) {
                    LineString lineWKT = (LineString) baseWKT;

                    LatLngBounds.Builder builder = new LatLngBounds.Builder();
                    ArrayList<String> listPoints = lineWKT.getLocations();
                    bounds = drawMapPolyLineAndGetBounds(listPoints, builder);
                } else if (baseWKT.isMultiLineString()) {
                    MultiLineString multLineWKT = (MultiLineString) baseWKT;
                    ArrayList<LineString> listlinesWKT = multLineWKT.getLineStrings();
                    LatLngBounds.Builder builder = new LatLngBounds.Builder();
                    for (LineString lineStringWKT : listlinesWKT) {
                        ArrayList<String> listPoints = lineStringWKT.getLocations();
                        bounds = drawMapPolyLineAndGetBounds(listPoints, builder);
                    }
                }

            }
            else{
                Log.e(TAG, "showRouteNotFound");
            }

        }
        else{
            Log.e(TAG, "showRouteNotFound");
        }

        return bounds;
    }

    /**
     * Origin and destination markers are added first. A waypoint adds a third marker and switches
     * the destination to its alternative icon. If a later add fails, the earlier markers stay in
     * routeMarkers for deleteRoute.
     */
    private void paintRouteMarkers(Route route){
        try {
            //Pintar markers origen / desti
            Marker markerOrigen = mMap.addMarker(new MarkerOptions()
                    .position(route.getOrigenLatLng())
                    .title(route.getOrigenName())
                    .icon(BitmapDescriptorFactory.fromResource(R.drawable.marker_origen)));
            routeMarkers.add(markerOrigen);

            Marker markerDesti = mMap.addMarker(new MarkerOptions()
                    .position(route.getDestiLatLng())
                    .title(route.getDestiName())
                    .icon(BitmapDescriptorFactory.fromResource(R.drawable.marker_desti)));
            routeMarkers.add(markerDesti);

            if (route.isPuntPas()) {
                Marker markerPuntPas = mMap.addMarker(new MarkerOptions()
                        .position(route.getPuntPasLatLng())
                        .title(route.getPuntPasName())
                        .icon(BitmapDescriptorFactory.fromResource(R.drawable.marker_puntdepas)));

                routeMarkers.add(markerPuntPas);
                //Canviar l'icona de desti:
                markerDesti.setIcon(BitmapDescriptorFactory.fromResource(R.drawable.marker_desti_c));

            }
        }
        catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Route POIs use the same pipe-separated title format as other POI markers, so the click
     * handler and showMapButtons treat them alike. A failure stops the loop but keeps the markers
     * already added.
     */
    private void paintRoutePois(Route route){
        try {
            for (Poi pio : route.getPois()) {
                Marker marker = null;
                marker = mMap.addMarker(new MarkerOptions()
                        .position(new LatLng(pio.getLatitude(), pio.getLongitude()))
                        .title(pio.getCategory() + "|" + pio.getTitle().replace("|","~") + "|" + pio.getId() + "|" + pio.getInfo())
                        .icon(pio.getMarker()));

                routePoisMarkers.add(marker);
            }
        }
        catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Stores the ready map and runs setUpMap, which applies the listeners and categories.
     */
    @Override
    public void onMapReady(GoogleMap googleMap) {
        mMap = googleMap;
        if (mMap != null) {
            setUpMap();
        }
    }

    /**
     * Replaces any previous search marker and turns tracking off so location fixes do not move the
     * camera. It then zooms to the address and adds a marker titled "NAV|" plus the joined
     * address, which showMapButtons maps to navigation and Street View.
     */
    public void onSelectedAddress(Address address) {
        try {
            if (markerSearch != null) {
                markerSearch.remove();
                markerSearch = null;
            }

            modeTrackingOFF();

            LatLng newLatLng = new LatLng(address.getLatitude(), address.getLongitude());
            mMap.animateCamera(CameraUpdateFactory.newLatLngZoom(newLatLng, getResources().getInteger(R.integer.INITIAL_ZOOM)));


            markerSearch = mMap.addMarker(new MarkerOptions()
                    .flat(true)
                    .anchor(0.5f, 0.5f)
                    .title("NAV|" + getAddressName(address))
                    .position(newLatLng));
            markerSearch.showInfoWindow();
            showMapButtons(markerSearch);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Turns tracking off and applies it, which removes the follow listener and shows the off icon.
     */
    private void modeTrackingOFF() {
        enableTraking = false;
        modeTracking();
    }

    public static String getAddressName(Address address){
        String res = "";
        if(address!= null) {
            for (int i = 0; i <= address.getMaxAddressLineIndex(); i++) {
                res += address.getAddressLine(i) + (address.getMaxAddressLineIndex() != i ? ", " : "");
            }
        }
        return res;
    }

    /**
     * Recreates the cache if it is null before storing; an existing entry for the same id is
     * overwritten.
     */
    public static void setAreaServei(String id, AreaServei area){
        try {
            if(areaServeis == null){
                areaServeis = new HashMap<>();
            }
            areaServeis.put(id, area);
        } catch (Exception  e){
            e.printStackTrace();
        }
    }

    public static void clearAreaServei(){
        try {
            areaServeis = new HashMap<>();
        } catch (Exception  e){
            e.printStackTrace();
        }
    }

    /**
     * Returns null for unknown ids and on failure; a null id finds nothing unless an entry was
     * stored under null.
     */
    public static AreaServei getAreaServei(String id){
        try {
            if(areaServeis == null){
                areaServeis = new HashMap<>();
            }

            if(areaServeis.containsKey(id)){
                return areaServeis.get(id);
            }

        } catch (Exception e){
            e.printStackTrace();
        }
        return null;
    }
}
