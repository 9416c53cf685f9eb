/*
 * Runs the same timed rebuild of a single tile overlay, fed here by a
 * TileMarkerUserIncidencesAsynProvider for the current zoom and a copy of the category list. The
 * constructor adds the first overlay without scheduling. changeProvaider and setPoiCats lead into
 * update, which drops the current provider and overlay and adds new ones when categories exist and
 * the zoom is above the optional minimum. update then posts itself again after refreshTime seconds
 * on a Handler bound to the calling thread's Looper. removeOverlay cancels that pending post, so
 * it also ends the cycle.
 */
package com.belsator.abertis.aae.MapOverlays;

import android.content.Context;
import android.os.Handler;
import android.util.Log;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.TileOverlay;
import com.google.android.gms.maps.model.TileOverlayOptions;

import java.util.ArrayList;
import java.util.List;

public class MarkerUserIncidenceOverlayAsyn {
	
	/**
	 * This tag string is the same one MarkerOverlayAsyn uses, so log lines from both classes look
	 * alike.
	 */
	private static final String TAG = "MarkerOverlayAsyn";
	
	private Context self;
	private GoogleMap map;
	private List<String> poiCats;
	private int zoomActual;
	private int getPoiCats;
	private TileMarkerUserIncidencesAsynProvider tileProvaider;
	private TileOverlay tileOverlay;
	
	private Handler mHandler;
    private Runnable mRunnableHandler;
    
    /**
     * -1 disables the minimum; isMinZoom then always returns false.
     */
    private int MIN_ZOOM = -1;

    /**
     * Seconds between rebuilds, multiplied by 1000 when posted.
     */
    public final int refreshTime;

	public MarkerUserIncidenceOverlayAsyn(final Context self, final GoogleMap map, int zoom, List<String> poicats, final int getPoiCats, int refreshTime) {
		this.refreshTime= refreshTime;
		this.self = self;
		this.map = map;
		this.zoomActual = zoom;
		this.poiCats = poicats;
		this.getPoiCats = getPoiCats;
		// Copying a null collection throws, so poicats must be non-null here even though update
		// tolerates null.
		tileProvaider = new TileMarkerUserIncidencesAsynProvider(self, map, zoom, new ArrayList<>(this.poiCats), getPoiCats);
		tileOverlay = map.addTileOverlay(new TileOverlayOptions().tileProvider(tileProvaider));	
	}

    public void setMinZoom(int minZoom) {
        this.MIN_ZOOM = minZoom;
    }
    
    public void disableMinZoom() {
    	this.MIN_ZOOM = -1;
    }

    public boolean zoomChanged(int zoom) {
        return zoomActual != zoom;
    }

    public void changeProvaider(final int zoom) {
        Log.d(TAG, "Clean and delete overlay");
        Log.d(TAG, "POI CATS = " + poiCats);
        zoomActual = zoom;
        // update calls removeOverlay again. That second call finds the references already cleared
        // and only checks the timer fields.
        removeOverlay();
        update();
    }

    /**
     * Replaces the overlay. Reschedules itself every time, even with no categories or below the
     * minimum zoom.
     */
    private void update() {
        removeOverlay();
        if(poiCats != null && poiCats.size() > 0){
            Log.d(TAG, "New overlay. zoom = " + zoomActual);
            // Covers a provider whose overlay reference is null, which removeOverlay leaves
            // untouched.
            if(tileProvaider != null){
                tileProvaider.removeTasks();
                tileProvaider = null;
            }
            // The bound is inclusive: with MIN_ZOOM 9, zoom 9 gets no overlay and zoom 10 does.
            if(isMinZoom(zoomActual)){
                Log.d(TAG, "Min zoom = " + zoomActual);
            }else {
                tileProvaider = new TileMarkerUserIncidencesAsynProvider(self, map, zoomActual, new ArrayList<>(poiCats), getPoiCats);
                tileOverlay = map.addTileOverlay(new TileOverlayOptions().tileProvider(tileProvaider));
            }
        }else {
            Log.d(TAG, "No overlay. zoom = " + zoomActual);
        }
        startUpdateHandler();
    }
    
    
    private void cancelUpdateHandler() {
    	if (mHandler != null && mRunnableHandler != null) {
    		Log.i(TAG, "[CANCEL] Update Handler " + poiCats);
	    	mHandler.removeCallbacks(mRunnableHandler);
	    	mHandler = null;
	    	mRunnableHandler = null;
    	}
    }
    
    private void startUpdateHandler() {
    	mHandler = new Handler();
    	mRunnableHandler = new Runnable() {				
			@Override
			public void run() {
				Log.i(TAG, "[RUN] Update Handler " + poiCats);
				update();				
			}
		};
		// For example, a refreshTime of 15 posts after 15000 ms.
		mHandler.postDelayed(mRunnableHandler, refreshTime * 1000);
    }

    private boolean isMinZoom(int zoom){
        if(MIN_ZOOM == -1) {
            return false;
        }else {
            return zoom <= MIN_ZOOM;
        }
    }

    /**
     * With a null or empty list, the overlay and timer are removed and nothing is rescheduled. A
     * non-empty list rebuilds and restarts the timer.
     */
    public void setPoiCats(List<String> pois) {
        Log.d(TAG, "pois = " + pois);
        this.poiCats = pois;
        removeOverlay();
        if(this.poiCats != null && this.poiCats.size() > 0){
            changeProvaider(zoomActual);
        }
    }
    
    public void removeOverlay(){
    	// Teardown happens only when both are set. If either is null, neither is touched, but the
    	// timer is still cancelled.
    	if (tileProvaider != null && tileOverlay != null) {
            tileProvaider.removeMarkers();
            tileProvaider.removeTasks();
            tileOverlay.remove();
            tileProvaider = null;
        	tileOverlay = null;
        }
        cancelUpdateHandler();
    }

}
