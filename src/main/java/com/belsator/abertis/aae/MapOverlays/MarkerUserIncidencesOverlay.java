/*
 * Holds one tile overlay on a GoogleMap, drawn by a TileMarkerUserIncidencesProvider at a fixed
 * z-index, and rebuilds it only on request, with no timer. changeProvaider removes the current
 * overlay and adds a new one for the given zoom when the category list is non-empty. It then
 * stores the zoom and writes it to shared preferences under "currentMapZoom", as the constructor
 * does with the initial zoom. setPoiCats swaps the list and goes through the same path. The
 * constructor runs initSharedPreferences before any write that depends on it.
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

public class MarkerUserIncidencesOverlay {
	private Context self;
	private GoogleMap map;
	private List<String> poiCats;
	private int zoomActual;
	private boolean getPoiCats;
	private TileMarkerUserIncidencesProvider tileProvaider;
	private TileOverlay tileOverlay;
	private float zIndex;

    private SharedPreferences sharedPreferences;
	
	private final static String TAG = "MarkerOverlay";

	public MarkerUserIncidencesOverlay(final Context self, final GoogleMap map, int zoom, List<String> poicats, final boolean getPoiCats, final float zIndex){
		this.self = self;
		this.map = map;
		this.zoomActual = zoom;
		this.poiCats = poicats;
		this.getPoiCats = getPoiCats;
		this.zIndex = zIndex;
		// The provider keeps its own copy of the list; a null poicats throws here.
		tileProvaider = new TileMarkerUserIncidencesProvider(self, map, zoom, new ArrayList<>(this.poiCats), getPoiCats);
		tileOverlay = map.addTileOverlay(new TileOverlayOptions().tileProvider(tileProvaider));
		// Every overlay this class adds gets the same zIndex, so its stacking against other
		// overlays stays fixed across rebuilds.
		tileOverlay.setZIndex(zIndex);

        initSharedPreferences();
        // commit writes synchronously, and its boolean result is ignored.
        sharedPreferences.edit().putInt("currentMapZoom", zoom).commit();

	}

	public boolean zoomChanged(int zoom) {
		return zoomActual != zoom;
	}

	public void changeProvaider(final int zoom) {
		Log.d(TAG, "Clean and delete overlay");
        Log.d(TAG, "POI CATS = " + poiCats);

		removeOverlay();

		if(poiCats != null && poiCats.size() > 0){
			Log.i(TAG, "New overlay. zoom = " + zoom);
			tileProvaider = new TileMarkerUserIncidencesProvider(self, map, zoom, new ArrayList<>(poiCats), getPoiCats);
			tileOverlay = map.addTileOverlay(new TileOverlayOptions().tileProvider(tileProvaider));
			tileOverlay.setZIndex(zIndex);
		}else {
			Log.i(TAG, "No overlay. zoom = " + zoom);
		}

		// Updated even when no overlay is added, so zoomChanged compares against the last
		// requested zoom.
		this.zoomActual = zoom;

        // Depends on sharedPreferences having been set in the constructor; nothing resets it.
        sharedPreferences.edit().putInt("currentMapZoom", zoomActual).commit();

	}

	public void setPoiCats(List<String> pois) {
		Log.d(TAG, "pois = " + pois);
		this.poiCats = pois;
		removeOverlay();
		// With a null or empty list the overlay is only removed, and the stored zoom is left as it
		// was.
		if(this.poiCats != null && this.poiCats.size() > 0){
			changeProvaider(zoomActual);
        }
	}
	
	public void removeOverlay(){
		// Both references must be set; only markers and the overlay are cleared, and no background
		// tasks are cancelled.
		if (tileProvaider != null && tileOverlay != null) {
            tileProvaider.removeMarkers();
            tileOverlay.remove();
            tileProvaider = null;
        	tileOverlay = null;
        }
	}

    private void initSharedPreferences(){
        // Created once and reused; the file name comes from a string resource.
        if(sharedPreferences == null) {
            sharedPreferences = self.getSharedPreferences(self.getString(R.string.prefsMap), Context.MODE_PRIVATE);
        }
    }
}
