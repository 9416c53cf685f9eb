/*
 * Stores routes in two files of serialized Route objects in the app cache directory, one of saved
 * routes and one of recent routes. The constructor's saveRecent flag decides which operation
 * doInBackground performs. In recent mode, the given routes are appended to the stored list, and
 * the list is rewritten sorted newest first and cut to the maxElements resource. In saved mode,
 * one route is toggled: both lists are loaded through LoadRouteFileTask, the route is removed from
 * the saved list if it is there, and otherwise it is moved from the recent list into the saved
 * list. saveFile writes a null-terminated stream to a temporary file and then renames it; loadFile
 * reads until that null.
 */
package com.belsator.abertis.aae.AsyncTask;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

import com.belsator.abertis.aae.Model.Route.Route;
import com.belsator.abertis.aae.R;

import java.io.Closeable;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;

public class SaveRouteFileTask extends AsyncTask<Route, Void, Void> {
	private static final String TAG = "SaveRouteFileTask";

	private Context context;
	/**
	 * Index 0 is the saved-routes file name and index 1 the recent-routes file name; indexFile
	 * picks one of them.
	 */
	private List<String> files;
	private int indexFile;
	/**
	 * Map keys for LoadRouteFileTask's result: element 0 keys the saved list and element 1 keys
	 * the recent list.
	 */
	private List<String> listDataHeader = new ArrayList<String>();
	/**
	 * Cap on the recent file; the saved file is always written with Integer.MAX_VALUE.
	 */
	private int MAX_ELEMENTS;

	public SaveRouteFileTask(Context context, List<String> listDataHeader, boolean saveRecent) {
		this.context = context;
		files = new ArrayList<String>();
		this.listDataHeader = listDataHeader;
		files.add(this.context.getResources().getString(R.string.savedRoutesFileName));
		files.add(this.context.getResources().getString(R.string.recentRoutesFileName));
		indexFile = saveRecent?1:0;
		MAX_ELEMENTS = context.getResources().getInteger(R.integer.maxElements);
	}

	@Override
	protected Void doInBackground(Route... routes) {
		// Recent mode stores every route passed in, while saved mode uses only routes[0].
		if(indexFile == 1) 
			saveRecents(routes);
		else 
			saveSaveds(routes[0]);
		return null;
	}

	private void saveRecents(Route[] routes) {
		// A missing or unreadable file gives an empty list, so the first save starts fresh.
		List<Route> routesList = loadFile(files.get(indexFile));

		for (int i = 0; i < routes.length; i++)
			routesList.add(routes[i]);

		// No duplicate check; for example, with a cap of 10 and 10 stored routes plus 1 new one,
		// the 11 routes are sorted newest first, the first 10 are written, and the oldest is
		// dropped.
		saveFile(routesList, files.get(indexFile), MAX_ELEMENTS);
	}

	private void saveSaveds(final Route route) {
		// The files are written in the nested task's onPostExecute, which runs after this
		// doInBackground has already returned.
		LoadRouteFileTask task = new LoadRouteFileTask(context, listDataHeader) {
			@Override
			protected void onPostExecute(HashMap<String, List<Route>> result) {
				// Routes are matched by getId; if the route is already saved, it is removed and
				// only the saved file is rewritten.
				int i = indexRoute(result.get(listDataHeader.get(0)), route);
				if(i != -1) {
					result.get(listDataHeader.get(0)).remove(i);
					saveFile(result.get(listDataHeader.get(0)), files.get(0), Integer.MAX_VALUE);
				} else {
					// Otherwise the route is moved: it is removed from the recent list if present,
					// and the recent key is dropped once that list is empty, in which case
					// saveFile receives null and writes an empty recent file.
					i = indexRoute(result.get(listDataHeader.get(1)), route);
					if(i != -1) {
						result.get(listDataHeader.get(1)).remove(i);
						if(result.get(listDataHeader.get(1)).size() <= 0)
							result.remove(listDataHeader.get(1));
					}

					if(result.get(listDataHeader.get(0)) == null)
						result.put(listDataHeader.get(0), new ArrayList<Route>());

					result.get(listDataHeader.get(0)).add(route);
					saveFile(result.get(listDataHeader.get(0)), files.get(0), Integer.MAX_VALUE);
					saveFile(result.get(listDataHeader.get(1)), files.get(1), MAX_ELEMENTS);
				}
			}
		};
		task.execute();
	}

