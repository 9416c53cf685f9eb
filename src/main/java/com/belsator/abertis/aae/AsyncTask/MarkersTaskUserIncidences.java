/*
 * Fetches user-reported incidences for a map area from the app's HTTPS web service. doInBackground
 * reads the session token from AppPreferences, and getURL builds a GetIncidencesApp URL from the
 * token, the device language and the URL-encoded bounds. getMarkers then downloads that URL with a
 * blocking GET and returns the body, or null on failure. The token is masked in each log line that
 * prints the URL. Unlike MarkersTask, nothing beyond UnsupportedEncodingException is caught in
 * doInBackground, and cancellation is not checked there.
 */
package com.belsator.abertis.aae.AsyncTask;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

import com.google.android.gms.maps.model.LatLngBounds;
import com.belsator.abertis.aae.R;
import com.belsator.abertis.aae.preferences.AppPreferences;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.URLEncoder;
import java.util.Locale;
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
 * Subclasses must implement onPostExecute and onCancelled; the Context is used to read the token
 * and the base URL resource.
 */
public abstract class MarkersTaskUserIncidences extends AsyncTask<MarkersTaskUserIncidences.MarkerTaskIn, Void, String> {

	private static final String TAG = "TileMarkerAsyn -> MarkersTask";

	private MarkerTaskIn markerTaskIn;

	private Context context;
	

	public static class MarkerTaskIn {

		private LatLngBounds bounds;

		private int zoom;

		private String poiCats;
		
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
	
	public MarkersTaskUserIncidences(Context context) {
		this.context = context;
	}
	@Override
	protected String doInBackground(MarkersTaskUserIncidences.MarkerTaskIn... namesInput) {
		String response = null;
		long startTime = 0;
		long spentTime = 0;
		
		startTime = System.currentTimeMillis();
			
		// Callers must pass at least one input; with an empty call this throws, and nothing in
		// this method catches it.
		this.markerTaskIn = namesInput[0];
			
		Log.d(TAG, this.markerTaskIn.getX() + "," + this.markerTaskIn.getY() + "," + this.markerTaskIn.getZoom() + " - Start request.");
		try {
			// The token is read on each run, so a token that changed since the task was created is
			// picked up.
			String token = AppPreferences.getToken(context);
			String url = getURL(token, this.markerTaskIn.getBounds(), this.markerTaskIn.getPoiCats(), this.markerTaskIn.isGetPoiCats());
			// The session token is masked before logging
			Log.i(TAG, "url = "+url.replaceFirst("token=[^&]*", "token=***"));
			response = getMarkers(url);
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
			
		spentTime = System.currentTimeMillis() - startTime;
			
		Log.d(TAG, this.markerTaskIn.getX() + "," + this.markerTaskIn.getY() + "," + this.markerTaskIn.getZoom() + " - Time elapsed getJsonPois = " + spentTime + "ms.");
			
		// The body is returned even after a cancel; AsyncTask then delivers it to onCancelled
		// instead of onPostExecute.
		return response;
		
	}
	
	@Override 
	protected abstract void onPostExecute(String resultMap); 
	
	@Override 
	protected abstract void onCancelled(String result);
	
	/**
	 * Same download as in MarkersTask: the body is decoded with the declared charset or UTF-8, and
	 * null is returned when there is no entity or an exception occurs; errors are printed but not
	 * logged, and OutOfMemoryError is not caught.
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

			int code = (statusLine != null) ? statusLine.getStatusCode() : 0;

			if (entity != null) {
				return EntityUtils.toString(entity, charset);
			}
			else {
				Log.w(TAG, "Error. status code = " + code);
			}
		} catch (URISyntaxException e) {
			e.printStackTrace();
		} catch (ClientProtocolException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			// Releases the connection on every path, including after the body has been returned.
			client.getConnectionManager().shutdown();
		}

		return null;
	}
	
	private String getURL(
			String token,
			LatLngBounds bounds, 
			String poiCats, 
			int getPoiCats) 
					throws UnsupportedEncodingException {

		Random rand = new Random(System.currentTimeMillis());

		String urlApi_WS = context.getResources().getString(R.string.urlWS_https);
		String Url = urlApi_WS + "GetIncidencesApp";
		
		// The token is appended without encoding; the log masking replaces everything from
		// "token=" up to the next '&', which here is the lang parameter.
		Url += "?token="+token;
		Url += "&lang="+getLenguage();
		
		String extent = bounds.southwest.latitude
				+ ","
				+ bounds.southwest.longitude
				+ "|"
				+ bounds.northeast.latitude
				+ ","
				+ bounds.northeast.longitude;
		// java.net.URLEncoder percent-encodes ',' and '|', so "41.0,2.0|41.5,2.5" is sent as
		// "41.0%2C2.0%7C41.5%2C2.5".
		Url += "&extent=" +URLEncoder.encode(extent, "UTF-8");
		
		Log.w(TAG, "URL = " + Url.replaceFirst("token=[^&]*", "token=***"));
		return Url;
	}
	
	/**
	 * Returns the default locale's language code, such as "es" or "en".
	 */
	private String getLenguage(){
		String language = Locale.getDefault().getLanguage();
		return language;
	}
}
