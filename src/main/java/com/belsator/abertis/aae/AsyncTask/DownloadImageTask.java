package com.belsator.abertis.aae.AsyncTask;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.util.Log;
import android.widget.ImageView;
import android.widget.Toast;

import com.google.android.gms.maps.model.Marker;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Downloads an image from the first URL given, off the UI thread, then either shows it in the
 * ImageView and reopens the marker's info window or shows a toast when no bitmap came back.
 */
public class DownloadImageTask extends AsyncTask<String, Void, Bitmap> {
	private static final String TAG = "DownloadImageTask";
	private ImageView imageView;
	private Bitmap bitmap;
	private Context context;
	private Marker marker;

	public DownloadImageTask(Context context, ImageView imageView, Marker marker) {
		this.imageView = imageView;
		this.context = context;
		this.marker = marker;
	}

	@Override
	protected Bitmap doInBackground(String... URL) {
		try {
			bitmap = downloadImage(URL[0]);
		} catch (Exception e) {
			e.printStackTrace();
			Log.e(TAG, "Image download error: " + e.getMessage(), e);
			return null;
		}
		return bitmap;
	}

	private Bitmap downloadImage(String url) throws IOException {
		if (null == url) {
			return null;
		}

		Log.d(TAG, "url = " + url);
		URL u = new URL(url);
		HttpURLConnection c = (HttpURLConnection) u.openConnection();
		Bitmap bitmap;
		try {
			c.setDoInput(true);
			c.connect();

			InputStream in = c.getInputStream();
			try {
				// decodeStream gives null for data it cannot decode, which triggers the https
				// retry below.
				bitmap = BitmapFactory.decodeStream(in);
			} finally {
				in.close();
			}
		} finally {
			c.disconnect();
		}

		// retry over https when the plain http download gives no image
		if (null == bitmap && url.contains("https://") == false) {
			return downloadImage(url.replaceFirst("http", "https"));
		}
		return bitmap;
	}

	@Override
	protected void onPostExecute(Bitmap result) {
		// set the bitmap in the ImageView
		if (result != null) {
			Log.d(TAG, "setImage = " + result.getHeight() + ", " + result.getWidth());
			imageView.setImageBitmap(result);
			// Called after setting the bitmap so the marker's info window is shown again with it.
			marker.showInfoWindow();
		} else {
			Toast.makeText(context, "Image Does Not exist or Network Error", Toast.LENGTH_SHORT).show();
		}
	}
}
