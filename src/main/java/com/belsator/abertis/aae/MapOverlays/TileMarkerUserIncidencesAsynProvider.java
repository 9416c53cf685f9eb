/*
 * Supplies map tiles for one zoom level and, each time a tile is requested, loads user-reported
 * incidences for that tile's area and draws them as markers on the GoogleMap. getTile turns the
 * tile coordinates into a LatLngBounds via getBounds and fromPointToLatLng, then starts a
 * MarkersTaskUserIncidences for that box. The task's JSON result goes to setPoisMap, which parses
 * it with Gson and adds a marker for each new incidence inside the box. Markers from all tiles
 * share lMarkers, keyed by incidence id. Running tasks are tracked in listTasks so removeTasks can
 * cancel them and clear the map.
 */
package com.belsator.abertis.aae.MapOverlays;

import android.content.Context;
import android.graphics.Color;
import android.os.AsyncTask;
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
import com.belsator.abertis.aae.AsyncTask.MarkersTaskUserIncidences;
import com.belsator.abertis.aae.Model.Incidencia;
import com.belsator.abertis.aae.Model.Poi;
import com.belsator.abertis.aae.R;
import com.belsator.abertis.aae.utils.StringUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class TileMarkerUserIncidencesAsynProvider implements TileProvider {
    /**
     * Tile edge in pixels, and also the world width in projection units used by getBounds, so it
     * has to stay equal to TILE_SIZE in fromPointToLatLng.
     */
    private static final int SIZE = 256;

    private static final String TAG = "TileMarkerAsyn";

    private Context self;

    // Gestió dels markers
    private int zoomProvaider = -1;
    /**
     * Markers currently on the map, keyed by incidence id; setPoisMap skips ids already present,
     * so an incidence returned by several tile requests gets one marker.
     */
    private Map<String, Marker> lMarkers;
    /**
     * Polygons added to the map; removeMarkers removes and clears them together with the markers.
     */
    private List<Polygon> lPolygon;
    private GoogleMap map;
    private boolean enabled = true;
    /**
     * Comma-joined category list sent with every request, with METEO already replaced by the
     * zoom-specific code.
     */
    private String poiCats;
    private int getPoiCats;
    /**
     * Tasks started and not yet finished or cancelled; every access synchronizes on the list
     * itself because tasks are added from getTile and removed in the task callbacks.
     */
    private List<MarkersTaskUserIncidences> listTasks = new ArrayList<>();

    private static final String IMAGE_BLANK = "iVBORw0KGgoAAAANSUhEUgAAAQAAAAEACAYAAABccqhmAAAAGXRFWHRTb2Z0d2FyZQBBZG9iZSBJbWFnZVJlYWR5ccllPAAAAl1JREFUeNrs1DEBAAAIwzDAv+dhAAckEnq0kxTw00gABgAYAGAAgAEABgAYAGAAgAEABgAYAGAAgAEABgAYAGAAgAEABgAYAGAAgAEABgAYAGAAgAEABgAYAGAAgAEABgAYAGAAgAEABgAYAGAAgAGAAQAGABgAYACAAQAGABgAYACAAQAGABgAYACAAQAGABgAYACAAQAGABgAYACAAQAGABgAYACAAQAGABgAYACAAQAGABgAYACAAQAGABgAYACAAYABAAYAGABgAIABAAYAGABgAIABAAYAGABgAIABAAYAGABgAIABAAYAGABgAIABAAYAGABgAIABAAYAGABgAIABAAYAGABgAIABAAYAGABgAIABAAYAGABgAIABgAEABgAYAGAAgAEABgAYAGAAgAEABgAYAGAAgAEABgAYAGAAgAEABgAYAGAAgAEABgAYAGAAgAEABgAYAGAAgAEABgAYAGAAgAEABgAYAGAAgAEABgAYAGAAgAGAAQAGABgAYACAAQAGABgAYACAAQAGABgAYACAAQAGABgAYACAAQAGABgAYACAAQAGABgAYACAAQAGABgAYACAAQAGABgAYACAAQAGABgAYACAAYABAAYAGABgAIABAAYAGABgAIABAAYAGABgAIABAAYAGABgAIABAAYAGABgAIABAAYAGABgAIABAAYAGABgAIABAAYAGABgAIABAAYAGABgAIABAAYAGABgAIABgAEABgAYAGAAgAEABgAYAGAAgAEABgAYAGAAgAEABgAYAGAAgAEABgAYAGAAgAEABgAYAGAAgAEABgAYAGAAgAEABgAYAGAAgAEAlxVgAOfKBP0Ih/ieAAAAAElFTkSuQmCC";

    /**
     * @param context Context
     * @param map GoogleMap
     * @param zoomProvaider Integer
     * @param catList List
     * @param poiCats Integer
     */
    public TileMarkerUserIncidencesAsynProvider(Context context, GoogleMap map, int zoomProvaider,
                                                List<String> catList, int poiCats) {
        // Must be assigned before getCategoriesList runs, because zoomToMeteoCat reads it to pick
        // the METEO code.
        this.zoomProvaider = zoomProvaider;
        this.lMarkers = new HashMap<>();
        this.lPolygon = new ArrayList<>();
        this.map = map;
        self = context;
        // catList is changed in place when it contains METEO, so the caller's list changes too.
        this.poiCats = getCategoriesList(catList);
        this.getPoiCats = poiCats;
    }

    @Override
    public Tile getTile(int x, int y, int zoom) {
        Log.d(TAG + " - getTile" + zoomProvaider, "Tile = " + x + ", " + y + ", " + zoom);
        // Si coincideixen els zooms: descarregem i parsejem
        if (zoomProvaider == zoom) {
            // Only the zoom level this provider was built for starts a download; the request runs
            // asynchronously, so the tile is returned before its markers appear.
            getJsonPois(getBounds(x, y, zoom), x, y);
            // The tile image comes from a fixed Base64 string decoded without padding; markers are
            // drawn separately on the map, not into this tile.
            return new Tile(SIZE, SIZE, Base64.decode("iVBORw0KGgoAAAANSUhEUgAAAQAAAAEACAYAAABccqhmAAAAGXRFWHRTb2Z0d2FyZQBBZG9iZSBJbWFnZVJlYWR5ccllPAAAAl1JREFUeNrs1DEBAAAIwzDAv+dhAAckEnq0kxTw00gABgAYAGAAgAEABgAYAGAAgAEABgAYAGAAgAEABgAYAGAAgAEABgAYAGAAgAEABgAYAGAAgAEABgAYAGAAgAEABgAYAGAAgAEABgAYAGAAgAGAAQAGABgAYACAAQAGABgAYACAAQAGABgAYACAAQAGABgAYACAAQAGABgAYACAAQAGABgAYACAAQAGABgAYACAAQAGABgAYACAAQAGABgAYACAAYABAAYAGABgAIABAAYAGABgAIABAAYAGABgAIABAAYAGABgAIABAAYAGABgAIABAAYAGABgAIABAAYAGABgAIABAAYAGABgAIABAAYAGABgAIABgAEABgAYAGAAgAEABgAYAGAAgAEABgAYAGAAgAEABgAYAGAAgAEABgAYAGAAgAEABgAYAGAAgAEABgAYAGAAgAEABgAYAGAAgAEABgAYAGAAgAEABgAYAGAAgAGAAQAGABgAYACAAQAGABgAYACAAQAGABgAYACAAQAGABgAYACAAQAGABgAYACAAQAGABgAYACAAQAGABgAYACAAQAGABgAYACAAQAGABgAYACAAYABAAYAGABgAIABAAYAGABgAIABAAYAGABgAIABAAYAGABgAIABAAYAGABgAIABAAYAGABgAIABAAYAGABgAIABAAYAGABgAIABAAYAGABgAIABgAEABgAYAGAAgAEABgAYAGAAgAEABgAYAGAAgAEABgAYAGAAgAEABgAYAGAAgAEABgAYAGAAgAEABgAYAGAAgAEABgAYAGAAgAEAlxVgAOfKBP0Ih/ieAAAAAElFTkSuQmCC",
                    Base64.NO_PADDING), 1);
        }
        // Other zoom levels get NO_TILE and start no request.
        return NO_TILE;
    }

    /**
     * @param bbox Bounding box of the tile
     * @param x Tile x
     * @param y Tile y
     */
    private void getJsonPois(LatLngBounds bbox, final int x, final int y) {
        MarkersTaskUserIncidences.MarkerTaskIn in = new MarkersTaskUserIncidences.MarkerTaskIn(bbox,
                zoomProvaider, poiCats, getPoiCats, x, y);
        MarkersTaskUserIncidences markersTask = new MarkersTaskUserIncidences(self) {
            @Override
            protected void onPostExecute(String json) {
                // onPostExecute runs on the UI thread; the task removes itself first so
                // removeTasks does not try to cancel a finished task.
                synchronized (listTasks) {
                    listTasks.remove(this);
                }
                // A null result is only logged, and no markers are added for this tile.
                if (json != null) {
                    setPoisMap(json, bbox, x, y);
                } else {
                    Log.e(TAG, "Null json recived. No internet connection?");
                }
            }

            @Override
            protected void onCancelled (String json) {
                synchronized (listTasks) {
                    listTasks.remove(this);
                }
                // A cancelled task clears every marker and polygon on the map, not only those from
                // its own tile.
                removeMarkers();
            }
        };
        // The thread pool executor lets tiles download in parallel instead of one after another.
        // Each task is kept until it finishes so removeTasks can cancel it.
        synchronized (listTasks) {
            listTasks.add(markersTask);
        }
        markersTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, in);
    }

    /**
     * 1 - Cancelar todas las tareas en ejecución
     * 2 - Remover todos los marcadores actuales del mapa.
     */
    public void removeTasks() {
        try {
            synchronized (listTasks) {
                for (MarkersTaskUserIncidences m : listTasks) {
                    // cancel(true) may interrupt the running download; tasks that are cancelled
                    // then run onCancelled, which also calls removeMarkers.
                    m.cancel(true);
                }
                listTasks.clear();
            }
            // Runs even when no task was pending, so the map is cleared in every case.
            removeMarkers();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Canvia la categoria METEO per la categoria corresponent al zoom
     *
     * @param catList List(String)
     * @return String
     */
    private String getCategoriesList(List<String> catList) {
        // Only the first METEO entry is replaced; indexOf gives -1 when it is absent and the list
        // is joined unchanged. Example: ["A", "METEO"] at zoom 10 becomes "A,D00M07".
        int index = catList.indexOf("METEO");
        Log.d(TAG, "METEO index = " + index);
        if (index > -1) {
            catList.set(index, zoomToMeteoCat());
            return TextUtils.join(",", catList);
        }
        return TextUtils.join(",", catList);
    }

    /**
     * @return String
     */
    private String zoomToMeteoCat() {
        // Each zoom step below 12 moves one code up: zoom 12 or more gives D00M05, zoom 11 gives
        // D00M06, and so on to zoom 5 giving D00M12; zoom 4 or less, including the default -1,
        // gives D00M13.
        if (zoomProvaider >= 12) {
            return "D00M05";
        } else if (zoomProvaider == 11) {
            return "D00M06";
        } else if (zoomProvaider == 10) {
            return "D00M07";
        } else if (zoomProvaider == 9) {
            return "D00M08";
        } else if (zoomProvaider == 8) {
            return "D00M09";
        } else if (zoomProvaider == 7) {
            return "D00M10";
        } else if (zoomProvaider == 6) {
            return "D00M11";
        } else if (zoomProvaider == 5) {
            return "D00M12";
        } else {
            return "D00M13";
        }
    }

    /**
     * @param cat String
     * @return String
     */
    private String getCategoryCode(String cat) {
        if (cat.equalsIgnoreCase("D00M05") || cat.equalsIgnoreCase("D00M06") ||
                cat.equalsIgnoreCase("D00M07") || cat.equalsIgnoreCase("D00M08") ||
                cat.equalsIgnoreCase("D00M09") || cat.equalsIgnoreCase("D00M10") ||
                cat.equalsIgnoreCase("D00M11") || cat.equalsIgnoreCase("D00M12") ||
                cat.equalsIgnoreCase("D00M13")) {
            return "METEO";
        }
        return cat;
    }

    /**
     * Esborra tots els markers i polígons mostrats al mapa
     */
    public void removeMarkers() {
        // Esborrem markers actuals a la pantalla
        int count = 0;
        enabled = false;
        // Every marker is removed from the map before the id index is cleared, so no marker is
        // left on screen without a reference.
        for (Map.Entry<String, Marker> m : lMarkers.entrySet()) {
            m.getValue().remove();
            count++;
        }

        Log.d(TAG, "Esborrats " + count + " elements");
        // Esborrem TOTS lo markers
        lMarkers.clear();

        // Esborrem els polígons
        for(Polygon p : lPolygon)
            p.remove();
        lPolygon.clear();
    }

    private void setSquareMap(LatLngBounds bbox) {
        // West: Southwest, East: Northeast
        lPolygon.add(map.addPolygon(new PolygonOptions()
                .add(new LatLng(bbox.southwest.latitude, bbox.southwest.longitude),
                        new LatLng(bbox.northeast.latitude, bbox.southwest.longitude),
                        new LatLng(bbox.northeast.latitude, bbox.northeast.longitude),
                        new LatLng(bbox.southwest.latitude, bbox.northeast.longitude),
                        new LatLng(bbox.southwest.latitude, bbox.southwest.longitude))
                .strokeColor(Color.RED)));
    }

    /**
     * @param jsonPois String
     */
    private void setPoisMap(String jsonPois, LatLngBounds bbox, int x, int y) {
        // The parse time is logged at the end even when parsing fails, since both catch blocks
        // fall through to it.
        long startTimer = System.currentTimeMillis();
        try {
            // An empty or blank response only logs a warning.
            if (StringUtils.isNotEmptyTrim(jsonPois)) {
                // deserialize to Incidencia object
                Incidencia[] listIncidencies;
                Gson gson = new Gson();
                // Gson expects a JSON array here; a malformed body throws, and the outer catch
                // drops the whole tile.
                listIncidencies = gson.fromJson(jsonPois, Incidencia[].class);
                for(Incidencia inci : listIncidencies)
                {
                    // The inner try isolates each incidence, so one bad entry, such as a
                    // non-numeric level_number, only drops that marker.
                    try {
                        // Ids already drawn are skipped, so overlapping tiles or repeated
                        // responses add no duplicates.
                        if (!lMarkers.containsKey(inci.getId()))
                        {
                            String title = null;
                            // A blank title falls back to localized text chosen by tipus in
                            // getTitle; a null title from either path becomes an empty string
                            // below.
                            if (StringUtils.isEmptyTrim(inci.getTitle())) {
                                title = getTitle(inci);
                            } else {
                                title = inci.getTitle();
                            }
                            String desc = "";
                            if (title != null) {
                                title = title.trim();
                            } else {
                                title = "";
                            }
                            if (inci.getDesc() != null) {
                                desc = inci.getDesc().trim();
                            }
                            // The Poi category is fixed to U, and the coordinates are passed as
                            // getY then getX.
                            Poi poi = new Poi(inci.getId(), "U", title, desc, inci.getY(), inci.getX());
                            poi.setInfo((desc != null) ? desc : "");

                            // tipus A with level 2 gives AG and any other level gives AL; tipus R
                            // with level 3 gives RP, level 2 gives RI, and any other level gives
                            // RM. With no level the tipus itself is used. A non-blank tipus other
                            // than A or R, with a level present, sets no subcategory.
                            if (StringUtils.isNotEmptyTrim(inci.getTipus())) {
                                if(inci.getLevel_number() != null) {
                                     if (inci.getTipus().equalsIgnoreCase("A")){
                                         if( Integer.parseInt(inci.getLevel_number()) == 2)
                                             poi.setSubcategory("AG");
                                         else
                                             poi.setSubcategory("AL");
                                     }else if (inci.getTipus().equalsIgnoreCase("R")) {
                                         if( Integer.parseInt(inci.getLevel_number()) == 3)
                                            poi.setSubcategory("RP");
                                         else if( Integer.parseInt(inci.getLevel_number()) == 2)
                                             poi.setSubcategory("RI");
                                         else
                                             poi.setSubcategory("RM");
                                     }
                                }else{
                                    poi.setSubcategory(inci.getTipus());
                                }
                            } else {
                                poi.setSubcategory(inci.getTipus());
                            }

                            // Only incidences inside this tile's box get a marker, so each point
                            // is drawn by the tile that contains it; the title adds the info on a
                            // second line when the info is not blank.
                            if (poi.isInsideBbox(bbox)) {
                                Marker temp = map
                                        .addMarker(new MarkerOptions().position(new LatLng(poi.getLatitude(), poi.getLongitude()))
                                                .title(poi.getTitle() + (StringUtils.isNotEmptyTrim(poi.getInfo()) ? ("\n" + poi.getInfo()) : ""))
                                                .icon(poi.getMarker()));
                                lMarkers.put(poi.getId(), temp);
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                Log.d(TAG, "ELEMENTS " + zoomProvaider + ": " + lMarkers.size() + " elements.");
            } else {
                Log.w(TAG + " - setPoisMap", "Tiles sense elements");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        long endTimer = System.currentTimeMillis() - startTimer;
        Log.d("REST_SERVICE", "" + x + "," + y + "," + zoomProvaider + " - Time elapsed PARSE = " + endTimer + "ms.");
    }

    private String getTitle(Incidencia inci) {
        // Compared case-sensitively, unlike the tipus checks in setPoisMap; a null tipus throws
        // here, and the per-incidence catch in setPoisMap skips that entry.
        if (inci.getTipus().equals("D")) {
            return self.getString(R.string.animal_en_la_calzada);
        } else if(inci.getTipus().equals("V")) {
            return self.getString(R.string.vehiculo_averiado);
        }else if(inci.getTipus().equals("C")) {
            return self.getString(R.string.objeto_en_la_calzada);
        }else{
            return self.getString(R.string.incidencia);
        }
    }

    private LatLngBounds getBounds(int x, int y, int z) {
        // The world is SIZE units wide with 2^z tiles per side, so one tile spans SIZE/2^z units.
        // y grows southward, so the south-west corner uses y+1 and the north-east corner uses y.
        // Example: z=1, x=0, y=0 gives size 128, SW point (0,128) and NE point (128,0), which map
        // to a box from lat 0, lng -180 to lat about 85.05, lng 0.
        double size = SIZE / Math.pow(2, z);
        double[] pSwPoint = {size * x, size * (y+ 1)};
        pSwPoint[0] = size * x;
        pSwPoint[1] = size * (y + 1);
        double[] pNePoint = {size * (x + 1), size * y};
        return new LatLngBounds(fromPointToLatLng(pSwPoint[0], pSwPoint[1]),
                fromPointToLatLng(pNePoint[0], pNePoint[1]));
    }

    /** Projection **/
    private LatLng fromPointToLatLng(double x, double y) {
        // Inverse spherical Mercator on a 256-unit world whose centre (128,128) is lat 0, lng 0.
        // Longitude is linear, so x=0 gives -180. Latitude is 2·atan(exp(-(y-128)/radius)) - π/2
        // in radians: y=128 gives 0, and y=0 gives exp(π), about 85.05 degrees, the usual Mercator
        // limit.
        int TILE_SIZE = 256;
        double latRadius = TILE_SIZE / (2 * Math.PI);
        int lngOffset = TILE_SIZE / 2;
        double latOffset = TILE_SIZE / 2;

        double lat = (2 * Math.atan(Math.exp((y - latOffset) / -latRadius)) - Math.PI / 2)
                / (Math.PI / 180);
        double lng = (x - lngOffset) / (TILE_SIZE / 360d);

        return new LatLng(lat, lng);
    }

}
