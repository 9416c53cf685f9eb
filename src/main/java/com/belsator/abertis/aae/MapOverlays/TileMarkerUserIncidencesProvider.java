/*
 * Places map markers for user-reported incidences, using the tile pipeline of Google Maps only as
 * a trigger for fetching them. When getTile is called at the configured zoom level, it converts
 * the tile coordinates to latitude/longitude bounds, starts a REST request, and returns a fixed
 * base64 image as the tile. The response comes back on the main looper. setPoisMap then parses it
 * and adds a marker for each incidence inside that tile's bounds that is not already shown.
 * Markers and polygons are kept in shared collections, and removeMarkers clears them and turns off
 * further updates.
 */
package com.belsator.abertis.aae.MapOverlays;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.ResultReceiver;
import android.text.TextUtils;
import android.util.Base64;
import android.util.Log;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.Polygon;
import com.google.android.gms.maps.model.PolygonOptions;
import com.google.android.gms.maps.model.Tile;
import com.google.android.gms.maps.model.TileProvider;
import com.google.gson.Gson;
import com.belsator.abertis.aae.Model.Incidencia;
import com.belsator.abertis.aae.Model.Poi;
import com.belsator.abertis.aae.REST.AbertisRESTService;
import com.belsator.abertis.aae.preferences.AppPreferences;
import com.belsator.abertis.aae.utils.StringUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public class TileMarkerUserIncidencesProvider implements TileProvider {

    private static final String TAG = "TileMarkerProvider";

    /**
     * Markers currently on the map, keyed by incidence id, so an incidence returned for several
     * tiles gets only one marker.
     */
    private Map<String, Marker> lMarkers;
    /**
     * Outlines added by setSquareMap, kept so removeMarkers can take them off the map.
     */
    private List<Polygon> lPolygon;
    private GoogleMap map;

    /**
     * The single zoom level this provider serves; getTile returns NO_TILE at any other zoom.
     */
    private int zoomProvaider = -1;
    private static final int SIZE = 256;

    /**
     * Only ever set to false, by removeMarkers; after that, responses still arriving add no
     * markers.
     */
    private boolean enabled = true;

    private Context self;
    /**
     * Comma-joined category codes built once in the constructor, with any METEO entry replaced by
     * a zoom-specific code.
     */
    private String poiCats;

    /**
     * Base64 image decoded and returned as the pixels of every served tile; the visible content
     * comes from the markers.
     */
    private static final String IMAGE_BLANK = "iVBORw0KGgoAAAANSUhEUgAAAQAAAAEACAYAAABccqhmAAAAGXRFWHRTb2Z0d2FyZQBBZG9iZSBJbWFnZVJlYWR5ccllPAAAAl1JREFUeNrs1DEBAAAIwzDAv+dhAAckEnq0kxTw00gABgAYAGAAgAEABgAYAGAAgAEABgAYAGAAgAEABgAYAGAAgAEABgAYAGAAgAEABgAYAGAAgAEABgAYAGAAgAEABgAYAGAAgAEABgAYAGAAgAGAAQAGABgAYACAAQAGABgAYACAAQAGABgAYACAAQAGABgAYACAAQAGABgAYACAAQAGABgAYACAAQAGABgAYACAAQAGABgAYACAAQAGABgAYACAAYABAAYAGABgAIABAAYAGABgAIABAAYAGABgAIABAAYAGABgAIABAAYAGABgAIABAAYAGABgAIABAAYAGABgAIABAAYAGABgAIABAAYAGABgAIABgAEABgAYAGAAgAEABgAYAGAAgAEABgAYAGAAgAEABgAYAGAAgAEABgAYAGAAgAEABgAYAGAAgAEABgAYAGAAgAEABgAYAGAAgAEABgAYAGAAgAGAAQAGABgAYACAAQAGABgAYACAAQAGABgAYACAAQAGABgAYACAAQAGABgAYACAAQAGABgAYACAAQAGABgAYACAAQAGABgAYACAAQAGABgAYACAAYABAAYAGABgAIABAAYAGABgAIABAAYAGABgAIABAAYAGABgAIABAAYAGABgAIABAAYAGABgAIABAAYAGABgAIABAAYAGABgAIABAAYAGABgAIABgAEABgAYAGAAgAEABgAYAGAAgAEABgAYAGAAgAEABgAYAGAAgAEABgAYAGAAgAEABgAYAGAAgAEABgAYAGAAgAEABgAYAGAAgAEAlxVgAOfKBP0Ih/ieAAAAAElFTkSuQmCC";
    private boolean getPoiCats;

    /**
     * zoomProvaider must be assigned before getCategoriesList runs, because zoomToMeteoCat reads
     * it to pick the METEO code.
     */
    public TileMarkerUserIncidencesProvider(Context _self, GoogleMap _map, int zoom, List<String> markers, boolean getCats) {
        this.zoomProvaider = zoom;
        this.lMarkers = new HashMap<String, Marker>();
        this.lPolygon = new ArrayList<>();
        this.map = _map;
        this.self = _self;
        this.poiCats = getCategoriesList(markers);
        this.getPoiCats = getCats;

    }

    /**
     * Modifies the caller's list in place: the first "METEO" entry is overwritten with the zoom
     * code. For example, ["A","METEO"] at zoom 9 yields "A,D00M08".
     */
    private String getCategoriesList(List<String> markers) {
        int index_meteo = markers.indexOf("METEO");
        Log.d(TAG, "METEO index = " + index_meteo);
        if(index_meteo > -1) {
            markers.set(index_meteo, zoomToMeteoCat());
            return TextUtils.join(",", markers);
        } return TextUtils.join(",", markers);
    }

    /**
     * Maps zoom to a meteo category code: 12 or more gives D00M05, and each level lower adds one,
     * down to zoom 5 giving D00M12. Anything below 5 gives D00M13.
     */
    private String zoomToMeteoCat() {
        String cat = null;
        if(zoomProvaider >= 12){
            cat = "D00M05";
        }
        else if(zoomProvaider == 11){
            cat = "D00M06";
        }
        else if(zoomProvaider == 10){
            cat = "D00M07";
        }
        else if(zoomProvaider == 9){
            cat = "D00M08";
        }
        else if(zoomProvaider == 8){
            cat = "D00M09";
        }
        else if(zoomProvaider == 7){
            cat = "D00M10";
        }
        else if(zoomProvaider == 6){
            cat = "D00M11";
        }
        else if(zoomProvaider == 5){
            cat = "D00M12";
        }
        else {
            cat = "D00M13";
        }
        return cat;
    }

    /**
     * Reverses zoomToMeteoCat, ignoring case: any of the nine zoom-specific codes becomes "METEO",
     * and any other code is returned unchanged.
     */
    private String getCategoryCode(String code) {
        if(code.equalsIgnoreCase("D00M05") || code.equalsIgnoreCase("D00M06") || code.equalsIgnoreCase("D00M07") ||
           code.equalsIgnoreCase("D00M08") || code.equalsIgnoreCase("D00M09") || code.equalsIgnoreCase("D00M10") ||
           code.equalsIgnoreCase("D00M11") || code.equalsIgnoreCase("D00M12") || code.equalsIgnoreCase("D00M13")) {
            return "METEO";
        } else return code;
    }

    @Override
    public Tile getTile(int x, int y, int zoom) {
        Log.d(TAG + " - getTile" + zoomProvaider, "Tile = " + x + ", " + y + ", " + zoom);

        // Only tiles at the configured zoom start a request; other zooms get NO_TILE, so they make
        // no network call and draw nothing.
        if(this.zoomProvaider == zoom) {
            LatLngBounds bbox = getBounds(x, y, zoom);
            getJsonPois(bbox, x, y);
            // The image string is decoded again on every call rather than cached.
            byte[] decodedString = Base64.decode(IMAGE_BLANK, Base64.NO_PADDING);
            Tile t = new Tile(SIZE, SIZE, decodedString);
            return t;
        } else return NO_TILE;
    }

    public void removeMarkers(){
        int cnt = 0;
        // Disabled before removal so that pending responses cannot add markers again after the
        // clear.
        enabled = false;
        for (Map.Entry<String, Marker> m : lMarkers.entrySet())
        {
            Marker marker = m.getValue();
            marker.remove();
            cnt++;
        }
        Log.d(TAG, "Esborrats " + cnt + " elements");
        lMarkers.clear();
        for (Polygon pol: lPolygon) {
            pol.remove();
        }
        lPolygon.clear();
    }

    /**
     * The default locale's ISO language code, such as "es", is sent so the service can localise
     * the results.
     */
    private String getLenguage(){
        return Locale.getDefault().getLanguage();
    }

    private void getJsonPois(final LatLngBounds bbox, final int x, final int y) {
        final long startTime = System.currentTimeMillis();
        try {
            String token = AppPreferences.getToken(self);
            // The handler is bound to the main looper, so onReceiveResult runs on the UI thread,
            // where Google Maps allows markers to be added.
            AbertisRESTService.getUsersIncidence(self, token, getLenguage(), new ResultReceiver(new Handler(Looper.getMainLooper())) {
                @Override
                protected void onReceiveResult(int resultCode, Bundle resultData) {
                    // Any code other than 200 is only logged, and that tile gets no markers.
                    if (resultCode == 200) {
                        String json = resultData.getString("com.belsator.abertis.aae.REST_RESULT");
                        Log.d(TAG, "ENABLED Provaider " + zoomProvaider + ", v=" + enabled);
                        if(enabled) setPoisMap(json, bbox, x, y);
                    } else {
                        Log.e("Json receive result", "resultCode = " + resultCode);
                    }
                    // Time measured from request start to callback, whatever the result code.
                    long elapsedTime = System.currentTimeMillis() - startTime;
                    Log.d(TAG, x + "," + y + "," + zoomProvaider + " - Time elapsed getJsonPois = " +
                            elapsedTime +
                            "ms.");
                }
            });
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Draws the tile bounds as a closed red outline; the fifth vertex repeats the first to close
     * the ring.
     */
    private void setSquareMap(LatLngBounds bbox) {
        Polygon polygon = map.addPolygon(new PolygonOptions()
                .add(
                        new LatLng(bbox.southwest.latitude, bbox.southwest.longitude),
                        new LatLng(bbox.northeast.latitude, bbox.southwest.longitude),
                        new LatLng(bbox.northeast.latitude, bbox.northeast.longitude),
                        new LatLng(bbox.southwest.latitude, bbox.northeast.longitude),
                        new LatLng(bbox.southwest.latitude, bbox.southwest.longitude))
                .strokeColor(Color.RED));
        lPolygon.add(polygon);
    }

    /**
     * Any exception is printed and skipped. A bad entry is skipped alone, and a parse failure
     * drops the whole response.
     */
    private void setPoisMap(String json, LatLngBounds bbox, int x, int y){
        long startTime = System.currentTimeMillis();
        try {
            Log.d(TAG + " - setPoisMap", json);
            // Empty or whitespace-only JSON logs a warning and adds nothing.
            if(StringUtils.isNotEmptyTrim(json)) {
                Gson gson = new Gson();
                Incidencia[] listPoi = gson.fromJson(json, Incidencia[].class);
                for (Incidencia inc : listPoi) {
                    try{
                        // An id that is already present is skipped, so overlapping tile responses
                        // never create a duplicate marker.
                        if(!lMarkers.containsKey(inc.getId())) {
                            // A null X or Y makes doubleValue throw; the enclosing catch then
                            // skips only this incidence.
                            Poi p = new Poi(inc.getId(), "U", inc.getTitle(), inc.getDesc(),
                                    inc.getY().doubleValue(), inc.getX().doubleValue());
                            if (StringUtils.isNotEmptyTrim(inc.getTipus())) p.setSubcategory(inc.getTipus());
                            try {
                                // The response is filtered locally, so each tile keeps only the
                                // incidences inside its own bounds.
                                if (p.isInsideBbox(bbox)) {
                                    Marker marker = map.addMarker(new MarkerOptions()
                                            .position(new LatLng(p.getLatitude(), p.getLongitude()))
                                            .title(p.getCategory() + "|" + p.getTitle() + "|" + p.getId()
                                                    + "|" + p.getInfo())
                                            .icon(p.getMarker()));
                                    // Only markers that were actually added are recorded, so
                                    // incidences outside this tile can still be added by a later
                                    // tile.
                                    lMarkers.put(p.getId(), marker);
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                }
                    Log.d(TAG, "ELEMENTS " + zoomProvaider + ": " + lMarkers.size() + " elements.");
                } else
                    Log.w(TAG + " - setPoisMap", "Tiles sense elements");
            } catch(Exception e){
                e.printStackTrace();
            }
            // Covers parsing plus marker creation for this response.
            long elapsedTime = System.currentTimeMillis() - startTime;
            Log.d("REST_SERVICE", x + "," + y + "," + zoomProvaider + " - Time elapsed PARSE = " +
                    elapsedTime +
                    "ms.");
    }

    // Tile bounds in world pixel coordinates (the whole world spans 256 units)
    private LatLngBounds getBounds(int x, int y, int zoom) {
        double tileSize = 256.0;
        // Each tile covers 256 / 2^zoom world units. For example, zoom 1 gives 128, and tile (1,0)
        // spans x 128–256 and y 0–128.
        double tileWorldSize = tileSize / Math.pow(2.0, zoom);

        double [] min = new double[2];
        min[0] = x * tileWorldSize;
        min[1] = y * tileWorldSize;

        double [] max = new double[2];
        max[0] = min[0] + tileWorldSize;
        max[1] = min[1] + tileWorldSize;

        // World y grows southward. The southwest corner therefore uses min x with max y, and
        // northeast uses max x with min y. For tile (1,0) at zoom 1 this gives (0,0) and about
        // (85.05,180).
        return new LatLngBounds(fromPointToLatLng(min[0], max[1]), fromPointToLatLng(max[0], min[1]));
    }

    // Inverse Mercator projection from world pixel coordinates
    private LatLng fromPointToLatLng(double _x, double _y) {
        // The world centre (128,128) maps to latitude 0, longitude 0.
        double origin = 128.0;
        double pixelsPerLonDegree = 256.0 / 360.0;
        double pixelsPerLonRadian = 256.0 / (2 * Math.PI);

        double lng = (_x - origin) / pixelsPerLonDegree;
        // Converts y to Mercator radians with the sign flipped, so smaller y lies further north.
        // For y = 0 this gives π, which the next line turns into about 85.05°.
        double latRadians = (_y - origin) / -pixelsPerLonRadian;
        double lat = (2 * Math.atan(Math.exp(latRadians)) - Math.PI / 2.0) / (Math.PI / 180.0);

        return new LatLng(lat, lng);
    }
}
