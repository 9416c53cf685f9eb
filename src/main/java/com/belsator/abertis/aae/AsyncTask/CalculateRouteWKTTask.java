package com.belsator.abertis.aae.AsyncTask;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

import com.belsator.abertis.aae.Model.Route.Route;
import com.belsator.abertis.aae.Model.Route.Route.Restriccions;
import com.belsator.abertis.aae.Model.Route.WktGeometry;
import com.belsator.abertis.aae.R;
import com.belsator.abertis.aae.utils.URLEncoder;

import java.io.IOException;
import java.net.URI;
import java.net.URISyntaxException;
import java.util.Map;
import java.util.Map.Entry;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.StatusLine;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Fetches the line geometry of a route the service has already computed, using the id stored on
 * the Route, and attaches it as a WktGeometry. doInBackground calls getRouteWKT only when the id
 * is set; that method builds the query with getRouteWKTURL, which shares the restriction mapping
 * of the route request through getValue and getParam, runs an HTTP GET and parses the answer in
 * parseRouteWKT. Every failure along this path yields null. The route then goes to the subclass's
 * onPostExecute.
 */
public abstract class CalculateRouteWKTTask extends AsyncTask<Route, Void, Route> {

	private static final String TAG = "CalculateRouteTask";

	/**
	 * Static and rewritten by each constructor; read in doInBackground as the service base URL.
	 */
	private static String URL;

	private Context self;

	public CalculateRouteWKTTask(Context c) {
		this.self = c;
		URL = this.self.getResources().getString(R.string.urlCercaliaWS);
	}

	@Override
	protected Route doInBackground(Route... params) {
		Route route = params[0];
		String route_id = route.getId();
		// A Route without an id, such as one whose route request failed, is returned unchanged.
		if (route_id != null) {
			WktGeometry wkt = getRouteWKT(URL, route_id, route.isOptima(), route.getRestrictions());
			// Set even when the fetch failed, so a geometry stored earlier is replaced by null.
			route.setWKT(wkt);
			Log.d(TAG, "ROUTE " + route_id + ": " + wkt);
		}
		return route;
	}

	private WktGeometry getRouteWKT(String ajrWS, String route_id, boolean optima, Map<Restriccions, String> restricciones) {
		HttpGet httpget = new HttpGet();
		HttpClient httpclient = new DefaultHttpClient();
		try {
			// This local shadows the static field of the same name.
			String URL = this.getRouteWKTURL(ajrWS, route_id, optima, restricciones);
			httpget.setURI(new URI(URL));

			// Execute HTTP GET request
			HttpResponse response = httpclient.execute(httpget);

			HttpEntity entity = response.getEntity();

			StatusLine statusLine = response.getStatusLine();
			String charset = "UTF-8";
			if (entity != null && EntityUtils.getContentCharSet(entity) != null) {
				charset = EntityUtils.getContentCharSet(entity);
			}
			int statusCode = 0;
			if (statusLine != null) {
				statusCode = statusLine.getStatusCode();
			}

			// Any body is parsed regardless of status; only a missing body logs the code and falls
			// through to null.
			if (entity != null) {
				String json = EntityUtils.toString(entity, charset);
				return parseRouteWKT(new JSONObject(json));
			} else {
				Log.w(TAG, "Error. status code = " + statusCode);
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
			httpclient.getConnectionManager().shutdown();
		}
		return null;
	}

	private String getRouteWKTURL(String ajrWS, String route_id, boolean optima, Map<Restriccions, String> restricciones) {
		String paramURL = null;
		try {
			paramURL = "cmd=geom";
			// Uses the same weight choice as the route request, driven by optima.
			paramURL += "&routeweight=" + (optima ? "realtime" : "time");
			paramURL += "&iweight=realtime";
			paramURL += "&tolerance=5";
			paramURL += "&ocs=4326";
			paramURL += "&routeid=" + route_id;

			// Restrictions add the logistics network and one parameter per usable entry, as in the
			// route request.
			if (restricciones != null && !restricciones.isEmpty()) {
				paramURL += "&net=logistics";
				for (Map.Entry<Restriccions, String> restriccion : restricciones.entrySet()) {
					String value = this.getValue(restriccion);
					if (value == null) {
						Log.w(TAG, "Restriction " + restriccion.getKey() + " skipped: no usable value");
						continue;
					}
					paramURL += "&" + this.getParam(restriccion.getKey()) + "=" + value;
				}
			}
			// Only the route id and restrictions are needed here; no origin, destination or
			// waypoint is sent.
			ajrWS = ajrWS + "?" + URLEncoder.encode(paramURL);
			Log.d(TAG, "[CalculateRouteWKTTask: getRouteWKTURL] URL = " + ajrWS);
		} catch (Exception e) {
			e.printStackTrace();
			// On any failure an empty string is returned in place of the URL.
			ajrWS = "";
		}
		return ajrWS;
	}

	/**
	 * Needs cercalia.geometry.route.wkt with both $valor and tolerance; the two are passed to
	 * WktGeometry with tolerance first. A missing wkt object or key throws and is caught, giving
	 * null.
	 */
	private WktGeometry parseRouteWKT(JSONObject jo) {
		try {
			jo = jo.getJSONObject("cercalia");
			if (jo.has("geometry") && jo.getJSONObject("geometry").has("route")) {
				String valor = jo.getJSONObject("geometry").getJSONObject("route").getJSONObject("wkt")
						.getString("$valor");
				String tolerance = jo.getJSONObject("geometry").getJSONObject("route").getJSONObject("wkt").getString("tolerance");
				return new WktGeometry(tolerance, valor);
			}
		} catch (JSONException ex) {
			ex.printStackTrace();
		}
		return null;
	}

	private String getParam(Restriccions key) {
		// vweight=23.4 &vaxleweight=5.6 &vheight=5.6 & vlength=5.6 & vwidth=5.6

		if (key.equals(Restriccions.weight)) {
			return "vweight";
		} else if (key.equals(Restriccions.eweightAxl)) {
			return "vaxleweight";
		} else if (key.equals(Restriccions.height)) {
			return "vheight";
		} else if (key.equals(Restriccions.length)) {
			return "vlength";
		} else if (key.equals(Restriccions.width)) {
			return "vwidth";
		} else if (key.equals(Restriccions.rimp)) {
			return "rimp";
		}
		return "";
	}

	/**
	 * Maps values as in the route task: height, length and width multiplied by 100, rimp to
	 * "true", the rest unchanged.
	 */
	private String getValue(Entry<Restriccions, String> entry) {
		Restriccions key = entry.getKey();
		if (key.equals(Restriccions.height)) {
			return valueToCentimeters(entry.getValue());
		} else if (key.equals(Restriccions.length)) {
			return valueToCentimeters(entry.getValue());
		} else if (key.equals(Restriccions.width)) {
			return valueToCentimeters(entry.getValue());
		} else if (key.equals(Restriccions.rimp)) {
			return "true";
		}
		return entry.getValue();
	}

	 /**
	  * Parses metres, decimals included, as the route request does: "4" gives "400". Null, empty
	  * and unparsable input give null.
	  */
	 private static String valueToCentimeters(String value){
		    // Unlike the route task's copy, a parse failure here is not logged.
		    try{
		        if(value == null || value.isEmpty()) {
		            return null;
		        }
		 
		        return Integer.valueOf((int)(Float.parseFloat(value) * 100.0f)).toString();
		    } catch(Exception e){
		    }
		    return null;
		}
	 
	@Override
	protected abstract void onPostExecute(Route result);
}
