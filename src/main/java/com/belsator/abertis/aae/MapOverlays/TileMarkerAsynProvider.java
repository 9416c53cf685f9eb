/*
 * Draws map points of interest as markers while acting as a Google Maps tile layer: every tile
 * requested at the provider's single configured zoom returns a fixed embedded image and starts a
 * background MarkersTask for that tile's bounds. When a task finishes on the main thread,
 * setPoisMap parses either a TomTom feature collection or a Cercalia POI list, depending on
 * getPoiCats, filters the entries, and adds markers keyed by id to lMarkers so that overlapping
 * tiles never duplicate a point. removeTasks cancels all pending tasks and clears the markers.
 * Area-service POIs also trigger a REST lookup whose result is stored through MapaFragment.
 */
package com.belsator.abertis.aae.MapOverlays;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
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
import com.google.android.gms.maps.model.Tile;
import com.google.android.gms.maps.model.TileProvider;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.belsator.abertis.aae.AsyncTask.MarkersTask;
import com.belsator.abertis.aae.Model.AreaServei;
import com.belsator.abertis.aae.Model.Poi;
import com.belsator.abertis.aae.R;
import com.belsator.abertis.aae.REST.AbertisRESTService;
import com.belsator.abertis.aae.fragment.MapaFragment;
import com.belsator.abertis.aae.preferences.AppPreferences;
import com.belsator.abertis.aae.utils.StringUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TileMarkerAsynProvider implements TileProvider {
    /**
     * Category codes given to TomTom incidents; getCategoryCode passes them through unchanged into
     * each Poi.
     */
    public static final String CAT_TOMTOM__CARRETERA_TANCADA = "TOMCLO";
    public static final String CAT_TOMTOM_OBSTRUCIO = "TOMOBS";
    public static final String CAT_TOMTOM_OBRES = "TOMOBR";
    public static final String CAT_TOMTOM_ACCIDENT = "TOMACC";
    public static final String CAT_TOMTOM_TOMRET = "TOMRET";
    private static final String TAG = "TileMarkerAsyn";
    /**
     * The only zoom level at which getTile yields content and the value passed to every filter;
     * the constructor replaces the -1 default before anything reads it.
     */
    private int zoomProvaider = -1;
    /**
     * Comma-joined category list sent with every request; setPoisMap also searches it to decide
     * which TomTom incident groups the user enabled.
     */
    private String poiCats;
    /**
     * Markers keyed by POI id, shared by every tile's result so that a POI returned for several
     * tiles is added once; removeMarkers empties it.
     */
    private Map<String,Marker> lMarkers;
    private List<Polygon> lPolygon;
    private GoogleMap map;
    private Context self;
    /*
     * Servei AppGEOSrv
     * 2 -> TomTom (features)
     * 1 -> Cercalia (getpoicats)
     * altres -> Cercalia (gpoicats)
     */
    private int getPoiCats;


    /**
     * Width and height in pixels of the tiles returned by getTile.
     */
    private static final int SIZE = 256;

    private static final String IMAGE_BLANK = "iVBORw0KGgoAAAANSUhEUgAAAQAAAAEACAYAAABccqhmAAAAGXRFWHRTb2Z0d2FyZQBBZG9iZSBJbWFnZVJlYWR5ccllPAAAAl1JREFUeNrs1DEBAAAIwzDAv+dhAAckEnq0kxTw00gABgAYAGAAgAEABgAYAGAAgAEABgAYAGAAgAEABgAYAGAAgAEABgAYAGAAgAEABgAYAGAAgAEABgAYAGAAgAEABgAYAGAAgAEABgAYAGAAgAGAAQAGABgAYACAAQAGABgAYACAAQAGABgAYACAAQAGABgAYACAAQAGABgAYACAAQAGABgAYACAAQAGABgAYACAAQAGABgAYACAAQAGABgAYACAAYABAAYAGABgAIABAAYAGABgAIABAAYAGABgAIABAAYAGABgAIABAAYAGABgAIABAAYAGABgAIABAAYAGABgAIABAAYAGABgAIABAAYAGABgAIABgAEABgAYAGAAgAEABgAYAGAAgAEABgAYAGAAgAEABgAYAGAAgAEABgAYAGAAgAEABgAYAGAAgAEABgAYAGAAgAEABgAYAGAAgAEABgAYAGAAgAGAAQAGABgAYACAAQAGABgAYACAAQAGABgAYACAAQAGABgAYACAAQAGABgAYACAAQAGABgAYACAAQAGABgAYACAAQAGABgAYACAAQAGABgAYACAAYABAAYAGABgAIABAAYAGABgAIABAAYAGABgAIABAAYAGABgAIABAAYAGABgAIABAAYAGABgAIABAAYAGABgAIABAAYAGABgAIABAAYAGABgAIABgAEABgAYAGAAgAEABgAYAGAAgAEABgAYAGAAgAEABgAYAGAAgAEABgAYAGAAgAEABgAYAGAAgAEABgAYAGAAgAEABgAYAGAAgAEAlxVgAOfKBP0Ih/ieAAAAAElFTkSuQmCC";
    /**
     * Every task started by getJsonPois, kept so removeTasks can cancel them; access is
     * synchronized because getTile runs on the map's tile threads.
     */
    private List<MarkersTask> listTasks;

    /**
     * The zoom must be stored before getCategoriesList runs, because the METEO substitution reads
     * zoomProvaider.
     */
    public TileMarkerAsynProvider(Context context, GoogleMap map, int zoom, List<String> listCategories, int opciones) {
        this.zoomProvaider = zoom; //Zoom que tindran tots els Poi o Marcador mostrats en el mapa
        listTasks = new ArrayList<>();
        lMarkers = new HashMap<>();
        lPolygon = new ArrayList<>();
        this.map = map;
        self = context;
        poiCats = getCategoriesList(listCategories);
        this.getPoiCats = opciones;
    }

    @Override
    public Tile getTile(int x, int y, int zoom) {
        Log.d(TAG + " - getTile"+zoomProvaider, "Tile = "+x+", "+y+", "+zoom);
        // Any other zoom gets NO_TILE and no request, so markers are only loaded while the map
        // sits at this provider's zoom.
        if(zoomProvaider == zoom){
            LatLngBounds bbox = getBounds(x, y, zoom);
            getJsonPois(bbox, x ,y);
            // Decodes the fixed embedded image on every call; the tile exists only to receive the
            // callback, and the markers are drawn separately.
            byte[] data = Base64.decode(IMAGE_BLANK, Base64.NO_PADDING);
            return new Tile(SIZE, SIZE, data);
        }

        //Canvis de zoom retorna NO_TILE
        return NO_TILE;
    }

    /**
     * The third argument receives the tile's y despite its name, and together with x it is used
     * only for logging in setPoisMap.
     */
    private void getJsonPois(final LatLngBounds bbox, final int x, final int z) {
        MarkersTask.MarkerTaskIn in = new MarkersTask.MarkerTaskIn(bbox, zoomProvaider, poiCats,
                                                                    getPoiCats,
                                                                    x, z);
        // onPostExecute and onCancelled run on the main thread, so map and lMarkers are changed
        // only from there.
        MarkersTask task = new MarkersTask(self){
            @Override
            protected void onPostExecute(String json) {
                // A task cancelled after finishing its background work skips parsing, so no
                // markers are added after removeTasks.
                if(!isCancelled()){
                    try {
                        if(json != null) {
                            setPoisMap(json, bbox, x, z);
                        }
                        else{
                            Log.e(TAG, "Null json recived. No internet connection?");
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                else{
                    Log.e(TAG, "is Canceled task");
                }
            }

            @Override
            protected void onCancelled(String s) {
                // cancel(true) routes a task here instead of onPostExecute, so each cancelled task
                // clears all markers and polygons, not only its own.
                removeMarkers();
            }
        };
        // The thread pool lets the requests for several visible tiles run in parallel instead of
        // one after another.
        task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, in);
        synchronized (listTasks) {
            listTasks.add(task);
        }
    }

    /**
     * Cancels and forgets every pending task, then clears the map overlays; any exception is only
     * printed, so the call never fails for the caller.
     */
    public void removeTasks(){
        try {
            //Cancelem totes les tasques pendents
            synchronized (listTasks) {
                for (MarkersTask task : listTasks) {
                    task.cancel(true);
                }
                listTasks.clear();
            }
            removeMarkers();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Joins the categories with commas after replacing the first "METEO" entry with the
     * zoom-specific code from zoomToMeteoCat; the caller's list is modified in place and later
     * duplicates stay unchanged.
     */
    private String getCategoriesList(List<String> categories){
        String result;
        int indexMeteo = categories.indexOf("METEO");
        Log.d(TAG, "METEO index = "+indexMeteo);
        if(indexMeteo > -1){
            categories.set(indexMeteo, zoomToMeteoCat());
            result = TextUtils.join(",", categories);
        }
        else{
            result = TextUtils.join(",", categories);
        }
        return result;
    }

    /**
     * Picks a code from zoomProvaider: 12 or more gives D00M05, each step down from 11 to 5 moves
     * one code further (zoom 9 gives D00M08), and anything below 5 gives D00M13.
     */
    private String zoomToMeteoCat(){
        if(zoomProvaider >= 12){
            return "D00M05";
        } else {
            if(zoomProvaider == 11){
                return "D00M06";
            }
            else if(zoomProvaider == 10){
                return "D00M07";
            }
            else if(zoomProvaider == 9){
                return "D00M08";
            }
            else if(zoomProvaider == 8){
                return "D00M09";
            }
            else if(zoomProvaider == 7){
                return "D00M10";
            }
            else if(zoomProvaider == 6){
                return "D00M11";
            }
            else if(zoomProvaider == 5){
                return "D00M12";
            }
            else {
                return "D00M13";
            }
        }
    }

    /**
     * Reverses zoomToMeteoCat: any of the nine zoom-specific codes, in any case, maps back to
     * METEO so a Poi stores one category whatever the zoom; other codes pass through.
     */
    private String getCategoryCode(String category){
        if(category.equalsIgnoreCase("D00M05") || category.equalsIgnoreCase("D00M06") ||
                category.equalsIgnoreCase("D00M07") || category.equalsIgnoreCase("D00M08") ||
                category.equalsIgnoreCase("D00M09") || category.equalsIgnoreCase("D00M10") ||
                category.equalsIgnoreCase("D00M11") || category.equalsIgnoreCase("D00M12") ||
                category.equalsIgnoreCase("D00M13")) {
            return "METEO";
        } else{
            return category;
        }
    }

    /**
     * Removes every marker and polygon from the map and empties both collections, so later tiles
     * can add those ids again.
     */
    public void removeMarkers() {
        int i = 0;
        for (Map.Entry<String, Marker> entry : lMarkers.entrySet()) {
            entry.getValue().remove();
            i++;
        }
        Log.d(TAG, "Esborrats " + i + " elements");
        lMarkers.clear();
        for (Polygon polygon : lPolygon) {
            polygon.remove();
        }
        lPolygon.clear();
    }

    /**
     * Turns one tile's JSON response into markers, adding only POIs whose position lies inside
     * bbox and whose id is not yet in lMarkers. A malformed top-level response is logged and
     * dropped; in both branches a JSONException in one entry skips only that entry.
     */
    private void setPoisMap(String response, LatLngBounds bbox, int x, int z){
        long tick = System.currentTimeMillis();
        try {
            JSONObject result;
            response = response.trim();
            Log.d(TAG, "setPoisMap -" +response);

            // The server can answer with a plain text message instead of JSON, which is checked
            // before parsing so it is not reported as a parse error.
            if(!response.contains("Search returned no results")) {
                result = new JSONObject(response);

                if (getPoiCats == 2) {
                    if (!result.isNull("features")) {
                        // Below the minimum zoom PoiFilter sets for TomTom, no feature is drawn at
                        // all.
                        if (PoiFilter.isMinZoomForTomTomFeatures(zoomProvaider)) {
                            for (int indexCat = 0; indexCat < result.getJSONArray("features").length(); indexCat++) {
                                try {
                                JSONObject itemPOIs = result.getJSONArray("features").getJSONObject(indexCat);
                                JSONObject properties = itemPOIs.getJSONObject("properties");
                                JSONObject geometry = itemPOIs.getJSONObject("geometry");

                                if (!lMarkers.containsKey(properties.getString("ID"))) {
                                    String type = properties.getString("TYPE");
                                    String subtype = properties.getString("SUBTYPE");
                                    String info = "";
                                    String title = "";
                                    String category = "";
                                    String accidentInfo = properties.getString("EVENTCODE");
                                    // Retention features are allowed by their subtype's visibility
                                    // at this zoom, and every other type by the incident-type
                                    // visibility.
                                    if ((!isRetencioTomTomFeature(type) && PoiFilter.isFeatureIncidenciaTomTomVisible(type, zoomProvaider))
                                            || PoiFilter.isFeatureRetencioTomTomVisible(subtype, zoomProvaider)) {
                                        if (isRetencioTomTomFeature(type)) {
                                            category = CAT_TOMTOM_TOMRET;
                                            title = self.getString(R.string.abnormal_traffic);
                                            info = getInfoRetencioTomTomFeature(properties, subtype);
                                        } else if (isObresTomTomFeature(type)) {
                                            // TomTom works are drawn only when the request
                                            // categories contain 9CUOBR; closures, obstructions
                                            // and accidents likewise need 9CUINC. A null category
                                            // drops the feature.
                                            if (!poiCats.contains("9CUOBR")) {
                                                category = null;
                                            } else {
                                                category = CAT_TOMTOM_OBRES;
                                                title = self.getString(R.string.maintenanceWork);
                                                info = getInfoTomTomFeature(properties, type, subtype, accidentInfo);
                                            }
                                        } else if (isCarreteraTancadaTomTomFeature(type)) {
                                            if (!poiCats.contains("9CUINC")) {
                                                category = null;
                                            } else {
                                                category = CAT_TOMTOM__CARRETERA_TANCADA;
                                                title = self.getString(R.string.gestion_de_carreteras);
                                                info = getInfoTomTomFeature(properties, type, subtype, accidentInfo);
                                            }
                                        } else if (isObstruccioTomTomFeature(type)) {
                                            if (!poiCats.contains("9CUINC")) {
                                                category = null;
                                            } else {
                                                category = CAT_TOMTOM_OBSTRUCIO;
                                                title = self.getString(R.string.incidencia);
                                                info = getInfoTomTomFeature(properties, type, subtype, accidentInfo);
                                            }
                                        } else if (isAccidentTomTomFeature(type)) {
                                            if (!poiCats.contains("9CUINC")) {
                                                category = null;
                                            } else {
                                                category = CAT_TOMTOM_ACCIDENT;
                                                title = self.getString(R.string.accidente);
                                                info = getInfoTomTomFeature(properties, type, subtype, accidentInfo);
                                            }
                                        } else {
                                            Log.w("TOMTOM", "tipus TOMTOM no supportat (" + type + ")");
                                            category = null;
                                        }


                                        if (category != null) {
                                            // GeoJSON coordinates are ordered longitude, latitude,
                                            // so index 1 is passed as latitude and index 0 as
                                            // longitude.
                                            Poi poi = new Poi(properties.getString("ID"), getCategoryCode(category), subtype, title,
                                                    info,
                                                    geometry.getJSONArray("coordinates").getDouble(1),
                                                    geometry.getJSONArray("coordinates").getDouble(0)
                                            );


                                            // Restricting markers to the tile's own bounds lets
                                            // the tile that contains a POI be the one that draws
                                            // it.
                                            if (poi.isInsideBbox(bbox)) {
                                                Log.d(TAG, "InsideBbox = " + poi.isInsideBbox(bbox));
                                                Log.i("TITLE MARKER",
                                                        poi.getCategory() + "|" + poi.getTitle().replace("|", "~") + "|" + poi.getId() + "|" + poi.getInfo());
                                                // The title packs category, title, id and info
                                                // separated by pipes; pipes inside the title become
                                                // "~" so that field cannot shift the positions of
                                                // the others.
                                                Marker m = map.addMarker(new MarkerOptions()
                                                        .position(new LatLng(poi.getLatitude(), poi.getLongitude()))
                                                        .title(poi.getCategory() + "|" + poi.getTitle().replace("|", "~") + "|" + poi.getId() + "|" + poi.getInfo())
                                                        .icon(poi.getMarker()));
                                                lMarkers.put(poi.getId(), m);
                                            }


                                        }

                                    }
                                }
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                            }

                        }

                    }
                } else {
                    // Option 1 reads the poilist under getpoicats and any other non-TomTom option
                    // reads it under gpoicats; a missing level throws and the whole response is
                    // dropped.
                    if (getPoiCats == 1) {
                        result = result.getJSONObject("cercalia").getJSONObject("map").getJSONObject("getpoicats").getJSONObject("poilist");
                    } else {
                        result = result.getJSONObject("cercalia").getJSONObject("map").getJSONObject("gpoicats").getJSONObject("poilist");
                    }

                    if (!result.isNull("poi")) {
                        JSONArray jsonPois = result.getJSONArray("poi");

                        for (int i = 0; i < jsonPois.length(); i++) {
                            try {
                            JSONObject itemPOIs = jsonPois.getJSONObject(i);
                            String id = itemPOIs.getString("id");
                            if (!lMarkers.containsKey(id)) {
                                Log.i("Create Poi", "Create poicat = " + itemPOIs.getString("category_id"));
                                if (PoiFilter.show(itemPOIs)) {
                                    //**** Obtenir tots els elements del Poi ****
                                    Poi poi = new Poi(id,
                                            getCategoryCode(itemPOIs.getString("category_id")),
                                            itemPOIs.getJSONObject("name").getString("$valor"),
                                            itemPOIs.getJSONObject("info").getString("$valor"),
                                            itemPOIs.getJSONObject("coord").getDouble("y"),
                                            itemPOIs.getJSONObject("coord").getDouble("x")
                                    );

                                    //Obtenir info area servei
                                    if(isAreaServei(poi.getCategory())){
                                        // The lookup starts before the zoom and bounds checks, so
                                        // it also runs for area POIs that are not drawn.
                                        fetchAreaServei(poi);
                                    }

                                    if (PoiFilter.zoomFilter(zoomProvaider, poi)) {
                                        if (itemPOIs.has("subcategory_id")) {
                                            //Afegir subcategoria del POI al (GMAPS Marker)
                                            poi.setSubcategory(itemPOIs.getString("subcategory_id"));
                                        }
                                        //Emplenar Markers
                                        if (!poi.getTitle().equals("Ajuntament de Valencia")) {
                                            if (poi.isInsideBbox(bbox)) {
                                                Log.d(TAG, "InsideBbox = " + poi.isInsideBbox(bbox));
                                                Log.i("TITLE MARKER", poi.getCategory() + "|" + poi.getTitle().replace("|", "~") + "|" + poi.getId() + "|" + poi.getInfo());
                                                Marker m = map.addMarker(new MarkerOptions()
                                                        .position(new LatLng(poi.getLatitude(), poi.getLongitude()))
                                                        .title(poi.getCategory() + "|" + poi.getTitle().replace("|", "~") + "|" + poi.getId() + "|" + poi.getInfo())
                                                        .icon(poi.getMarker()));
                                                lMarkers.put(poi.getId(), m);
                                            }
                                        }
                                    }
                                }
                            }
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                        Log.d(TAG, "ELEMENTS " + zoomProvaider + ": " + lMarkers.size() + " elements.");

                    } else {
                        Log.w(TAG, "setPoisMap - Tiles sense elements");
                    }
                }
            }
            else{
                Log.w(TAG, "setPoisMap - Tiles sense elements");
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }

        // Logs the parse time in milliseconds together with the tile position and zoom.
        long tack = System.currentTimeMillis()-tick;
        Log.d("REST_SERVICE", x+","+z+","+zoomProvaider+" - Time elapsed PARSE = "+tack+"ms.");
    }

    /**
     * Requests the service-area details for the POI's id using the stored token, device id and
     * device language, then stores the first AreaServei of the answer through MapaFragment under
     * that id.
     */
    private void fetchAreaServei(final Poi poi){
        final String id = poi.getId();
        String token = AppPreferences.getToken(self);
        String lang = getLenguage();
        String deviceId = AppPreferences.getUUID(self);

        // new Handler() binds to the calling thread's looper; setPoisMap runs in onPostExecute, so
        // the result is delivered on the main thread.
        AbertisRESTService.getAreaServei(self, token,lang,deviceId, id, new ResultReceiver(new Handler()) {
            @Override
            protected void onReceiveResult(int resultCode, Bundle resultData) {
                // Only status 200 is handled; other codes, an empty body or an empty list leave
                // nothing stored, and parse errors are printed.
                if (resultCode == 200) {
                    try {
                        String stringJson = resultData.getString("com.belsator.abertis.aae.REST_RESULT");

                        Log.d(TAG, "CAT AREAS_SERVICIO json areaservei");
                        Gson g = new Gson();

                        if(StringUtils.isNotEmpty(stringJson)) {
                            List<AreaServei> list = g.fromJson(stringJson, new TypeToken<ArrayList<AreaServei>>() {
                            }.getType());
                            if (list != null && list.size() > 0) {
                                AreaServei areaServeit = list.get(0);
                                if (areaServeit != null) {
                                    MapaFragment.setAreaServei(id, areaServeit);
                                }
                            }
                        }
                    }
                    catch (Exception e){
                        e.printStackTrace();
                    }
                }
            }
        });
    }

    /**
     * Returns the default locale's language code, sent with the service-area request.
     */
    private String getLenguage(){
        return Locale.getDefault().getLanguage();
    }

    private boolean isAreaServei(String category) {
        return category.equalsIgnoreCase("9CUASE");
    }

    /**
     * Resolves a string resource named "tomtom_" plus the event code, so code 401 looks up
     * tomtom_401. A missing resource makes getIdentifier return 0, getString then throws, and the
     * result is an empty string.
     */
    private String getInfoByCode(String code){
        try {
            String finalCode = "tomtom_" + code;
            String info = self.getString(self.getResources().getIdentifier(finalCode, "string", self.getPackageName()));
            if(info != null){
                return info;
            }
        }
        catch (Exception e){
            //nothing
        }
        return "";
    }

    private boolean isCarreteraTancadaTomTomFeature(String type){
        return type.equalsIgnoreCase("NetworkManagement");
    }

    private boolean isObresTomTomFeature(String type){
        return type.equalsIgnoreCase("MaintenanceWorks");
    }

    private boolean isAccidentTomTomFeature(String type) {
        return type.equalsIgnoreCase("Accident");
    }

    private boolean isObstruccioTomTomFeature(String type){
        return type.equalsIgnoreCase("EnvironmentalObstruction") ||
               type.equalsIgnoreCase("GeneralObstruction") ||
               type.equalsIgnoreCase("VehicleObstruction");
    }

    private boolean isRetencioTomTomFeature(String type) {
        return type.equalsIgnoreCase("AbnormalTraffic");
    }

    /**
     * Builds a TomTom incident's info text, starting from a string resource named after the
     * subtype. For roadworks the event-code text is preferred and the subtype text is its
     * fallback; for other types the result is subtype text, a pipe and event-code text. If the
     * subtype has no resource, the lookup throws and only the type's generic title from
     * getBasicTitle is returned.
     */
    private String getInfoTomTomFeature(JSONObject properties, String type, String subtype, String key) throws JSONException {
        String title = "";

        try {
            String basicTitle = self.getString(self.getResources().getIdentifier(subtype, "string", self.getPackageName()));
            if (isObresTomTomFeature(type) && subtype.equalsIgnoreCase("roadworks")) {
                title = getInfoByCode(key);
                if (title == null || title.isEmpty()) {
                    if (basicTitle != null && !basicTitle.isEmpty()) {
                        title = basicTitle;
                    } else {
                        Log.w("getInfoTomTomFeature", "type " + type + "  |  subtype " + subtype);
                        // Reached when the subtype resource exists but is empty: the generic type
                        // title replaces it, still followed by the event-code text.
                        title = getBasicTitle(type) + "|" + getInfoByCode(key);
                    }
                }
            } else {
                if (basicTitle != null && !basicTitle.isEmpty()) {
                    title = basicTitle + "|" + getInfoByCode(key);
                } else {
                    Log.w("getInfoTomTomFeature", "type " + type + "  |  subtype " + subtype);
                    title = getBasicTitle(type) + "|" + getInfoByCode(key);
                }
            }
        }
        catch (Exception e){
            title = getBasicTitle(type);
        }

        return title;
    }

    /**
     * Maps a TomTom type to a localized generic title; the three obstruction types share one text,
     * and unknown types get the generic incident text.
     */
    private String getBasicTitle(String type){
        String basicTitle;
        if (type.equalsIgnoreCase("EnvironmentalObstruction")) {
            basicTitle = self.getString(R.string.obstruccion);
        } else if (type.equalsIgnoreCase("GeneralObstruction")) {
            basicTitle = self.getString(R.string.obstruccion);
        }
        else if (type.equalsIgnoreCase("VehicleObstruction")) {
            basicTitle = self.getString(R.string.obstruccion);
        } else if (type.equalsIgnoreCase("Accident")) {
            basicTitle = self.getString(R.string.accidente);
        } else if (type.equalsIgnoreCase("MaintenanceWorks")) {
            basicTitle = self.getString(R.string.maintenanceWork);
        } else if (type.equalsIgnoreCase("NetworkManagement")) {
            basicTitle = self.getString(R.string.gestion_de_carreteras);
        }
        else {
            basicTitle = self.getString(R.string.incidencia);
        }

        return basicTitle;
    }

    /**
     * Builds three pipe-separated parts: the subtype label (unknown subtypes use the
     * queueing-traffic text), the average-speed label, and the delay label. The labels always
     * appear, but their values only when present and not "-1".
     */
    private String getInfoRetencioTomTomFeature(JSONObject properties, String subtype) throws JSONException {
        String title;
        if (subtype.equalsIgnoreCase("queueingTraffic")) {
            title = self.getString(R.string.queueingTraffic);
        } else if (subtype.equalsIgnoreCase("stationaryTraffic")) {
            title = self.getString(R.string.stationaryTraffic);
        } else if (subtype.equalsIgnoreCase("stopAndGo")) {
            title = self.getString(R.string.stop_and_go);
        } else if (subtype.equalsIgnoreCase("slowTraffic")) {
            title = self.getString(R.string.slowTraffic);
        } else {
            title = self.getString(R.string.queueingTraffic);
        }

        title += "|" + self.getString(R.string.average_speed) + ": ";
        if (properties.has("AVERAGESPEED") && !properties.getString("AVERAGESPEED").equalsIgnoreCase("-1")) {
            title += properties.getString("AVERAGESPEED") + " Km/h";
        }

        title += "|" + self.getString(R.string.delay_time_value) + ": ";
        if (properties.has("DELAYTIMEVALUE") && !properties.getString("DELAYTIMEVALUE").equalsIgnoreCase("-1")) {
            // Converts seconds to minutes rounded to two decimals: a value of 125 gives 125/60 =
            // 2.0833, times 100 rounds to 208, and dividing by 100 gives 2.08 min.
            double time = Math.round(Float.parseFloat(properties.getString("DELAYTIMEVALUE")) / 60.0F * 100.0F);
            title += time / 100.0 + " min";
        }

        return title;
    }


    /**
     * Converts tile x, y at zoom z into latitude and longitude bounds on the 256-pixel world map:
     * at z=2 each tile spans 64 pixels, so tile (1,1) covers pixels 64 to 128 on both axes, giving
     * southwest (0, -90) and northeast (about 66.51, 0).
     */
    private LatLngBounds getBounds(int x, int y, int z) {
        //Mida de la tessel·la en píxels del món de 256 px
        double tileSize = 256.0 / Math.pow(2, z);

        double pxMinX = x * tileSize;
        double pyMinY = y * tileSize;
        double pxMaxX = pxMinX + tileSize;
        double pyMaxY = pyMinY + tileSize;

        //BBOX: Bottom,left,top,right
        return new LatLngBounds(fromPointToLatLng(pxMinX, pyMaxY), fromPointToLatLng(pxMaxX, pyMinY));
    }

    /**
     * Longitude is linear in x at 256/360 pixels per degree, so x=64 gives -90. Latitude inverts
     * Mercator with 256/(2π) pixels per radian around the centre at 128, so y=128 gives latitude
     * 0.
     */
    private LatLng fromPointToLatLng(double x, double y) {
        double lon = (x - 128.0) / 0.7111111111111111;

        //Projecció inversa de Mercator sobre el món de 256 px
        double a = (y - 128.0) / -40.74366543152521;
        double b = Math.exp(a);
        double c = Math.atan(b);

        // The inverse Gudermannian 2·atan(e^a) − π/2 turns the scaled Mercator offset into
        // latitude in radians; a = π/2 gives about 1.16 radians, or 66.51 degrees.
        double r = 2*c-Math.PI/2;

        double latitude = r / (Math.PI / 180);

        return new LatLng(latitude, lon);
    }

}
