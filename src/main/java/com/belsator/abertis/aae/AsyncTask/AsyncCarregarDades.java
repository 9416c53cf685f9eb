/*
 * Prepares app data behind the splash screen. On a background thread it stores the device id
 * through the splash activity and creates the SQLite database named by the databaseName resource.
 * Back on the UI thread it records whether that worked and opens the home screen.
 */
package com.belsator.abertis.aae.AsyncTask;

import android.os.AsyncTask;
import android.util.Log;

import com.belsator.abertis.aae.Activity.SplashActivity;
import com.belsator.abertis.aae.R;
import com.belsator.abertis.aae.sqlite.AutopistasDB;

import io.fabric.sdk.android.Fabric;

public class AsyncCarregarDades extends AsyncTask<Void, Void, Boolean> {

    private static final String TAG = "AsyncCarregarDades";

    SplashActivity mCallback;

    public AsyncCarregarDades(SplashActivity activity){

        mCallback = activity;
    }

    @Override
    protected Boolean doInBackground(Void... args) {
        mCallback.saveDeviceIdInToAppPreferences();
        AutopistasDB autopistasDB = new AutopistasDB(mCallback, mCallback.getResources().getString(R.string.databaseName));
        try {
            // Any exception here is logged to Fabric and Logcat and becomes a false result rather
            // than propagating.
            autopistasDB.createDataBase();
        } catch(Exception e) {
            Fabric.getLogger().e(TAG, "autopistasDB.createDataBase()", e);
            Log.e(TAG, "autopistasDB.createDataBase()", e);
            e.printStackTrace();
            return false;
        }
        return true;
    }

    @Override
    protected void onPostExecute(Boolean success) {
        super.onPostExecute(success);

        // Runs on the UI thread; even a false result is saved as the flag and still leads to
        // changeToHome.
        mCallback.setDadesCarregadesInToPreferences(success);
        Log.d("Splash", "asyncTask else");
        mCallback.changeToHome();

    }
}