	private void saveFile(List<Route> routes, String fileName, int maxElements) {
		if (routes == null) {
			routes = new ArrayList<Route>();
		}

		// Sorts the caller's list in place, newest getDateCreated first; routes with equal dates
		// keep their order because Collections.sort is stable.
		Collections.sort(routes, new Comparator<Route>() {
			@Override
			public int compare(Route r1, Route r2) {
				if (r1.getDateCreated().before(r2.getDateCreated()))
					return 1;
				if (r2.getDateCreated().before(r1.getDateCreated()))
					return -1;
				return 0;
			}
		});

		FileOutputStream fos = null;
		ObjectOutputStream oos = null;
		try {
			File file = new File(context.getCacheDir(), fileName);
			// Writing to a .tmp file and renaming it afterwards means a write that throws partway
			// through leaves the existing file as it was.
			File tmp = new File(context.getCacheDir(), fileName + ".tmp");

			fos = new FileOutputStream(tmp);
			oos = new ObjectOutputStream(fos);

			int i = 0;
			for (Route route : routes) {
				oos.writeObject(route);
				i++;
				// The cap is checked after each write, so a maxElements of 0 still writes one
				// route.
				if (i >= maxElements) {
					break;
				}
			}
			// This terminator stops loadFile's read loop.
			oos.writeObject(null);

			oos.close();
			fos.close();
			// A failed rename is only printed by the catch below, and the old file stays in place.
			if (!tmp.renameTo(file))
				throw new IOException("Could not replace " + file.getPath());
			Log.d(TAG, "Serialized data is saved in " + file.getPath());
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			// Covers the exception paths; on success the streams are already closed, and a second
			// close of a file stream does nothing.
			closeQuietly(oos);
			closeQuietly(fos);
		}

	}

	/**
	 * Returns the routes read before the null terminator; on any error it keeps what was read so
	 * far and logs only the exception type, so a file without a terminator ends in EOFException
	 * with its routes kept.
	 */
	private List<Route> loadFile(String fileName) {
		List<Route> result = new ArrayList<Route>();

		FileInputStream fis = null;
		ObjectInputStream ois = null;
		try {
			File file = new File(context.getCacheDir(), fileName);

			fis = new FileInputStream(file);
			ois = new ObjectInputStream(fis);
			Route route = null;
			while ((route = (Route) ois.readObject()) != null)
				result.add(route);

			ois.close();
			fis.close();
			Log.d(TAG, "Serialized data from " + fileName + " is load");

		} catch (FileNotFoundException e) {
			Log.e(TAG, "FileNotFoundException");
		} catch (IOException e) {
			Log.e(TAG, "IOException");
		} catch (ClassNotFoundException e) {
			Log.e(TAG, "ClassNotFoundException");
		} finally {
			closeQuietly(ois);
			closeQuietly(fis);
		}
		return result;
	}
	
	/**
	 * Returns the index of the first route with an equal id, or -1 if the list is null or has no
	 * match; an element whose comparison throws, for example because its id is null, is printed
	 * and skipped.
	 */
	private int indexRoute(List<Route> rutas, Route route) {
		if (rutas != null) {
			for (int j = 0; j < rutas.size(); j++) {
				try {
					if (rutas.get(j).getId().equals(route.getId()))
						return j;
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
		return -1;
	}

	private static void closeQuietly(Closeable c) {
		if (c == null)
			return;
		try {
			c.close();
		} catch (IOException e) {
			Log.e(TAG, "IOException");
		}
	}
}
