/*
 * Fetches map marker data for one map tile in the background and hands the response body, as a
 * string, to a subclass. doInBackground takes the first MarkerTaskIn and passes its bounds,
 * categories, mode flag and zoom to getURL. It then downloads that URL with getMarkers, a blocking
 * HTTP GET. A mode value of 2 builds a layer query against the urlMapServerWS resource. Any other
 * value builds a map command against the urlCercaliaWS resource. Every failure is logged and
 * yields null, which reaches onPostExecute or onCancelled like any other result.
 */
package com.belsator.abertis.aae.AsyncTask;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

import com.google.android.gms.maps.model.LatLngBounds;
import com.belsator.abertis.aae.R;
import com.belsator.abertis.aae.utils.URLEncoder;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URI;
import java.net.URISyntaxException;
import java.util.Random;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.StatusLine;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;

/**
 * Subclasses must implement onPostExecute and onCancelled; the Context is used only to read the
 * base URLs from string resources.
 */
public abstract class MarkersTask extends AsyncTask<MarkersTask.MarkerTaskIn, Void, String> {

	private static final String TAG = "TileMarkerAsyn -> MarkersTask";

	private MarkerTaskIn markerTaskIn;

	private Context context;
	
	/**
	 * Values for the layers parameter; the N1 variants are chosen at zoom 12 or below, while OBRAS
	 * has one variant for every zoom.
	 */
	public static class LAYERS_TOMTOM {
		public static String RETENCIONS = "retenciones";
		public static String RETENCIONS_N1 = "retencionesN1";
		public static String OBRAS = "obras";
		public static String INCIDENCIES = "traffic_point_AOVT";
		public static String INCIDENCIES_N1 = "traffic_point_AOVTN1";
		public static String RETENCIONS_OBRAS = "traffic_point_incidences";
		public static String RETENCIONS_OBRAS_N1 = "traffic_point_incidencesN1";
	}

	/**
	 * Input for one request: bounds, poiCats, getPoiCats and zoom shape the URL, while x and y
	 * appear only in log lines.
	 */
	public static class MarkerTaskIn {

		private LatLngBounds bounds;

		private int zoom;

		private String poiCats;
		
		/**
		 * Mode read by getURL: 2 selects the layer query, 1 sends the categories as getpoicats,
		 * and any other value sends them as gpoicats.
		 */
		private int getPoiCats;

		private int x;

		private int y;

		public LatLngBounds getBounds() {
			return this.bounds;
		}

		public int getZoom() {
			return this.zoom;
		}

		public String getPoiCats() {
			return this.poiCats;
		}
		
		/**
		 * Returns the int mode, not a boolean.
		 */
		public int isGetPoiCats() {
			return this.getPoiCats;
		}
		
		public int getX() {
			return this.x;
		}

		public int getY() {
			return this.y;
		}

		public MarkerTaskIn(LatLngBounds bounds, int zoom, String poiCats,  int getPoiCats, int x, int y) {
			this.bounds = bounds;
			this.zoom = zoom;
			this.poiCats = poiCats;
			this.getPoiCats = getPoiCats;
			this.x = x;
			this.y = y;
		}

	}
	
