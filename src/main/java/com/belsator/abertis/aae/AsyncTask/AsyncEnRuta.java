/*
 * Polls in the background while a route is followed, deciding every ten seconds whether the
 * en-route activity should make a new query. doInBackground loops while the shared process flag is
 * true, sleeping DELAY_MILIS and then calling mirarFerPeticio, which asks ferPeticio and, on a
 * yes, sends a broadcast intent. Clearing process, through cancel, destroy or either onCancelled,
 * ends the loop. logTag writes trace lines with the activity's speed and position only when a
 * debug resource flag is set.
 */
package com.belsator.abertis.aae.AsyncTask;

import android.content.Intent;
import android.location.Location;
import android.os.AsyncTask;

import com.belsator.abertis.aae.Activity.EnRutaActivity;
import com.belsator.abertis.aae.R;
import com.belsator.abertis.aae.sqlite.models.Consulta;
import com.belsator.abertis.aae.sqlite.models.LogAutopistas;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class AsyncEnRuta extends AsyncTask<String[], Void, String> {

    /**
     * Thresholds for ferPeticio: more than 1000 m moved or more than 60000 ms elapsed since the
     * last query; DELAY_MILIS is only the polling interval.
     */
    public static final int DISTANCIA_ENTRE_PETICIONS = 1000; // (metres)
    public static final int TEMPS_ENTRE_PETICIONS = 60000; // (milisegons) 60'' = 1'
    private static final long DELAY_MILIS = 10000; // 10'' = 10000 milisegons

    Logger LOG = LoggerFactory.getLogger(AsyncEnRuta.class);
    boolean process;
    EnRutaActivity enRutaActivity;
    private boolean IS_DEBUG;
    private boolean IS_ABERTIS_DEBUG;

    public AsyncEnRuta(EnRutaActivity enRutaActivity) {
        this.enRutaActivity = enRutaActivity;
        IS_DEBUG = enRutaActivity.getResources().getBoolean(R.bool.IS_DEBUG);
        IS_ABERTIS_DEBUG = enRutaActivity.getResources().getBoolean(R.bool.IS_ABERTIS_DEBUG);
    }

    /**
     * The flag is cleared first because cancel(true) interrupts the sleep, and the
     * InterruptedException is swallowed inside the loop, which then exits only if process is
     * false.
     */
    public void cancel() {
        this.process = false;
        super.cancel(true);
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        logTag("PETICIO", "pre execute AsyncEnRuta");
    }

    @Override
    protected String doInBackground(String[]... params) {
        process = true;
        while (process) {
            try {
                Thread.sleep(DELAY_MILIS);
                mirarFerPeticio();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return null;
    }

    private void mirarFerPeticio() {
        try {
            // Rechecked because process may have been cleared during the sleep.
            if (process && null != enRutaActivity) {
                boolean ferPeticio = ferPeticio();
                if (ferPeticio){
                    logTag("ASYNC", "es notifica per fer nova petició");
                    notificarFerPeticio();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void notificarFerPeticio() {
        Intent intent = new Intent("android.intent.enRuta");
        // setAction replaces the action passed to the constructor, so receivers see the asynktask
        // action with the boolean extra set to true.
        intent.setAction("android.intent.action.asynktask");
        intent.putExtra("android.intent.extra.asynktask_ferpeticio", true);
        enRutaActivity.sendBroadcast(intent);
    }

    /**
     * Returns false while the activity has no last query; otherwise distance and elapsed time are
     * tested independently and either suffices. Example: 300 m moved and 75000 ms elapsed gives
     * false, then true, so a request is made.
     */
    private boolean ferPeticio() {
        boolean ferPeticio = false;
        Consulta ultimaConsulta = enRutaActivity.getUltimaConsulta();

        // Distància
        Location currentLocation = enRutaActivity.getCurrentLocation_();
        if (null != currentLocation && null != ultimaConsulta) {
            Float distancia = 0f;
            // Copies the current location and overwrites its coordinates with the last query's, x
            // as longitude and y as latitude.
            Location locationUltimaConsulta = new Location(currentLocation);
            Double x = ultimaConsulta.getX();
            Double y = ultimaConsulta.getY();
            if (null != x && null != y){
                locationUltimaConsulta.setLongitude(x);
                locationUltimaConsulta.setLatitude(y);

                distancia = currentLocation.distanceTo(locationUltimaConsulta);
                ferPeticio = distancia > DISTANCIA_ENTRE_PETICIONS;
                if (IS_DEBUG && ferPeticio) {
                    logTag("ASYNC", "distancia entre la localització actual i la de la última petició: " + distancia + " m.");
                }
            }
        }

        // Temps
        if (null != ultimaConsulta) {
            if (null != ultimaConsulta.getTimestampConsulta()){
                long difference = System.currentTimeMillis() - ultimaConsulta.getTimestampConsulta();
                boolean temps = difference > TEMPS_ENTRE_PETICIONS;
                ferPeticio = ferPeticio || temps;
                if (IS_DEBUG && temps) {
                    // Long integer division, so 75000 ms logs as 1 min.
                    logTag("ASYNC", "temps entre la localització actual i la de la última petició: " + difference/TEMPS_ENTRE_PETICIONS + " min.");
                }
            }
        }

        return ferPeticio;
    }

    @Override
    protected void onCancelled() {
        super.onCancelled();
        this.process = false;
    }

    @Override
    protected void onCancelled(String s) {
        super.onCancelled(s);
        this.process = false;
    }

    /**
     * Null messages are dropped; without a location the coordinates are passed as empty strings,
     * and any exception is swallowed so logging cannot stop the polling.
     */
    public void logTag(String tag, String msg){
        if(null == msg) return;
        try {
            if (IS_DEBUG || IS_ABERTIS_DEBUG) {
                String logMsgs;
                if(null != enRutaActivity.getCurrentLocation_()){
                    logMsgs = LogAutopistas.format(tag, msg, 0f, enRutaActivity.getVelocitat(), 0f,
                            enRutaActivity.getCurrentLocation_().getLongitude(),
                            enRutaActivity.getCurrentLocation_().getLatitude());
                } else {
                    logMsgs = LogAutopistas.format(
                            tag, msg, 0f, enRutaActivity.getVelocitat(), 0f, "", "");
                }
                LOG.trace(logMsgs);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void destroy() {
        try {
            this.process = false;
            this.cancel(true);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
