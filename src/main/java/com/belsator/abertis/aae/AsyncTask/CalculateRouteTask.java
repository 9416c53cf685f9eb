package com.belsator.abertis.aae.AsyncTask;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

import com.belsator.abertis.aae.Model.Route.Route;
import com.belsator.abertis.aae.Model.Route.Route.Restriccions;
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
 * Asks the routing web service named by R.string.urlCercaliaWS for a route on a worker thread and
 * writes the answer into the Route it was given. doInBackground passes the first Route to
 * getRouteId, which builds the query with getRouteIdURL (each restriction becomes a parameter
 * through getValue and getParam), runs an HTTP GET and hands the JSON to parseRouteId. That parser
 * sets the id, distance, times and costs, or an error text built with the constructor's context.
 * The same Route object reaches the subclass's onPostExecute, and on any failure it keeps what it
 * held before.
 */
public abstract class CalculateRouteTask extends AsyncTask<Route, Void, Route> {

	private static final String TAG = "CalculateRouteTask";

	/**
	 * Static, so each constructor call overwrites it for every instance; it holds the service base
	 * URL without a query.
	 */
	private static String URL;

	private Context self;

	public CalculateRouteTask(Context c) {
		this.self = c;
		URL = this.self.getResources().getString(R.string.urlCercaliaWS);
	}

	@Override
	protected Route doInBackground(Route... params) {
		// Only the first Route is used, so execute needs at least one; getRouteId returns that
		// same object, filled or not.
		Route route = getRouteId(params[0]);
		Log.d(TAG, "ROUTE " + route.getId());
		return route;
	}

	private Route getRouteId(Route route) {
		HttpGet httpget = new HttpGet();
		HttpClient httpclient = new DefaultHttpClient();
		try {
			// A waypoint is sent only when isPuntPas is true; passing null makes getRouteIdURL
			// leave out mo_1.
			httpget.setURI(new URI(this.getRouteIdURL(URL, route.getOrigenLatLngString(), route.getDestiLatLngString(),
					route.isPuntPas() ? route.getPuntPasLatLngString() : null, route.isOptima(), route
							.getRestrictions())));

			// Execute HTTP GET request
			Log.d(TAG, "Executing request: " + httpget.getURI().toString());

			HttpResponse response = httpclient.execute(httpget);

			HttpEntity entity = response.getEntity();

			StatusLine statusLine = response.getStatusLine();
			// Falls back to UTF-8 unless the entity's content type names a charset.
			String charset = "UTF-8";
			if (entity != null && EntityUtils.getContentCharSet(entity) != null) {
				charset = EntityUtils.getContentCharSet(entity);
			}
			int statusCode = 0;
			if (statusLine != null) {
				statusCode = statusLine.getStatusCode();
			}

			// The body is parsed whatever the status code; the code is only logged when the
			// response has no body.
			if (entity != null) {
				String json = EntityUtils.toString(entity, charset);
				Log.d(TAG, "json: " + json);
				route = parseRouteId(new JSONObject(json), route);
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
			// Runs on every path, so the client's connections are released even after a failure.
			httpclient.getConnectionManager().shutdown();
		}

		return route;
	}

	/**
	 * Builds the query in a fixed order and encodes all of it after the '?'. Example: optima
	 * false, origin "41.3,2.1", destination "40.4,-3.7", height "2.5" and no waypoint give
	 * cmd=route&report=1&weight=time&iweight=realtime&mocs=gdd&mo_o=41.3,2.1&mo_d=40.4,-3.7&net=logistics&vheight=250
	 * before encoding.
	 */
	private String getRouteIdURL(String ajrWS, String origen, String desti, String punt_pas, boolean optima,
			Map<Restriccions, String> restricciones) {
		String paramURL = "cmd=route&report=1";

		paramURL += "&weight=" + (optima ? "realtime" : "time");
		paramURL += "&iweight=realtime";

		paramURL += "&mocs=gdd";
		paramURL += "&mo_o=" + origen;
		paramURL += "&mo_d=" + desti;

		// Any restriction switches the request to the logistics network and adds one parameter per
		// map entry with a usable value, in the map's iteration order.
		if (restricciones != null && !restricciones.isEmpty()) {
			// Added even when every entry is then skipped for lacking a value.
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

		if (punt_pas != null && punt_pas.length() > 0) {
			paramURL += "&mo_1=" + punt_pas;
		}
		ajrWS = ajrWS + "?" + URLEncoder.encode(paramURL);
		Log.d(TAG, "[CalculateRouteTask: getRouteIdURL] URL = " + ajrWS);
		return ajrWS;
	}

	/**
	 * Height, length and width go through valueToCentimeters; rimp always sends "true" whatever
	 * its stored value; any other key sends its value as stored.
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
	  * Multiplies by 100 and truncates toward zero: "2.5" gives "250", "1.239" gives "123". Null,
	  * empty or unparsable input gives null, which makes the caller skip the restriction.
	  */
	 private static String valueToCentimeters(String value){
		    try{
		        if(value == null || value.isEmpty()) {
		            return null;
		        }
		 
		        return Integer.valueOf((int)(Float.parseFloat(value) * 100.0f)).toString();
		    } catch(Exception e){
		        Log.w(TAG, "Invalid restriction value: " + value, e);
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
	 * Expects a top-level "cercalia" object; without it the JSONException leaves the route
	 * untouched.
	 */
	private Route parseRouteId(JSONObject jo, Route route) {
		try {
			jo = jo.getJSONObject("cercalia");
			if (!jo.isNull("route") && !jo.getJSONObject("route").isNull("id")) {
				// A route counts as found only when route.id is present; each later getString
				// throws if its key is missing, leaving the fields set before it in place.
				route.setId(jo.getJSONObject("route").getString("id"));
				route.setDist(jo.getJSONObject("route").getString("dist"));
				route.setTime(jo.getJSONObject("route").getString("time"));
				route.setRealtime(jo.getJSONObject("route").getString("realtime"));
				route.setCost1(jo.getJSONObject("route").getString("coste_v1"));
				route.setCost2(jo.getJSONObject("route").getString("coste_v2"));
				route.setCost3(jo.getJSONObject("route").getString("coste_v3"));
			} else if (!jo.isNull("error")) {
				Context c = getContext();
				String errorMsg = c.getString(R.string.error);
				String auxMsg = "";
				if (!jo.getJSONObject("error").isNull("type")) {
					auxMsg = auxMsg + jo.getJSONObject("error").getString("type");
				}
				if (!jo.getJSONObject("error").isNull("$valor")) {
					auxMsg = auxMsg + (!auxMsg.isEmpty() ? " - " : "")
							+ jo.getJSONObject("error").getString("$valor");
				}
				// Examples: type "T" and $valor "V" give "<error text>: T - V"; only $valor gives
				// "<error text>: V"; neither gives the bare error text.
				auxMsg = !auxMsg.isEmpty() ? ": " + auxMsg : auxMsg;
				route.setError(errorMsg+auxMsg);
			}
		} catch (JSONException ex) {
			ex.printStackTrace();
		}
		return route;
	}

	@Override
	protected abstract void onPostExecute(Route result);

	private Context getContext() {
		return this.self;
	}

}