	public MarkersTask(Context context) {
		this.context = context;
	}
	@Override
	protected String doInBackground(MarkersTask.MarkerTaskIn... namesInput) {
		String response = null;
		long startTime = 0;
		long spentTime = 0;
		try {
			startTime = System.currentTimeMillis();
			
			// Only the first input is used; calling execute with no inputs throws here, the outer
			// catch handles it, and the result is null.
			this.markerTaskIn = namesInput[0];
			
			Log.d(TAG, this.markerTaskIn.getX() + "," + this.markerTaskIn.getY() + "," + this.markerTaskIn.getZoom() + " - Start request.");
			try {
				String url = getURL(this.markerTaskIn.getBounds(), this.markerTaskIn.getPoiCats(), this.markerTaskIn.isGetPoiCats(), this.markerTaskIn.getZoom());
				Log.i(TAG, "url = "+url);
				response = getMarkers(url);
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
			
			spentTime = System.currentTimeMillis() - startTime;
			
			Log.d(TAG, this.markerTaskIn.getX() + "," + this.markerTaskIn.getY() + "," + this.markerTaskIn.getZoom() + " - Time elapsed getJsonPois = " + spentTime + "ms.");
			
			// If the task was cancelled while the request ran, null is returned in place of the
			// fetched body.
			return isCancelled() ? null:response;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}
	
	@Override 
	protected abstract void onPostExecute(String resultMap); 
	
	@Override 
	protected abstract void onCancelled(String result);
	
	/**
	 * Uses a new client for each call and returns the body decoded with the entity's charset, or
	 * UTF-8 if none is declared; the status code is not checked, so an error page that has a body
	 * is returned as data, and null comes back only when there is no entity or something throws.
	 */
	private String getMarkers(String url)
	{
		HttpClient client = new DefaultHttpClient();
		HttpGet request = new HttpGet();

		try {
			request.setURI(new URI(url));
			HttpResponse response = client.execute(request);
			HttpEntity entity = response.getEntity();
			StatusLine statusLine = response.getStatusLine();
			String charset = "UTF-8";

			if (entity != null && EntityUtils.getContentCharSet(entity) != null)
			{
				charset = EntityUtils.getContentCharSet(entity);
			}

			// A missing status line is reported as 0; the code is used only in the warning below.
			int code = (statusLine != null) ? statusLine.getStatusCode() : 0;

			if (entity != null) {
				return EntityUtils.toString(entity, charset);

			}
			else {
				Log.w(TAG, "Error. status code = " + code);
			}
		} catch (URISyntaxException e) {
			e.printStackTrace();
			Log.e(TAG, "Error. "+e.toString(), e);
		} catch (ClientProtocolException e) {
			e.printStackTrace();
			Log.e(TAG, "Error. "+e.toString(), e);
		} catch (IOException e) {
			e.printStackTrace();
			Log.e(TAG, "Error. "+e.toString(), e);
		} catch (OutOfMemoryError e) {
			e.printStackTrace();
			Log.e(TAG, "Error. "+e.toString(), e);
		} catch (Exception e) {
			e.printStackTrace();
			Log.e(TAG, "Error. "+e.toString(), e);
		} finally {
			// Runs on every path, including after the return above, by which point toString has
			// already read the whole body.
			client.getConnectionManager().shutdown();
		}

		return null;
	}
	
	private String getURL(
			LatLngBounds bounds, 
			String poiCats, 
			int getPoiCats, 
			int zoom) 
					throws UnsupportedEncodingException {

		Random rand = new Random(System.currentTimeMillis());

		String Url = "";
		
		if(getPoiCats == 2){
			String urlMapServerWS = context.getResources().getString(R.string.urlMapServerWS);
			String sLayers = "";

			// Substring checks in this order, so both codes together win over either alone; for
			// example, poiCats "9CURET,9CUOBR" gives "&layers=traffic_point_incidences" at zoom 13
			// and the N1 layer at zoom 12, and a string matching none of the codes gives an empty
			// layers value.
			if (poiCats.contains("9CURET") && poiCats.contains("9CUOBR")) {
				
				sLayers = zoom > 12 ? LAYERS_TOMTOM.RETENCIONS_OBRAS : LAYERS_TOMTOM.RETENCIONS_OBRAS_N1;
				
				sLayers = "&layers=" + sLayers;
			} else if (poiCats.contains("9CURET")) {
				sLayers = zoom > 12 ? LAYERS_TOMTOM.RETENCIONS : LAYERS_TOMTOM.RETENCIONS_N1;
				
				sLayers = "&layers=" + sLayers;
			} else if (poiCats.contains("9CUOBR")) {
				sLayers = LAYERS_TOMTOM.OBRAS;
				
				sLayers = "&layers=" + sLayers;
			} else if (poiCats.contains("9CUINC")) {
				sLayers = zoom > 12 ? LAYERS_TOMTOM.INCIDENCIES : LAYERS_TOMTOM.INCIDENCIES_N1;
				
				sLayers = "&layers=" + sLayers;
			} else {
				sLayers = sLayers + "&layers=";
			}
			
			sLayers += "&srsName=EPSG:4326";

			sLayers += "&mode=nquery";

			sLayers += "&qformat=geojson";

			// The whole parameter string, including its leading '&', goes through the project
			// URLEncoder and is appended directly to the base URL; MAPEXT lists southwest
			// longitude and latitude, then northeast longitude and latitude, joined by '+'.
			Url = urlMapServerWS +  
				URLEncoder.encode(sLayers
					   	+ "&MAPEXT=" + bounds.southwest.longitude
					   	+ "+" + bounds.southwest.latitude
					   	+ "+" + bounds.northeast.longitude
					   	+ "+" + bounds.northeast.latitude);
		}
		else{
			String urlCercaliaWS = context.getResources().getString(R.string.urlCercaliaWS);
			String sCMD =   "cmd=map" +
							"&map=0" +
							"&cs=gdd";

			sCMD += "&width=" + "256";

			sCMD += "&height=" + "256";

			// Puts latitude before longitude, with '|' between the two corners, which is the
			// reverse of the MAPEXT order above.
			sCMD += "&extent=" + bounds.southwest.latitude
					   + ","
					   + bounds.southwest.longitude
					   + "|"
					   + bounds.northeast.latitude
					   + ","
					   + bounds.northeast.longitude;
			
			String sPoiCat = "";
			if (getPoiCats ==1) {
				sPoiCat = "&getpoicats=";
			} else {
				sPoiCat =  "&gpoicats=";
			}

			sPoiCat += poiCats;

			sCMD += sPoiCat;
			
			// Unlike the layer branch, a '?' is placed between the base URL and the encoded
			// command.
			Url = urlCercaliaWS + "?" + URLEncoder.encode(sCMD);
		}

		Log.w(TAG, "[MarkersTask: getURL] URL = " + Url);
		return Url;
	}
	
}
