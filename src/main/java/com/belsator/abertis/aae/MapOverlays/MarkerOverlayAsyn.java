/*
 * Keeps one tile overlay on a GoogleMap whose tiles come from a TileMarkerAsynProvider built for
 * the current zoom and a copy of the category list, and rebuilds it on a timer. The constructor
 * adds the first overlay but does not schedule anything. changeProvaider and setPoiCats lead into
 * update, which tears down the old provider and overlay, adds new ones unless the list is empty or
 * the zoom is at or below the minimum, and posts itself again after refreshTime seconds. The
 * Handler is created without a Looper argument, so it binds to the calling thread's Looper and
 * rebuilds run there. removeOverlay cancels the pending post, so it also stops the refresh cycle.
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

public class MarkerOverlayAsyn {
	
	private static final String TAG = "MarkerOverlayAsyn";
	
	private Context self;
	private GoogleMap map;
	private List<String> poiCats;
	private int zoomActual;
	private int getPoiCats;
	private TileMarkerAsynProvider tileProvaider;
	private TileOverlay tileOverlay;
	
	private Handler mHandler;
    private Runnable mRunnableHandler;
    
    /**
     * -1 means no minimum, and isMinZoom then never suppresses the overlay.
     */
    private int MIN_ZOOM = -1;

    /**
     * Converted to milliseconds for postDelayed; 0 makes each rebuild schedule the next one with
     * no delay.
     */
    public final int refreshTime; // In seconds | new update generate

	public MarkerOverlayAsyn(final Context self, final GoogleMap map, int zoom, List<String> poicats, final int getPoiCats, int refreshTime) {
		this.refreshTime= refreshTime;
		this.self = self;
		this.map = map;
		this.zoomActual = zoom;
		this.poiCats = poicats;
		this.getPoiCats = getPoiCats;
		// The provider gets its own copy, so later edits to the caller's list reach it only
		// through a rebuild; poicats must not be null here, because copying a null collection
		// throws.
		tileProvaider = new TileMarkerAsynProvider(self, map, zoom, new ArrayList<>(this.poiCats), getPoiCats);
		tileOverlay = map.addTileOverlay(new TileOverlayOptions().tileProvider(tileProvaider));	
	}

    public void setMinZoom(int minZoom) {
        this.MIN_ZOOM = minZoom;
    }
    
    public void disableMinZoom() {
    	this.MIN_ZOOM = -1;
    }

    /**
     * Lets callers skip a rebuild when nothing changed; with zoomActual 12, zoomChanged(12) is
     * false and zoomChanged(13) is true.
     */
    public boolean zoomChanged(int zoom) {
        return zoomActual != zoom;
    }

    /**
     * Only stores the zoom; the old overlay is removed inside update.
     */
    public void changeProvaider(final int zoom) {
        Log.d(TAG, "Clean and delete overlay");
        Log.d(TAG, "POI CATS = " + poiCats);
        zoomActual = zoom;
        update();
    }

    /**
     * removeOverlay runs first so the pending post is cancelled before a new one is made;
     * otherwise each call would add another repeating chain.
     */
    private void update() {
    	removeOverlay();

        if(poiCats != null && poiCats.size() > 0){
            Log.d(TAG, "New overlay. zoom = " + zoomActual);

            if(tileProvaider != null){
                tileProvaider.removeTasks();
                tileProvaider = null;
            }

            // At or below MIN_ZOOM no overlay is added.
            if(isMinZoom(zoomActual)){
                Log.d(TAG, "Min zoom = " + zoomActual);
            }else {
                tileProvaider = new TileMarkerAsynProvider(self, map, zoomActual, new ArrayList<>(poiCats), getPoiCats);
                tileOverlay = map.addTileOverlay(new TileOverlayOptions().tileProvider(tileProvaider));
            }
        }else {
            Log.d(TAG, "No overlay. zoom = " + zoomActual);
        }

        // Reached in every branch, so refreshes continue with no categories or below the minimum
        // zoom.
        startUpdateHandler();
    }
    
    
    /**
     * Clearing both fields makes a second call do nothing.
     */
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
		// For example, a refreshTime of 30 gives 30000 ms.
		mHandler.postDelayed(mRunnableHandler, refreshTime * 1000);
    }

    /**
     * The bound is inclusive: with MIN_ZOOM 9, zoom 9 is suppressed and zoom 10 is shown.
     */
    private boolean isMinZoom(int zoom){
        if(MIN_ZOOM == -1) {
            return false;
        }else {
            return zoom <= MIN_ZOOM;
        }
    }

    /**
     * A null or empty list leaves no overlay and no timer, since removeOverlay cancels the timer
     * and nothing restarts it. A non-empty list rebuilds at the current zoom and restarts the
     * timer.
     */
    public void setPoiCats(List<String> pois) {
        Log.d(TAG, "pois = " + pois);
        this.poiCats = pois;
        removeOverlay();
        if(this.poiCats != null && this.poiCats.size() > 0){
            changeProvaider(zoomActual);
        }
    }
    
    /**
     * Provider and overlay are cleared independently, and both references are nulled
     * unconditionally, so nothing is drawn or scheduled until update runs again.
     */
    public void removeOverlay(){
        if(tileProvaider != null){
            tileProvaider.removeMarkers();
            tileProvaider.removeTasks();
        }
        if (tileOverlay != null){
            tileOverlay.remove();
            tileOverlay.clearTileCache();
            tileOverlay.setVisible(false);

        }
        tileProvaider = null;
        tileOverlay = null;
        cancelUpdateHandler();
    }

}
