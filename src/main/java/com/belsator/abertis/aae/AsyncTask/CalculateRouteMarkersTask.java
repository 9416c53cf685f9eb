/*
 * Fetches the points of interest along a calculated route from a web service and attaches them to
 * the route. doInBackground takes the first Route argument, builds a comma-separated category list
 * from the route's marker flags, and passes it with the route id to getRoutePois. That method
 * builds the request URL, runs an HTTP GET and parses the JSON reply into Poi objects. The same
 * Route gets setPois and is returned, and subclasses must implement onPostExecute to use it on the
 * UI thread.
 */
package com.belsator.abertis.aae.AsyncTask;

import android.content.Context;
import android.os.AsyncTask;
import android.text.TextUtils;
import android.util.Log;

import com.belsator.abertis.aae.Model.Poi;
import com.belsator.abertis.aae.Model.Route.Route;
import com.belsator.abertis.aae.R;
import com.belsator.abertis.aae.utils.URLEncoder;

import java.io.IOException;
import java.net.URI;
import java.net.URISyntaxException;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.StatusLine;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public abstract class CalculateRouteMarkersTask extends AsyncTask<Route, Void, Route> {

    private static final String TAG = "CalculateRouteMarkersTask";

    private Context self;
    /**
     * Static fields set by every constructor, so all instances share the values read from the last
     * context.
     */
    private static String URL;
    private static String POIS_SERVICIOS;
    private static String POIS_INCIDENCIAS;
    private static String POIS_PIT;
    private static String POIS_RESTAURANTES;
    private static String POIS_HOTELES;

    public CalculateRouteMarkersTask(Context context) {
        self = context;
        URL = self.getResources().getString(R.string.urlCercaliaWS);
        POIS_SERVICIOS = self.getResources().getString(R.string.catsPoisServicios);
        POIS_INCIDENCIAS = self.getResources().getString(R.string.catsPoisIncidencias);
        POIS_PIT = self.getResources().getString(R.string.catsPoisPIT);
        POIS_RESTAURANTES = self.getResources().getString(R.string.catsPoisRestaurantes);
        POIS_HOTELES = self.getResources().getString(R.string.catsPoisHoteles);
    }

    @Override
    protected Route doInBackground(Route... params) {
        // Only params[0] is used, and that Route object is updated in place and returned.
        Route route = params[0];
        List<Poi> pois = getRoutePois(URL, route.getId(), getCats(route));
        route.setPois(pois);
        return route;
    }

    /**
     * Adds the category string of each enabled marker type in a fixed order, e.g. services and
     * hotels enabled gives POIS_SERVICIOS + "," + POIS_HOTELES; with none enabled the result is an
     * empty string.
     */
    private String getCats(Route route) {
        List<String> cats = new ArrayList<String>();
        if(route.isMarkersServicios()) cats.add(POIS_SERVICIOS);
        if(route.isMarkersIncidencias()) cats.add(POIS_INCIDENCIAS);
        if(route.isMarkersPIT()) cats.add(POIS_PIT);
        if(route.isMarkersRestaurantes()) cats.add(POIS_RESTAURANTES);
        if(route.isMarkersHoteles()) cats.add(POIS_HOTELES);
        return TextUtils.join(",", cats);
    }

    /**
     * Never returns null: the list starts empty and is replaced only when a body is parsed, and
     * caught errors keep the empty list. The body is decoded with the charset named in its
     * Content-Type header, or UTF-8 if none is named. The client is made per call and shut down in
     * finally.
     */
    private List<Poi> getRoutePois(String url, String routeId, String cats)  {
        HttpGet httpGet = new HttpGet();
        List<Poi> pois = new ArrayList<Poi>();
        DefaultHttpClient httpClient = new DefaultHttpClient();
        try {
            httpGet.setURI(new URI(getRoutePoisURL(url, routeId, cats)));
            HttpResponse response = httpClient.execute(httpGet);
            HttpEntity entity = response.getEntity();
            StatusLine statusLine = response.getStatusLine();
            // The charset is taken from the Content-Type header when it names one, otherwise UTF-8.
            String encoding = entity != null && EntityUtils.getContentCharSet(entity) != null ? EntityUtils.getContentCharSet(entity) : "UTF-8";
            int status = statusLine != null ? statusLine.getStatusCode() : 0;
            if (entity != null) {
                JSONObject result = new JSONObject(EntityUtils.toString(entity, encoding));
                pois = parseRoutePois(result);
                Log.i(TAG, "Num elelments poi on route = " + pois.size());
            } else {
                Log.w(TAG, "Error. status code = " + status);
            }
        } catch (URISyntaxException e) {
            e.printStackTrace();
        } catch (ClientProtocolException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } catch (JSONException e) {
            e.printStackTrace();
        } finally {
            httpClient.getConnectionManager().shutdown();
        }
        return pois;
    }

    private String getRoutePoisURL(String url, String routeId, String cats) {
        String path = "";
        try {
            // The query asks for the time-weighted route geometry with tolerance 5 and POIs of the
            // given categories within buffer 100 of routeId. The whole query string, separators
            // included, goes through the app's URLEncoder.encode before url and '?' are prepended.
            path = "cmd=geom&routeweight=time&tolerance=5&routeid=" + routeId + "&getpoicats=" + cats + "&buffer=100";
            path = url + "?" + URLEncoder.encode(path);
        } catch (Exception e) {
            e.printStackTrace();
            // On failure an empty string is returned and then used as the request URI.
            path = "";
        }
        return path;
    }

    /**
     * Expects cercalia.getpoicats.poilist.poi as an array; a null getpoicats or poilist gives an
     * empty list.
     */
    private List<Poi> parseRoutePois(JSONObject json) {
        List<Poi> pois = new ArrayList<Poi>();
        try {
            json = json.getJSONObject("cercalia");
            if (!json.isNull("getpoicats") && !json.getJSONObject("getpoicats").isNull("poilist")) {
                JSONArray jsonArray = json.getJSONObject("getpoicats").getJSONObject("poilist").getJSONArray("poi");
                JSONObject jsonObject = null;
                for (int i = 0; i < jsonArray.length(); i++) {
                    jsonObject = (JSONObject) jsonArray.get(i);
                    // Takes id, category_id, name.$valor and info.$valor, then coord.y before
                    // coord.x for the coordinates. A JSONException on any entry ends the loop, but
                    // the POIs already added are kept.
                    Poi poi = new Poi(jsonObject.getString("id"), jsonObject.getString("category_id"), jsonObject.getJSONObject("name").getString("$valor"), jsonObject.getJSONObject("info").getString("$valor"), Double.parseDouble(jsonObject.getJSONObject("coord").getString("y")), Double.parseDouble(jsonObject.getJSONObject("coord").getString("x")));
                    pois.add(poi);
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return pois;
    }

    /**
     * Declared abstract so each subclass decides how the route and its POIs are used on the UI
     * thread.
     */
    protected abstract void onPostExecute(Route route);
}
