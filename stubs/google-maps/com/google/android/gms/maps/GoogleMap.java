// Stand-in for Google Maps' GoogleMap (com.google.android.gms.maps). It stands for the renderer
// and Google's service, so it draws nothing: it keeps what the app adds (markers, polylines,
// polygons, tile overlays) and calls back what a map calls back, on the main looper; tile
// providers are asked for the visible tiles on a background thread.
package com.google.android.gms.maps;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.View;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.Polygon;
import com.google.android.gms.maps.model.PolygonOptions;
import com.google.android.gms.maps.model.Polyline;
import com.google.android.gms.maps.model.PolylineOptions;
import com.google.android.gms.maps.model.TileOverlay;
import com.google.android.gms.maps.model.TileOverlayOptions;

import java.util.Collections;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class GoogleMap {
    public static final int MAP_TYPE_NORMAL = 1;
    public static final int MAP_TYPE_HYBRID = 4;

    private static final String TAG = "GoogleMap";
    private static final float MIN_ZOOM = 2;
    private static final float MAX_ZOOM = 21;
    private static final ExecutorService TILE_THREAD = Executors.newSingleThreadExecutor(r -> {
        Thread thread = new Thread(r, "map-tiles");
        thread.setDaemon(true);
        return thread;
    });

    public interface OnCameraChangeListener {
        void onCameraChange(CameraPosition position);
    }

    public interface OnMarkerClickListener {
        boolean onMarkerClick(Marker marker);
    }

    public interface OnMapClickListener {
        void onMapClick(LatLng point);
    }

    public interface OnMapLongClickListener {
        void onMapLongClick(LatLng point);
    }

    public interface OnInfoWindowClickListener {
        void onInfoWindowClick(Marker marker);
    }

    public interface OnMapLoadedCallback {
        void onMapLoaded();
    }

    public interface OnMyLocationChangeListener {
        void onMyLocationChange(Location location);
    }

    public interface OnMyLocationButtonClickListener {
        boolean onMyLocationButtonClick();
    }

    public interface InfoWindowAdapter {
        View getInfoWindow(Marker marker);

        View getInfoContents(Marker marker);
    }

    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final Context context;
    private final UiSettings uiSettings = new UiSettings();
    private final List<Marker> markers = new CopyOnWriteArrayList<>();
    private final List<Polyline> polylines = new CopyOnWriteArrayList<>();
    private final List<Polygon> polygons = new CopyOnWriteArrayList<>();
    private final List<TileOverlay> tileOverlays = new CopyOnWriteArrayList<>();
    private View view;
    private CameraPosition camera = new CameraPosition(new LatLng(0, 0), MIN_ZOOM);
    private int mapType = MAP_TYPE_NORMAL;
    private boolean myLocationEnabled;
    private boolean loadPosted;
    private boolean loaded;
    private int markerCount;
    private Marker infoWindowMarker;
    private View infoWindowView;

    private OnCameraChangeListener cameraChangeListener;
    private OnMarkerClickListener markerClickListener;
    private OnMapClickListener mapClickListener;
    private OnMapLongClickListener mapLongClickListener;
    private OnInfoWindowClickListener infoWindowClickListener;
    private OnMapLoadedCallback mapLoadedCallback;
    private OnMyLocationChangeListener myLocationChangeListener;
    private OnMyLocationButtonClickListener myLocationButtonClickListener;
    private InfoWindowAdapter infoWindowAdapter;

    GoogleMap(Context context) {
        this.context = context;
    }

    /** The fragment's view, whose size is the map's. */
    void setView(View view) {
        this.view = view;
    }

    /** getMapAsync: the map is ready on the main looper, then loaded once. */
    void deliver(final OnMapReadyCallback callback) {
        mainHandler.post(() -> {
            callback.onMapReady(this);
            if (!loadPosted) {
                loadPosted = true;
                mainHandler.post(() -> {
                    loaded = true;
                    OnMapLoadedCallback loadedCallback = mapLoadedCallback;
                    mapLoadedCallback = null;
                    if (loadedCallback != null) {
                        loadedCallback.onMapLoaded();
                    }
                });
            }
        });
    }

    public CameraPosition getCameraPosition() {
        return camera;
    }

    public void moveCamera(CameraUpdate update) {
        camera = apply(update);
        final CameraPosition position = camera;
        mainHandler.post(() -> {
            if (cameraChangeListener != null) {
                cameraChangeListener.onCameraChange(position);
            }
        });
        for (TileOverlay overlay : tileOverlays) {
            requestTiles(overlay);
        }
    }

    /** No animation is drawn: the camera moves at once, then the callbacks come. */
    public void animateCamera(CameraUpdate update) {
        moveCamera(update);
    }

    public Projection getProjection() {
        return new Projection(camera, width(), height(), density());
    }

    public UiSettings getUiSettings() {
        return uiSettings;
    }

    public int getMapType() {
        return mapType;
    }

    public void setMapType(int type) {
        mapType = type;
    }

    /**
     * Nothing is checked here; Google Maps throws SecurityException when the layer is enabled
     * without a location permission.
     */
    public void setMyLocationEnabled(boolean enabled) {
        myLocationEnabled = enabled;
    }

    /** The last known location (GPS, then network) while my-location is enabled, else null. */
    @Deprecated
    public Location getMyLocation() {
        if (!myLocationEnabled || context == null) {
            return null;
        }
        try {
            LocationManager manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
            Location location = manager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
            return location != null ? location : manager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
        } catch (SecurityException e) {
            return null;
        }
    }

    public Marker addMarker(MarkerOptions options) {
        Marker marker = new Marker(this, "m" + markerCount++, options);
        markers.add(marker);
        return marker;
    }

    public Polyline addPolyline(PolylineOptions options) {
        Polyline polyline = new Polyline(this, options);
        polylines.add(polyline);
        return polyline;
    }

    public Polygon addPolygon(PolygonOptions options) {
        Polygon polygon = new Polygon(this, options);
        polygons.add(polygon);
        return polygon;
    }

    public TileOverlay addTileOverlay(TileOverlayOptions options) {
        TileOverlay overlay = new TileOverlay(this, options);
        tileOverlays.add(overlay);
        requestTiles(overlay);
        return overlay;
    }

    public void setInfoWindowAdapter(InfoWindowAdapter adapter) {
        infoWindowAdapter = adapter;
    }

    @Deprecated
    public void setOnCameraChangeListener(OnCameraChangeListener listener) {
        cameraChangeListener = listener;
    }

    public void setOnMarkerClickListener(OnMarkerClickListener listener) {
        markerClickListener = listener;
    }

    public void setOnMapClickListener(OnMapClickListener listener) {
        mapClickListener = listener;
    }

    public void setOnMapLongClickListener(OnMapLongClickListener listener) {
        mapLongClickListener = listener;
    }

    public void setOnInfoWindowClickListener(OnInfoWindowClickListener listener) {
        infoWindowClickListener = listener;
    }

    public void setOnMyLocationButtonClickListener(OnMyLocationButtonClickListener listener) {
        myLocationButtonClickListener = listener;
    }

    /** Called once when the map has loaded; at once (posted) if it already has. */
    public void setOnMapLoadedCallback(OnMapLoadedCallback callback) {
        if (loaded && callback != null) {
            mainHandler.post(callback::onMapLoaded);
        } else {
            mapLoadedCallback = callback;
        }
    }

    /** The listener is told the last known location (if any) as the map's first fix. */
    @Deprecated
    public void setOnMyLocationChangeListener(final OnMyLocationChangeListener listener) {
        myLocationChangeListener = listener;
        if (listener != null) {
            // This one posted fix is all the listener gets; no later updates follow, whereas
            // Google Maps keeps reporting each new location while the layer is on.
            mainHandler.post(() -> {
                Location location = getMyLocation();
                if (location != null && myLocationChangeListener == listener) {
                    listener.onMyLocationChange(location);
                }
            });
        }
    }

    // The user's taps, which a real renderer reports: a test calls these to act as the user.

    /** A tap on a marker: its click listener, else (or when it returns false) info window and centre. */
    public void click(Marker marker) {
        if (markerClickListener == null || !markerClickListener.onMarkerClick(marker)) {
            marker.showInfoWindow();
            animateCamera(CameraUpdateFactory.newLatLng(marker.getPosition()));
        }
    }

    /** A tap on the map away from markers: closes the info window, then the map click listener. */
    public void click(LatLng point) {
        if (infoWindowMarker != null) {
            infoWindowMarker.hideInfoWindow();
        }
        if (mapClickListener != null) {
            mapClickListener.onMapClick(point);
        }
    }

    public void longClick(LatLng point) {
        if (mapLongClickListener != null) {
            mapLongClickListener.onMapLongClick(point);
        }
    }

    /** A tap on the my-location button: its listener, else (or when it returns false) centre on me. */
    public void clickMyLocationButton() {
        if (myLocationButtonClickListener == null || !myLocationButtonClickListener.onMyLocationButtonClick()) {
            Location location = getMyLocation();
            if (location != null) {
                animateCamera(CameraUpdateFactory.newLatLng(new LatLng(location.getLatitude(), location.getLongitude())));
            }
        }
    }

    // What the renderer would draw.

    public List<Marker> getMarkers() {
        return Collections.unmodifiableList(markers);
    }

    public List<Polyline> getPolylines() {
        return Collections.unmodifiableList(polylines);
    }

    public List<Polygon> getPolygons() {
        return Collections.unmodifiableList(polygons);
    }

    public List<TileOverlay> getTileOverlays() {
        return Collections.unmodifiableList(tileOverlays);
    }

    /** The view of the shown info window (null when none, or when the adapter gave none). */
    public View getInfoWindow() {
        return infoWindowView;
    }

    // Called by the model objects (the real library does this through its internal delegates).

    /** Shows (asking the InfoWindowAdapter for the view) or hides the marker's info window. */
    public void setInfoWindow(Marker marker, boolean shown) {
        if (!shown || !markers.contains(marker)) {
            if (infoWindowMarker == marker) {
                infoWindowMarker = null;
                infoWindowView = null;
            }
            return;
        }
        if (infoWindowMarker != marker) {
            // Only one info window is open at a time.
            infoWindowMarker = null;
            infoWindowView = null;
        }
        // With no adapter, or when both adapter calls give null, the view stays null; Google Maps
        // would then draw its default window with the marker's title and snippet.
        View window = null;
        if (infoWindowAdapter != null) {
            window = infoWindowAdapter.getInfoWindow(marker);
            if (window == null) {
                window = infoWindowAdapter.getInfoContents(marker);
            }
        }
        infoWindowMarker = marker;
        infoWindowView = window;
    }

    public boolean isInfoWindowShown(Marker marker) {
        return infoWindowMarker == marker;
    }

    public void remove(Object item) {
        if (item == infoWindowMarker) {
            setInfoWindow(infoWindowMarker, false);
        }
        markers.remove(item);
        polylines.remove(item);
        polygons.remove(item);
        tileOverlays.remove(item);
    }

    /** Asks the overlay's provider, on the tile thread, for the tiles covering the view. */
    public void requestTiles(final TileOverlay overlay) {
        if (!overlay.isVisible() || !tileOverlays.contains(overlay)) {
            return;
        }
        int zoom = (int) camera.zoom;
        int count = 1 << zoom;
        double scale = Projection.worldSize(camera.zoom, density()) / count;
        double centerX = Projection.x(camera.target.longitude) * count;
        double centerY = Projection.y(camera.target.latitude) * count;
        final int x0 = (int) Math.floor(centerX - width() / 2.0 / scale);
        final int x1 = Math.min((int) Math.floor(centerX + width() / 2.0 / scale), x0 + count - 1);
        final int y0 = Math.max(0, (int) Math.floor(centerY - height() / 2.0 / scale));
        final int y1 = Math.min(count - 1, (int) Math.floor(centerY + height() / 2.0 / scale));
        TILE_THREAD.execute(() -> {
            for (int x = x0; x <= x1; x++) {
                for (int y = y0; y <= y1; y++) {
                    if (!overlay.isVisible() || !tileOverlays.contains(overlay)) {
                        return;
                    }
                    try {
                        // The tile the provider returns is thrown away and nothing is drawn, so
                        // only the calls themselves reach the provider.
                        overlay.getTileProvider().getTile(((x % count) + count) % count, y, zoom);
                    } catch (RuntimeException e) {
                        Log.w(TAG, "getTile " + x + "," + y + "," + zoom, e);
                    }
                }
            }
        });
    }

    private CameraPosition apply(CameraUpdate update) {
        LatLng target = update.target != null ? update.target : camera.target;
        float zoom = update.zoom != null ? update.zoom : camera.zoom;
        if (update.bounds != null) {
            // The bounds' Mercator centre, at the greatest zoom that fits them inside the padding.
            LatLngBounds bounds = update.bounds;
            double spanX = Projection.x(bounds.northeast.longitude) - Projection.x(bounds.southwest.longitude);
            double spanY = Projection.y(bounds.southwest.latitude) - Projection.y(bounds.northeast.latitude);
            double fitX = Math.max(1, width() - 2 * update.padding) / Projection.worldSize(0, density()) / (spanX < 0 ? spanX + 1 : spanX);
            double fitY = Math.max(1, height() - 2 * update.padding) / Projection.worldSize(0, density()) / spanY;
            zoom = (float) (Math.log(Math.min(fitX, fitY)) / Math.log(2));
            target = new LatLng(Projection.latitude((Projection.y(bounds.southwest.latitude) + Projection.y(bounds.northeast.latitude)) / 2),
                    bounds.getCenter().longitude);
        }
        return new CameraPosition(target, Math.max(MIN_ZOOM, Math.min(MAX_ZOOM, zoom)));
    }

    private int width() {
        // Until the view is laid out, a fixed 1080x1920 is used, so newLatLngBounds works here at
        // any time; Google Maps throws IllegalStateException for it before layout.
        return view != null && view.getWidth() > 0 && view.getHeight() > 0 ? view.getWidth() : 1080;
    }

    private int height() {
        return view != null && view.getWidth() > 0 && view.getHeight() > 0 ? view.getHeight() : 1920;
    }

    private float density() {
        return context != null ? context.getResources().getDisplayMetrics().density : 1f;
    }
}
