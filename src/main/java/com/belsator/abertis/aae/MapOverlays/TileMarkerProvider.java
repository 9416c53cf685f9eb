/*
 * Serves one zoom level of a Google Maps tile overlay as a carrier for point-of-interest markers
 * rather than imagery. For each tile requested at that zoom, getTile converts the tile coordinates
 * to a latitude/longitude box, sends it to a REST service through an Intent with a ResultReceiver,
 * and returns a fixed image tile at once; other zooms get NO_TILE. The reply arrives on the main
 * thread, where setPoisMap parses the JSON and adds one marker per new POI id inside the box.
 * removeMarkers clears markers and outlines and switches the provider off, so later replies are
 * ignored.
 */
package com.belsator.abertis.aae.MapOverlays;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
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
import com.belsator.abertis.aae.Model.Poi;
import com.belsator.abertis.aae.R;
import com.belsator.abertis.aae.REST.CercaliaServletRESTService;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TileMarkerProvider implements TileProvider {
    private static final String TAG = "TileMarkerProvider";

    /**
     * Base64 PNG data that getTile decodes into the bytes of every tile it returns.
     */
    private static final String IMAGE_BLANK="iVBORw0KGgoAAAANSUhEUgAAAQAAAAEACAYAAABccqhmAAAAGXRFWHRTb2Z0d2FyZQBBZG9iZSBJbWFnZVJlYWR5ccllPAAAAl1JREFUeNrs1DEBAAAIwzDAv+dhAAckEnq0kxTw00gABgAYAGAAgAEABgAYAGAAgAEABgAYAGAAgAEABgAYAGAAgAEABgAYAGAAgAEABgAYAGAAgAEABgAYAGAAgAEABgAYAGAAgAEABgAYAGAAgAGAAQAGABgAYACAAQAGABgAYACAAQAGABgAYACAAQAGABgAYACAAQAGABgAYACAAQAGABgAYACAAQAGABgAYACAAQAGABgAYACAAQAGABgAYACAAYABAAYAGABgAIABAAYAGABgAIABAAYAGABgAIABAAYAGABgAIABAAYAGABgAIABAAYAGABgAIABAAYAGABgAIABAAYAGABgAIABAAYAGABgAIABgAEABgAYAGAAgAEABgAYAGAAgAEABgAYAGAAgAEABgAYAGAAgAEABgAYAGAAgAEABgAYAGAAgAEABgAYAGAAgAEABgAYAGAAgAEABgAYAGAAgAGAAQAGABgAYACAAQAGABgAYACAAQAGABgAYACAAQAGABgAYACAAQAGABgAYACAAQAGABgAYACAAQAGABgAYACAAQAGABgAYACAAQAGABgAYACAAYABAAYAGABgAIABAAYAGABgAIABAAYAGABgAIABAAYAGABgAIABAAYAGABgAIABAAYAGABgAIABAAYAGABgAIABAAYAGABgAIABAAYAGABgAIABgAEABgAYAGAAgAEABgAYAGAAgAEABgAYAGAAgAEABgAYAGAAgAEABgAYAGAAgAEABgAYAGAAgAEABgAYAGAAgAEAlxVgAOfKBP0Ih/ieAAAAAElFTkSuQmCC";

    private GoogleMap map;
    /**
     * The only zoom level this provider answers; it also picks the METEO category code.
     */
    private int zoomProvaider;
    /**
     * Markers already on the map, keyed by POI id, so a POI returned for several tiles or requests
     * is added once.
     */
    private Map<String, Marker> lMarkers;
    private List<Polygon> lPolygon;
    private Context self;
    private String poiCats;
    /**
     * Chooses both the request parameter name and the JSON key read back: "getpoicats" when true,
     * "gpoicats" when false.
     */
    private boolean getPoiCats;
    /**
     * Checked before adding markers from a reply; only the constructor sets it true and
     * removeMarkers sets it false, so a cleared provider stays off.
     */
    private boolean enabled;
    /**
     * Width and height in pixels of each returned tile, matching the 256 sent to the service.
     */
    private final static int SIZE = 256;

    public TileMarkerProvider(Context c, GoogleMap map, int zoomProvaider, List<String> poiCategories, boolean isGetPoiCats) {
        this.zoomProvaider=-1;
        this.enabled=true;
        // Must be assigned before getCategoriesList runs, since zoomToMeteoCat reads it to choose
        // the METEO replacement.
        this.zoomProvaider=zoomProvaider;
        this.lMarkers = new HashMap<String, Marker>();
        this.lPolygon = new ArrayList<Polygon>();
        this.map=map;
        this.self=c;
        this.poiCats=getCategoriesList(poiCategories);
        this.getPoiCats=isGetPoiCats;
    }

    /**
     * Construeix una string amb els tipus de punts a mostrar separats per una coma
     * @param poiCategories
     */
    private String getCategoriesList(List<String> poiCategories)    {

        // indexOf finds only the first "METEO"; a second occurrence would be sent unchanged.
        int index = poiCategories.indexOf("METEO");
        Log.d(TAG, "METEO index = "+index);
        if (index>-1) { // Comprovar que esta la categoria meteo i canviar la seva categoria a la que toqui de les que hi ha.
            // Writes into the caller's list itself, so the list passed in holds the zoom-specific
            // code afterwards.
            poiCategories.set(index, zoomToMeteoCat());
            return TextUtils.join(",", poiCategories);
        } else {
            return TextUtils.join(",", poiCategories);
        }
    }

    /**
     * Zoom 12 and above give D00M05, each lower level adds one to the suffix, and zoom 4 or below
     * gives D00M13; for example zoom 9 gives D00M08.
     */
    private String zoomToMeteoCat() {
        if (this.zoomProvaider>=12) {
            return "D00M05";
        } else if (this.zoomProvaider==11) {
            return "D00M06";
        } else if (this.zoomProvaider==10) {
            return "D00M07";
        } else if (this.zoomProvaider==9) {
            return "D00M08";
        } else if (this.zoomProvaider==8) {
            return "D00M09";
        } else if (this.zoomProvaider==7) {
            return "D00M10";
        } else if (this.zoomProvaider==6) {
            return "D00M11";
        } else if (this.zoomProvaider==5) {
            return "D00M12";
        } else {return "D00M13";}
    }

    /**
     * Maps any of the nine codes zoomToMeteoCat can produce back to "METEO", ignoring case, so
     * markers carry the generic category whatever zoom requested them; other ids pass through
     * unchanged.
     */
    private String getCategoryCode(String catId)   {

        if (catId.equalsIgnoreCase("D00M05") || catId.equalsIgnoreCase("D00M06") ||
                catId.equalsIgnoreCase("D00M07") || catId.equalsIgnoreCase("D00M08") ||
                catId.equalsIgnoreCase("D00M09") || catId.equalsIgnoreCase("D00M10") ||
                catId.equalsIgnoreCase("D00M11") || catId.equalsIgnoreCase("D00M12") || catId.equalsIgnoreCase("D00M13") ) {
            catId="METEO";
        }
        return catId;
    }

    @Override
    public Tile getTile(int x, int y, int zoom) {
        Log.d(TAG + " - getTile" + this.zoomProvaider,"Tile = "+ x +", "+ y +", "+ zoom);
        // Every other zoom gets NO_TILE, so several providers, each built for one zoom, can share
        // a map without duplicating requests.
        if (this.zoomProvaider==zoom) {
            // Only starts the request and returns; markers appear later when the service replies.
            getJsonPois(getBounds(x, y, zoom),x,y);
            return new Tile(SIZE, SIZE,  Base64.decode(IMAGE_BLANK, Base64.NO_PADDING));
        } else {
            return NO_TILE;
        }
    }

    public void removeMarkers() {
        int numMarkers = 0;
        // Cleared first so replies still in flight, which test this flag, add nothing after the
        // markers are removed.
        this.enabled=false;
        for (Map.Entry<String, com.google.android.gms.maps.model.Marker> location : this.lMarkers.entrySet()) {
            location.getValue().remove();
            numMarkers++;
        }
        Log.d(TAG, "Esborrats "+numMarkers +" elements");
        this.lMarkers.clear();

        // Outlines drawn by setSquareMap are removed here as well.
        for (Polygon polygon : this.lPolygon) {
            polygon.remove();
        }
        this.lPolygon.clear();
    }

    /**
     * Demanem el json mitjançant un servei REST
     */
    private void getJsonPois(final LatLngBounds bbox, final int x, final int y)  {
        final long startTime = System.currentTimeMillis();
        try {
            StringBuilder url = new StringBuilder();
            // Builds the extent as "swLat,swLng|neLat,neLng", e.g. "0.0,0.0|85.05...,180.0" for
            // zoom 1, x 1, y 0.
            url.append(bbox.southwest.latitude);
            url.append(",");
            url.append(bbox.southwest.longitude);
            url.append("|");
            url.append(bbox.northeast.latitude);
            url.append(",");
            url.append(bbox.northeast.longitude);
            // The handler on the main looper makes onReceiveResult run on the main thread, where
            // GoogleMap markers must be added.
            getPois(self, url.toString(), new ResultReceiver(new Handler(Looper.getMainLooper())) {
                @Override
                protected void onReceiveResult(int resultCode, Bundle resultData) {
                    // Any code other than 200 is only logged and no markers are added.
                    if (resultCode == 200) { // Donem per correcte el 200
                        String json = resultData.getString("com.belsator.abertis.aae.REST_RESULT");
                        Log.d(TAG, "ENABLED Provaider "+zoomProvaider+", v="+enabled);
                        if (enabled) {
                            setPoisMap(json, bbox,x,y);
                        }
                    } else {
                        Log.e("Json receive result", "resultCode = " + resultCode);
                    }
                    long estimatedTime = System.currentTimeMillis() - startTime;
                    Log.d(TAG, x + "," + y + "," + zoomProvaider + " - Time elapsed getJsonPois = " + estimatedTime + "ms.");
                }
            });
        } catch (Exception ex) { ex.printStackTrace(); }
    }

    private void getPois(Context context, String extent, ResultReceiver resultReceiver) {
        try {
            Intent intent = new Intent(context, CercaliaServletRESTService.class);
            // The service URL comes from a string resource; the query parameters travel separately
            // in the params bundle.
            intent.setData(Uri.parse(context.getResources().getString(R.string.urlCercaliaWS)));
            intent.putExtra("com.belsator.abertis.aae.EXTRA_HTTP_VERB", 2);
            Bundle params = new Bundle();
            params.putString("cmd","map");
            params.putString("map","0");
            params.putString("cs","gdd");
            params.putString("width","256");
            params.putString("height","256");
            params.putString("extent",extent);
            // The parameter name chosen here must match the JSON key setPoisMap reads, both driven
            // by getPoiCats.
            if (getPoiCats) {
                params.putString("getpoicats",poiCats);
                Log.d(TAG + " - getPois", context.getResources().getString(R.string.urlCercaliaWS) + "?cmd=map&map=0&cs=gdd&width=256&height=256&extent=" + extent + "&getpoicats=" + poiCats);
            } else {
                params.putString("gpoicats",poiCats);
                Log.d(TAG + " - getPois", context.getResources().getString(R.string.urlCercaliaWS) + "?cmd=map&map=0&cs=gdd&width=256&height=256&extent=" + extent + "&gpoicats=" + poiCats);
            }
            intent.putExtra("com.belsator.abertis.aae.EXTRA_PARAMS", params);
            intent.putExtra("com.belsator.abertis.aae.EXTRA_RESULT_RECEIVER", resultReceiver);
            intent.putExtra("com.belsator.abertis.aae.EXTRA_DEBUG_ID", zoomProvaider);
            context.startService(intent);
        } catch (Exception e) {
            System.out.print(e.toString());
        }

    }

    /**
     * Draws the box as a closed red outline: southwest, northwest, northeast, southeast, then
     * southwest again to close it, kept in lPolygon so removeMarkers can remove it.
     */
    private void setSquareMap(LatLngBounds b) {
        Polygon polyBBOX = this.map.addPolygon(new PolygonOptions()
                .add    (new LatLng(b.southwest.latitude,b.southwest.longitude),
                        new LatLng(b.northeast.latitude, b.southwest.longitude),
                        new LatLng(b.northeast.latitude, b.northeast.longitude),
                        new LatLng(b.southwest.latitude, b.northeast.longitude),
                        new LatLng(b.southwest.latitude, b.southwest.longitude))
                .strokeColor(Color.RED));
        this.lPolygon.add(polyBBOX);
    }

    private void setPoisMap(String jsonPoi, LatLngBounds lBounds, int x, int y)  {
        final long startTime2 = System.currentTimeMillis();
        try {
            Log.d(TAG+ " - setPoisMap", jsonPoi);
            JSONObject respobj = new JSONObject(jsonPoi);
            JSONObject pois;
            // Expected path is cercalia.map.<getpoicats or gpoicats>.poilist; a missing level
            // throws JSONException and the whole reply is skipped.
            if (getPoiCats) {
                pois = respobj.getJSONObject("cercalia").getJSONObject("map").getJSONObject("getpoicats").getJSONObject("poilist");
            } else {
                pois = respobj.getJSONObject("cercalia").getJSONObject("map").getJSONObject("gpoicats").getJSONObject("poilist");
            }
            // A poilist without "poi" means the tile has no elements; a "poi" value that is not an
            // array makes getJSONArray throw and no markers are added.
            if (!pois.isNull("poi")) {
                JSONArray poiArray = pois.getJSONArray("poi");
                ArrayList<com.belsator.abertis.aae.Model.Poi> p = new ArrayList<>();

                for (int i = 0; i < poiArray.length(); i++) {
                    JSONObject poi = poiArray.getJSONObject(i);
                    // POIs whose id is already in lMarkers are skipped, so overlapping tiles never
                    // create a second marker.
                    if (!lMarkers.containsKey(poi.getString("id"))) {
                        // The service gives latitude as coord.y and longitude as coord.x; a
                        // missing field throws and stops the loop, leaving markers already added
                        // in place.
                        com.belsator.abertis.aae.Model.Poi item = new com.belsator.abertis.aae.Model.Poi(
                                poi.getString("id"),                            // id
                                getCategoryCode(poi.getString("category_id")),   // catId (METEO)
                                poi.getJSONObject("name").getString("$valor"),  // titol
                                poi.getJSONObject("info").getString("$valor"),  // info
                                poi.getJSONObject("coord").getDouble("y"),      // latitud
                                poi.getJSONObject("coord").getDouble("x")       // longitud
                        );

                        if (poi.has("subcategory_id")) {
                            item.setSubcategory(poi.getString("subcategory_id"));
                        }

                        // A POI is kept only if isInsideBbox accepts it for this tile's bounds, so
                        // points the service returns outside the tile are dropped.
                        if (item.isInsideBbox(lBounds)) {
                            // The title packs category, title, id and info into one string
                            // separated by "|".
                            Marker marker = this.map.addMarker(new MarkerOptions()
                                            .position(new LatLng(item.getLatitude(), item.getLongitude()))
                                            .title(item.getCategory() + "|" + item.getTitle() + "|" + item.getId() + "|" + item.getInfo())
                                            .icon(item.getMarker())
                            );
                            // Recorded only after the marker is added, so a POI outside the box
                            // can still be added when a neighbouring tile's reply contains it.
                            lMarkers.put(item.getId(), marker);
                        }
                    }
                }
                Log.d(TAG, "ELEMENTS "+this.zoomProvaider+": "+ String.valueOf(lMarkers.size())+" elements.");
            } else {
                Log.w(TAG + " - setPoisMap", "Tiles sense elements");
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        long estimatedTime2 = System.currentTimeMillis() - startTime2;
        Log.d("REST_SERVICE", x+","+y+","+this.zoomProvaider+" - Time elapsed PARSE = " + estimatedTime2 + "ms.");
    }


    // Bounding Box
    private LatLngBounds getBounds(int x, int y, int zoom) {

        // Width of one tile in world pixels, where the whole world is 256 pixels wide; zoom 1
        // gives 128.
        double tileSize = (256 / Math.pow(2, zoom));

        // World pixel y grows southward, so the lower-left corner uses the tile's bottom edge y +
        // tileSize and the upper-right uses its top edge y.
        double[] minXY = {x*tileSize, y*tileSize + tileSize};
        double[] maxXY = {x*tileSize + tileSize, y*tileSize};

        LatLng minLatLng = fromPointToLatLng(minXY[0], minXY[1]);
        LatLng maxLatLng = fromPointToLatLng(maxXY[0], maxXY[1]);
        return new LatLngBounds(minLatLng, maxLatLng);
    }

    // Converts a world pixel point (256x256 Mercator world) to latitude/longitude
    private LatLng fromPointToLatLng(double x, double y) {
        double totalPoints = 256.0;
        double pixelsPerLongitudeDegree = totalPoints / 360;
        double pixelsPerLongitudeRadian = totalPoints / (2 * Math.PI);

        // Longitude is linear in x: pixel 128 is 0 degrees and pixel 256 is 180 degrees.
        double longitude = (x - (totalPoints/2)) / pixelsPerLongitudeDegree;
        // Gives the Mercator y in radians, positive toward the north; pixel 0 gives π and pixel
        // 128 gives 0.
        double latitude = (y - (totalPoints/2)) / -pixelsPerLongitudeRadian;
        // Inverse Mercator turns that value into degrees: π gives about 85.05 degrees and 0 gives
        // the equator.
        latitude = (2* Math.atan(Math.exp(latitude)) - Math.PI/2) / (Math.PI/180);
        return new LatLng(latitude, longitude);
    }
}
