package com.belsator.abertis.aae.AsyncTask;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.os.AsyncTask;
import android.os.Handler;

import com.belsator.abertis.aae.preferences.AppPreferences;
import com.belsator.abertis.aae.utils.StringUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Downloads the radar database into the app's databases directory. A failed attempt schedules
 * another one 30 seconds later, until intent reaches 3.
 */
public class DownloadRadarDBTask extends AsyncTask<String, Integer, String> {

	/**
	 * Milliseconds between attempts (30 s).
	 */
	private static final long TEMPS_DE_ESPERA = 30000;
	// Número de intento de descarga actual
	private final int intent;
	private Context context;
	// Versión descargada que se guarda en las preferencias
	private final int dbVersion;

	private String url_;

	private static String DB_PATH = "/data/data/com.belsator.abertis.aae/databases/";

	public DownloadRadarDBTask(Context context, int dbVersion, int intent) {
		this.context = context;
		this.dbVersion = dbVersion;
		this.intent = intent;
		DB_PATH = context.getDatabasePath("RadarDB").getParent() + "/";
	}

	@Override
	protected void onPreExecute() {
		super.onPreExecute();

		SharedPreferences preferences;
		Editor edit;
		preferences = AppPreferences.getAppPreferences(context);

		// Poner de nuevo a false el valor de las preferencias ('db_radar_descargada') para que
		// pueda descargar la BD de nuevo
		edit = preferences.edit();
		// Cleared before downloading so an interrupted or failed attempt leaves the flag false.
		// The delayed retry only runs while it is false.
		edit.putBoolean("db_radar_descargada", false);
		edit.remove("db_radar_version");
		edit.apply();

	}

	@Override
	protected String doInBackground(String... sUrl) {
		InputStream input = null;
		OutputStream output = null;
		HttpURLConnection connection = null;
		try {
			url_ = sUrl[0];
			URL url = new URL(url_);
			connection = (HttpURLConnection) url.openConnection();
			connection.connect();
			// expect HTTP 200 OK, so we don't mistakenly save error report
			// instead of the file
			if (connection.getResponseCode() != HttpURLConnection.HTTP_OK)
				return "Server returned HTTP " + connection.getResponseCode() + " " + connection.getResponseMessage();

			// this will be useful to display download percentage
			// might be -1: server did not report the length
			int fileLength = connection.getContentLength();

			// download the file
			input = connection.getInputStream();

			// The old file is removed before writing, so from here a failure leaves no database or
			// only a partial file.
			deleteIfExist(DB_PATH + "RadarDB");

			output = new FileOutputStream(DB_PATH + "RadarDB");

			setText("0/" + fileLength);

			byte data[] = new byte[4096];
			long total = 0;
			int count;
			while ((count = input.read(data)) != -1) {
				// allow canceling with back button
				if (isCancelled()) {
					input.close();
					// After cancel, AsyncTask calls onCancelled instead of onPostExecute, so no
					// retry is scheduled and the flag stays false.
					return "canceled";
				}
				total += count;
				// publishing the progress....
				if (fileLength > 0) { // only if total length is known
					// total is a long, so total * 100 cannot overflow int; e.g. 2048 of 4096 bytes
					// gives 50.
					publishProgress((int) (total * 100 / fileLength));

					setText(total + "/" + fileLength + "(" + (int) (total * 100 / fileLength) + "%)");
				}

				output.write(data, 0, count);
			}

			output.flush();
			output.close();
			input.close();

		} catch (Exception e) {
			// Any exception becomes a non-null result, which triggers a retry.
			return e.toString();
		} finally {
			try {
				if (output != null)
					output.close();
				if (input != null)
					input.close();
			} catch (IOException ex) {
				ex.printStackTrace();
			}

			if (connection != null)
				connection.disconnect();
		}
		// A null result means success; every failure path returns a message.
		return null;
	}

	@Override
	protected void onPostExecute(String result) {
		// Preferences
		SharedPreferences preferences;
		Editor edit;

		// Non-null means an error text, so a retry is attempted. Null records the download as
		// complete with its version.
		if (result != null) {
			altreIntent();

		} else {
			preferences = AppPreferences.getAppPreferences(context);
			// Actualizar estado de la descarga en preferencias
			edit = preferences.edit();
			edit.putBoolean("db_radar_descargada", true);
			edit.putInt("db_radar_version", dbVersion);
			edit.apply();

		}
	}

	private void altreIntent() {
		// No further attempt is made once the attempt number reaches 3.
		if (intent >= 3) {
			return;
		}
		final long TEMPS = TEMPS_DE_ESPERA;
		// Created on the thread running onPostExecute, so the retry is posted to the main thread's
		// looper.
		Handler handler = new Handler();
		handler.postDelayed(new Runnable() {
			@Override
			public void run() {
			try{
			// Obtenemos SharedPreferences
				SharedPreferences preferences = AppPreferences.getAppPreferences(context);
				// Diferido
				if (!preferences.getBoolean("db_radar_descargada", false)) {
					if (StringUtils.isNotEmpty(url_)) {
						new DownloadRadarDBTask(context, dbVersion, intent + 1).execute(url_);
					}
				}
			}catch (Exception ex) {
				ex.printStackTrace();
			}
			}
		}, TEMPS);
	}

	private void deleteIfExist(String filePath){
	    try{
	        File file = new File(filePath);
	 
	        // delete() also returns false when the file does not exist; the result is only
	        // printed.
	        if(file.delete()){
	            System.out.println(file.getName() + " is deleted!");
	        }else{
	            System.out.println("Delete operation is failed.");
	        }
	 
	    }catch(Exception e){
	 
	        e.printStackTrace();
	    }	
	}

	
	private void setText(String string) {
		// Progress text is not displayed
		return;
	}

}
