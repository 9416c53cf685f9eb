/*
 * Shows two lists of clickable rows: the user's alerts, fetched from the REST service, and recent
 * routes read from files, leaving out routes whose id is in the saved-routes preference set. The
 * host activity is cast to CallBacksMisAlertas in onAttach; onActivityCreated binds the containers
 * and calls refresh, and onViewStateRestored starts the route file load. The shared flags
 * printAlertas_ and printRoutes_ decide in msgHayAlertas whether the "no alerts" panel shows.
 * Clicking a route stores it as the "alerta" extra of the activity intent and switches tab;
 * clicking an alert opens an options dialog.
 */
package com.belsator.abertis.aae.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.ResultReceiver;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.gson.Gson;
import com.belsator.abertis.aae.AsyncTask.LoadRouteFileTask;
import com.belsator.abertis.aae.Dialog.ErrorServerDialog;
import com.belsator.abertis.aae.Dialog.OpcionesAlertasDialog;
import com.belsator.abertis.aae.Model.AlertaRecorregut;
import com.belsator.abertis.aae.Model.Route.Route;
import com.belsator.abertis.aae.R;
import com.belsator.abertis.aae.REST.AbertisRESTService;
import com.belsator.abertis.aae.layout.AlertaRecorregutLayout;
import com.belsator.abertis.aae.preferences.AppPreferences;
import com.belsator.abertis.aae.utils.ListUtils;
import com.belsator.abertis.aae.utils.StringUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Set;

public class MisAlertasListTabFragment extends Fragment {

    /**
     * Set in onAttach and used by every network and click path, so this fragment works only while
     * attached to an activity implementing the interface.
     */
    private CallBacksMisAlertas mCallbacks;
    /**
     * Read from resources in onCreate; logTag writes to logcat only when it is true.
     */
    private boolean IS_DEBUG;
    private static final String TAG = "MisAlertasSuscripcion";


    public CallBacksMisAlertas getCallBacks() {
        return mCallbacks;
    }

    /**
     * Callback interface that all activities using this fragment must implement.
     */
    public interface CallBacksMisAlertas {
        void closeProgress();
        void openProgress();
        void onCreateAlert(AlertaRecorregut alert);
        /**
         * getAlerts parses this value with Long.parseLong, so it must be a numeric user id.
         */
        String getUser_2();
        void changeTabCrear();
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        try {
            // A host that does not implement CallBacksMisAlertas makes the attach fail with a
            // ClassCastException.
            mCallbacks = (CallBacksMisAlertas) activity;
        } catch (ClassCastException e) {
            throw new ClassCastException("Activity must implement NavigationDrawerCallbacks.");
        }
    }

    public MisAlertasListTabFragment() {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        IS_DEBUG = getResources().getBoolean(R.bool.IS_DEBUG);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {


        // Analytics errors are caught and printed so the layout is still inflated.
        try {
            // Obtain the FirebaseAnalytics instance.
            final FirebaseAnalytics mFirebaseAnalytics = FirebaseAnalytics.getInstance(getContext());

            mFirebaseAnalytics.setCurrentScreen(getActivity(), "mapa:mis rutas:ultimas rutas", null);

        } catch (Exception e) {
            e.printStackTrace();
        }


        // attachToRoot is false because the fragment manager adds the returned view to the
        // container.
        return inflater.inflate(R.layout.fragment_mis_alertas_list, container, false);
    }


    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Removes the "alerta" extra that route clicks put on the activity intent.
        getActivity().getIntent().removeExtra("alerta");

        // The containers must be bound first, because refresh clears mWrappAlertes.
        initLayoutObjects();
        initLayoutObjectsFunctions();
        refresh();
    }

