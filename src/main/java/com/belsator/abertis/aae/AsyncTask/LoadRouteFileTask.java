package com.belsator.abertis.aae.AsyncTask;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

import com.belsator.abertis.aae.Model.Route.Route;
import com.belsator.abertis.aae.R;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;

/**
 * Loads the saved and the recent route lists, each a file of serialized Route objects in the app's
 * cache directory, and returns them keyed by the header at the same index in listDataHeader, so
 * that list needs at least two entries in that order. A file that is missing or holds no routes
 * gets no key. The map goes to the subclass's onPostExecute.
 */
public abstract class LoadRouteFileTask extends AsyncTask<Void, Void, HashMap<String, List<Route>>> {

	private final static String TAG = "SaveRouteFileTask";

	private Context context;

	private List<String> files;

	private List<String> listDataHeader;

	public LoadRouteFileTask(Context c, List<String> listDataHeader) {
		this.context = c;
		this.files = new ArrayList<String>();
		this.listDataHeader = listDataHeader;
		// Order matters: index 0 pairs with the first header, index 1 with the second.
		files.add(this.context.getResources().getString(R.string.savedRoutesFileName));
		files.add(this.context.getResources().getString(R.string.recentRoutesFileName));
	}

	@Override
	protected HashMap<String, List<Route>> doInBackground(Void... params) {
		HashMap<String, List<Route>> result = new HashMap<String, List<Route>>();
		List<Route> rs;
		for (int i = 0; i < files.size(); i++) {
			String file = files.get(i);
			rs = getRoutesFromFile(file);
			if (rs.size() > 0) {
				result.put(listDataHeader.get(i), rs);
			}
		}
		return result;
	}

	private List<Route> getRoutesFromFile(String file) {
		List<Route> rs = new ArrayList<Route>();
		FileInputStream fis = null;
		ObjectInputStream ois = null;
		try {
			File dir = new File(context.getCacheDir(), file);
			fis = new FileInputStream(dir);
			ois = new ObjectInputStream(fis);
			Route o;
			// When the loop ends in an exception, the code below is skipped and the routes read so
			// far come back unsorted from the final return.
			while ((o = (Route) ois.readObject()) != null) {
				rs.add(o);
			}
			ois.close();
			fis.close();
			Log.d(TAG, "Serialized data from " + file + " is load");
			// newest routes first
			Collections.sort(rs, new Comparator<Route>() {
				@Override
				public int compare(final Route object1, final Route object2) {
					if (object1.getDateCreated().before(object2.getDateCreated())) {
						return 1;
					} else if (object2.getDateCreated().before(object1.getDateCreated())) {
						return -1;
					} else {
						return 0;
					}
				}
			});
			return rs;
		}  catch (FileNotFoundException fileNotFoundException) {
			// A missing file yields an empty list, which doInBackground leaves out of the map.
			Log.d(TAG, "No file to read.");
		} catch (IOException ioException) {
			ioException.printStackTrace();
		} catch (ClassNotFoundException classNotFoundException) {
			classNotFoundException.printStackTrace();
		} finally {
			// Reading always ends in an exception at the end of the file, so the streams are
			// closed here.
			try {
				if (ois != null) ois.close();
				if (fis != null) fis.close();
			} catch (IOException ioException) {
				ioException.printStackTrace();
			}
		}
		return rs;
	}

	@Override
	protected abstract void onPostExecute(HashMap<String, List<Route>> result);

}
