/*
 * Keeps one tile overlay of POI markers on a GoogleMap at a fixed z-index, built from a
 * TileMarkerProvider for a zoom level and a category list. A change of zoom or categories removes
 * the old overlay together with its markers and, while categories remain, adds a fresh one. Each
 * recorded zoom is also written to shared preferences as currentMapZoom. zoomChanged lets a caller
 * compare a new zoom with the stored one before rebuilding.
 */
package com.belsator.abertis.aae.MapOverlays;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.TileOverlay;
import com.google.android.gms.maps.model.TileOverlayOptions;
import com.belsator.abertis.aae.R;

import java.util.ArrayList;
import java.util.List;

@SuppressWarnings("deprecation")
public class MarkerOverlay {
    private static final String TAG = "MarkerOverlay";
    private SharedPreferences sharedPreferences;

    private GoogleMap map;
    private Context self;
    private int zoomActual;
    private boolean getPoiCats;
    private TileOverlay tileOverlay;
    private float zIndex;

    private TileMarkerProvider tileProvaider;
    private List<String> poiCats;

    /**
     * @param context      <pre>Context</pre>
     * @param map          <pre>GoogleMap</pre>
     * @param zoomActual   <pre>int</pre>
     * @param poiCats      <pre>List<String></pre>
     * @param getPoiCats   <pre>boolean</pre>
     * @param zIndex       <pre>float</pre>
     */
    public MarkerOverlay(Context context, GoogleMap map, int zoomActual, List<String> poiCats, boolean getPoiCats, float zIndex) {

        this.self = context;
        this.map = map;
        this.zoomActual = zoomActual;

        this.poiCats = poiCats;
        this.getPoiCats = getPoiCats;
        this.zIndex = zIndex;

        // The provider gets its own copy of the categories, so a null list throws here and later
        // edits to poiCats do not reach it.
        this.tileProvaider = new TileMarkerProvider(self, this.map, this.zoomActual, new ArrayList<>(this.poiCats), this.getPoiCats);

        this.tileOverlay = this.map.addTileOverlay(new TileOverlayOptions().tileProvider(tileProvaider));
        this.tileOverlay.setZIndex( this.zIndex );

        initSharedPreferences();
        // commit writes synchronously, so the starting zoom is recorded before any change happens.
        sharedPreferences.edit().putInt("currentMapZoom", zoomActual).commit();
    }

    public boolean zoomChanged(int zoom) {
        return zoomActual != zoom;
    }

    public void changeProvaider(int actualZoom) {
        Log.d(TAG, "Clean and delete overlay");
        Log.d(TAG, "POI CATS = " + poiCats);

        // The old overlay always goes; a new one appears only for a non-empty category list, while
        // the zoom is recorded either way.
        removeOverlay();

        if (poiCats != null && poiCats.size() > 0) {
            Log.i(TAG, "New overlay. zoom = " + actualZoom);

            this.tileProvaider = new TileMarkerProvider(self, map, actualZoom, new ArrayList<>(poiCats), getPoiCats);
            this.tileOverlay = this.map.addTileOverlay(new TileOverlayOptions().tileProvider(tileProvaider));
            this.tileOverlay.setZIndex( this.zIndex );
        } else {
            Log.i(TAG, "No overlay. zoom = " + actualZoom);
        }

        this.zoomActual = actualZoom;
        // sharedPreferences was opened by the constructor, so it is already set here.
        sharedPreferences.edit().putInt("currentMapZoom", this.zoomActual).commit();
    }

    public void setPoiCats(List<String> poiCats) {
        Log.d(TAG, "pois = " + poiCats);
        // Stores the caller's list itself, not a copy; each rebuild copies it.
        this.poiCats = poiCats;

        removeOverlay();

        // A null or empty list leaves the map with no overlay; otherwise changeProvaider rebuilds
        // at the current zoom, and its own removeOverlay call then does nothing.
        if (poiCats != null && poiCats.size() > 0) {
            changeProvaider(this.zoomActual);
        }
    }

    public void removeOverlay() {
        // Markers are cleared before the tile overlay is removed, and nulling both turns repeated
        // calls into no-ops.
        if (tileProvaider != null && tileOverlay != null) {
            tileProvaider.removeMarkers();
            tileOverlay.remove();

            tileProvaider = null;
            tileOverlay = null;
        }
    }

    private void initSharedPreferences() {
        if (sharedPreferences == null) {
            sharedPreferences = self.getSharedPreferences(self.getString(R.string.prefsMap), Context.MODE_PRIVATE);
        }
    }

}