    @Override
    public void onViewStateRestored(Bundle savedInstanceState) {
        super.onViewStateRestored(savedInstanceState);


        try {

            Intent intent = getActivity().getIntent();


            String intentAction = intent.getAction();

            final AlertaRecorregut alerta = (AlertaRecorregut) intent.getSerializableExtra("alerta");
            // The callback gets the alert only for the ACTION_CREATE_ALERTA action and a non-null
            // extra; a failed cast is caught below.
            if ("ACTION_CREATE_ALERTA".equals(intentAction)) {


                if (alerta != null) {

                    mCallbacks.onCreateAlert(alerta);


                }


            }

        } catch (Exception e) {
            e.printStackTrace();
        }

        try {

            // The header stays hidden until printRoutes finds a route to show.
            TextView text_rutas_guardadas = (TextView) getActivity().findViewById(R.id.text_rutas_guardadas);
            text_rutas_guardadas.setVisibility(View.GONE);

            // Both file names are requested, but onPostExecute uses only the recientes entry.
            final List<String> rutasFitxers = new ArrayList<String>();
            rutasFitxers.add(getString(R.string.guardadas));
            rutasFitxers.add(getString(R.string.recientes));
            LoadRouteFileTask loadRouteFileTask = new LoadRouteFileTask(getActivity(), rutasFitxers) {
                @Override
                protected void onPostExecute(HashMap<String, List<Route>> mapRutas) {
                    try {


                        // A null map or a missing recientes key leaves the route list as it was.
                        if (mapRutas != null && mapRutas.containsKey(getString(R.string.recientes))) {
                            List<Route> routeFileList = mapRutas.get(getString(R.string.recientes));
                            printRoutes(routeFileList);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                }
            };
            loadRouteFileTask.execute();

        } catch (Exception e) {
            e.printStackTrace();
        }


    }

    /**
     * The dialog is built inside an anonymous listener, where this would be the listener, so the
     * fragment is kept here.
     */
    private MisAlertasListTabFragment self = this;

    /**
     * Clears the route rows, then adds one row per recent route whose id is not in the saved set.
     * For example, recent routes A and B with saved ids {B} print only A. A null set skips
     * nothing.
     */
    private void printRoutes(List<Route> routeFileList) {
        mWrappRoutes.removeAllViews();
        printRoutes_ = false;
        Set<String> rutes_guardadas = AppPreferences.getAppPreferences(getActivity()).getStringSet("rutes_guadades", null);

        final TextView text_rutas_guardadas = (TextView) getActivity().findViewById(R.id.text_rutas_guardadas);
        text_rutas_guardadas.setVisibility(View.GONE);

        if (ListUtils.isNotEmpty(routeFileList)) {
            for (Route route : routeFileList) {
                if (rutes_guardadas != null && rutes_guardadas.contains(route.getId())) {
                    continue;
                } else {
                    printRoutes_ = true;
                    text_rutas_guardadas.setVisibility(View.VISIBLE);

                    final AlertaRecorregut alertaRecorregut = parseToAlerta(route);

                    AlertaRecorregutLayout tv = new AlertaRecorregutLayout(getActivity(), alertaRecorregut);
                    tv.printAlerta(mWrappRoutes, new AlertaRecorregutLayout.OnClickAlertaRecorregut() {
                        @Override
                        public void onclick(String idAlerta) {


                            // The chosen route travels to the create tab as the "alerta" extra of
                            // the activity intent.
                            getActivity().getIntent().putExtra("alerta", alertaRecorregut);
                            getCallBacks().changeTabCrear();
                        }
                    });
                }
            }
        }


        // Runs even when no route was printed, so the empty panel reflects the current alert flag
        // too.
        msgHayAlertas();

    }

    /**
     * Each flag is reset before its list is rebuilt and set once a row is added.
     */
    private boolean printAlertas_ = false;
    private boolean printRoutes_ = false;

    private void msgHayAlertas() {

        // The panel shows only when neither the alert list nor the route list printed a row.
        if (!printRoutes_ && !printAlertas_) {
            mNoHayAlertas.setVisibility(View.VISIBLE);
        } else {
            mNoHayAlertas.setVisibility(View.GONE);
        }

    }

    /**
     * The waypoint coordinates are null when the route has no waypoint. The state is
     * ESTAT_DESACTIVAT and the timestamp is the current time.
     */
    private AlertaRecorregut parseToAlerta(Route route) {

        AlertaRecorregut alerta = new AlertaRecorregut(null, route.getId(), null, System.currentTimeMillis(),
                route.getOrigenLatLng().longitude,
                route.getOrigenLatLng().latitude,
                route.getOrigenName(),
                route.getDestiLatLng().longitude,
                route.getDestiLatLng().latitude,
                route.getDestiName(),
                route.isPuntPas() ? route.getPuntPasLatLng().longitude : null,
                route.isPuntPas() ? route.getPuntPasLatLng().latitude : null,
                route.getPuntPasName(),
                null, ESTAT_DESACTIVAT,
                null, null, null, null,
                route.getRestrictions());


        return alerta;
    }

    private static final String ESTAT_DESACTIVAT = "D";

    /**
     * Starts a fresh fetch at attempt 0 after emptying the alert rows.
     */
    public void refresh() {
        mWrappAlertes.removeAllViews();
        printAlertas_ = false;
        getAlerts(mCallbacks.getUser_2(), 0);
    }

    /**
     * Each non-200 response calls this again with reintent plus one. Attempts 0 to 4 send five
     * requests; the call with 5 shows the server error dialog instead.
     */
    private void getAlerts(final String user, final int reintent) {
        mCallbacks.openProgress();
        // Give up and show a server error after too many failed attempts
        if (reintent > 4) {
            mCallbacks.closeProgress();
            ErrorServerDialog.showError(getActivity());
            msgHayAlertas();
            return;
        }

        long idUser = 0;

        try {
            // A user value that is not numeric closes the progress and returns without a request
            // or an update of the empty panel.
            idUser = Long.parseLong(user);
        } catch (Exception e) {
            e.printStackTrace();
            mCallbacks.closeProgress();
            return;
        }
        String token = AppPreferences.getToken(getActivity());
        // The Handler is created on the calling thread, so onReceiveResult runs there.
        AbertisRESTService.getAlertes(getActivity(), token, idUser, new ResultReceiver(new Handler()) {

            @Override
            protected void onReceiveResult(int resultCode, Bundle resultData) {

                // Only code 200 is treated as success; any other code starts the next attempt.
                if (resultCode == 200) {//RESULT OK

                    try {


                        mCallbacks.closeProgress();
                        //RETORNA STRING pero necessitem AlertaRecorregut[]
                        String json = resultData.getString("com.belsator.abertis.aae.REST_RESULT");
                        logTag("*** json rebut!!!!!\n");

                        Gson gson = new Gson();

                        // An empty body prints nothing, and the rows that refresh cleared stay
                        // empty.
                        if (StringUtils.isNotEmpty(json)) {
                            AlertaRecorregut[] arrayAlerts = gson.fromJson(json, AlertaRecorregut[].class);

                            if (arrayAlerts != null) {
                                printAlertes(arrayAlerts);
                            }
                        }


                    } catch (Exception e) {
                        e.printStackTrace();
                    } finally {
                        // Runs even when parsing throws, so the progress indicator is closed on
                        // every success path.
                        mCallbacks.closeProgress();
                    }


                } else {
                    logTag("*** ERROR PETICIÓ REST !!!!!\n");
                    getAlerts(user, reintent + 1);
                }
            }
        });
    }

    /**
     * Holds the currently open options dialog so the next click can dismiss it.
     */
    OpcionesAlertasDialog opcionesAlertasDialog;

    /**
     * Rows are built in the natural order of AlertaRecorregut. A row that throws while printing is
     * skipped and does not set the flag.
     */
    private void printAlertes(AlertaRecorregut[] alertes) {
        mWrappAlertes.removeAllViews();
        printAlertas_ = false;

        List<AlertaRecorregut> alerts = createList(alertes);
        Collections.sort(alerts);
        for (final AlertaRecorregut alerta : alerts) {
            try {

                AlertaRecorregutLayout tv = new AlertaRecorregutLayout(getActivity(), alerta);

                tv.printAlerta(mWrappAlertes, new AlertaRecorregutLayout.OnClickAlertaRecorregut() {
                    @Override
                    public void onclick(String idAlerta) {

                        // Only one options dialog is kept; the previous one is dismissed before a new
                        // one is created.
                        if (opcionesAlertasDialog != null) {
                            opcionesAlertasDialog.dismiss();
                        }
                        // Receives the fragment and the activity intent, so the dialog can act on
                        // this fragment and its host intent.
                        opcionesAlertasDialog = new OpcionesAlertasDialog(getActivity(), alerta, idAlerta, self, getActivity().getIntent());
                        opcionesAlertasDialog.show();

                    }
                });

                // Set only after printAlerta returns, so the flag means at least one row was
                // added.
                printAlertas_ = true;
            } catch (Exception e) {
                e.printStackTrace();
            }

        }
        msgHayAlertas();
    }

    /**
     * Copies the array into a mutable list that Collections.sort can reorder. A null array throws
     * inside the try, and an empty list is returned.
     */
    private List<AlertaRecorregut> createList(AlertaRecorregut[] arrayAlertas) {

        List<AlertaRecorregut> llista = new LinkedList<AlertaRecorregut>();
        try {

            for (AlertaRecorregut a : arrayAlertas) {
                llista.add(a);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return llista;
    }

    /**
     * These are bound in initLayoutObjects and are null before onActivityCreated.
     */
    private LinearLayout mWrappAlertes;
    private LinearLayout mWrappRoutes;
    LinearLayout mNoHayAlertas;

    public void logTag(String log) {
        if (IS_DEBUG)
            Log.i(TAG, log);
    }

    /**
     * getView is non-null only after onCreateView, so this runs from onActivityCreated.
     */
    private void initLayoutObjects() {

        mWrappAlertes = ((LinearLayout) (getView().findViewById(R.id.wrapp_alertes)));
        mWrappRoutes = ((LinearLayout) (getView().findViewById(R.id.wrapp_rutes)));
        mNoHayAlertas = ((LinearLayout) (getView().findViewById(R.id.no_hi_ha_alertes)));
    }

    private void initLayoutObjectsFunctions() {

    }


}
