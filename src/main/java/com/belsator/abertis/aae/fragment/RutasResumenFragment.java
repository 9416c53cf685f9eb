/*
 * Shows a summary of one route handed in through the fragment arguments: origin, destination,
 * optional waypoint, travel time, real-time delay, distance and three costs. newInstance packs the
 * route and a saved flag into a Bundle, onCreate unpacks them and reports the screen to Firebase
 * Analytics, and onViewStateRestored calls initObjects to bind the views and wire the buttons.
 * initObjects then calls calculateRoute, which either shows the route as it is or first computes
 * it with a background task. Both paths end in initializeRoute, which fills the views and swaps
 * the loader for the summary. The host activity must implement OnFragmentInteractionListener,
 * which is held from onAttach until onDetach and is what the buttons and the error path call.
 */
package com.belsator.abertis.aae.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.belsator.abertis.aae.Activity.MisAlertasActivity;
import com.belsator.abertis.aae.AsyncTask.CalculateRouteTask;
import com.belsator.abertis.aae.AsyncTask.SaveRouteFileTask;
import com.belsator.abertis.aae.Dialog.NavigationDialog;
import com.belsator.abertis.aae.Model.AlertaRecorregut;
import com.belsator.abertis.aae.Model.Route.Route;
import com.belsator.abertis.aae.R;
import com.belsator.abertis.aae.layout.AlertaRecorregutLayout;

import java.util.ArrayList;
import java.util.List;

/**
 * The route field is replaced by the calculated route once it arrives, so every button handler
 * acts on the latest route rather than the one first passed in.
 */
public class RutasResumenFragment extends Fragment {
    private static final String TAG = "RutasResumenFragment";
    /**
     * Bundle keys shared by newInstance and onCreate; changing one side without the other loses
     * the argument.
     */
    private static final String ARG_PARAM1 = "route";
    private static final String ARG_PARAM2 = "isSavedRoute";

    private Route route;
    /**
     * When true, the real-time delay row is hidden in initializeRoute.
     */
    private boolean isSaved = false;

    private LinearLayout llResumen;
    private FrameLayout llLoader;
    private LinearLayout llPuntPas;
    private TextView txtOrigen;
    private TextView txtDesti;
    private TextView txtPuntPas;
    private ImageView imgDesti;
    private TextView txtRealTime;
    private ImageView txtRealTimeIcon;
    private TextView txtTemps;
    private TextView txtDistancia;
    private TextView txtCost1;
    private TextView txtCost2;
    private TextView txtCost3;

    private Button btVerRuta;
    private Button btNavRuta;
    private Button btCreateAlert;
    private CheckBox chSaveRuta;

    private OnFragmentInteractionListener mListener;

    /**
     * Use this factory method to create a new instance of
     * this fragment using the provided parameters.
     * @param route the route to summarize
     * @param isSavedRoute whether the route comes from the saved routes
     * @return A new instance of fragment RutasResumenFragment.
     */
    public static RutasResumenFragment newInstance(Route route, boolean isSavedRoute) {
        RutasResumenFragment fragment = new RutasResumenFragment();
        Bundle args = new Bundle();
        // putSerializable only accepts Serializable values, so Route must stay Serializable for
        // this factory to compile.
        args.putSerializable(ARG_PARAM1, route);
        args.putBoolean(ARG_PARAM2, isSavedRoute);
        fragment.setArguments(args);
        return fragment;
    }

    public RutasResumenFragment() {
        // Required empty public constructor
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (getArguments() != null) {
            route = (Route) getArguments().getSerializable(ARG_PARAM1);
            isSaved = getArguments().getBoolean(ARG_PARAM2, false);
        }

        // Analytics failures are caught so that a reporting problem never stops the fragment from
        // being created.
        try {
            FirebaseAnalytics firebaseAnalytics = FirebaseAnalytics.getInstance(getContext());
            firebaseAnalytics.setCurrentScreen(getActivity(), "mapa:rutas:resumen", null/* class override */);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onViewStateRestored(Bundle savedInstanceState) {
        super.onViewStateRestored(savedInstanceState);
        // Runs after onCreateView, so getView() is non-null here; it runs again each time the view
        // is rebuilt, which repeats the binding and the route lookup.
        initObjects();
    }

    private void initObjects() {
        llResumen   = (LinearLayout) getView().findViewById(R.id.rutasResumen_view);
        // The summary stays hidden and the loader visible until the finally block in
        // initializeRoute swaps them.
        llResumen.setVisibility(View.GONE);
        llLoader    = (FrameLayout) getView().findViewById(R.id.rutasResumen_loader);
        llLoader.setVisibility(View.VISIBLE);

        llPuntPas   = (LinearLayout) getView().findViewById(R.id.rutasResumen_puntPasView);
        llPuntPas.setVisibility(View.VISIBLE);

        txtOrigen   = (TextView) getView().findViewById(R.id.rutasResumen_origen);
        txtDesti    = (TextView) getView().findViewById(R.id.rutasResumen_desti);
        txtPuntPas  = (TextView) getView().findViewById(R.id.rutasResumen_puntPas);
        imgDesti  = (ImageView) getView().findViewById(R.id.rutasResumen_destiImage);

        txtRealTime      = (TextView) getView().findViewById(R.id.rutasResumen_realtime);
        txtRealTimeIcon  = (ImageView) getView().findViewById(R.id.rutasResumen_realtime_icon);
        txtTemps    = (TextView) getView().findViewById(R.id.rutasResumen_temps);
        txtDistancia= (TextView) getView().findViewById(R.id.rutasResumen_distancia);
        txtCost1    = (TextView) getView().findViewById(R.id.rutasResumen_cost_1);
        txtCost2    = (TextView) getView().findViewById(R.id.rutasResumen_cost_2);
        txtCost3    = (TextView) getView().findViewById(R.id.rutasResumen_cost_3);

        btVerRuta   = (Button) getView().findViewById(R.id.rutasResumen_verRuta);
        btVerRuta.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // mListener is set in onAttach, so this works only while the fragment is attached.
                mListener.onViewRoute(route);
            }
        });

        btCreateAlert = (Button) getView().findViewById(R.id.rutasFragmentNuevas_crear_alerta);
        btCreateAlert.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Null coordinates become null longitude and latitude; waypoint fields stay as an
                // empty name and null coordinates unless the route has a waypoint. The route's
                // restrictions are carried into the alert.
                if (route != null) {
                    String origenName = route.getOrigenName();
                    Double origenLng = route.getOrigenLatLng()==null?null:route.getOrigenLatLng().longitude;
                    Double origenLat = route.getOrigenLatLng()==null?null:route.getOrigenLatLng().latitude;

                    String destiName = route.getDestiName();
                    Double destiLng = route.getDestiLatLng()==null?null:route.getDestiLatLng().longitude;
                    Double destiLat = route.getDestiLatLng()==null?null:route.getDestiLatLng().latitude;

                    String puntPasName = "";
                    Double puntPasLng = null;
                    Double puntPasLat = null;

                    if(route.isPuntPas()) {
                        puntPasName = route.getPuntPasName();
                        puntPasLng = route.getPuntPasLatLng()==null?null:route.getPuntPasLatLng().longitude;
                        puntPasLat = route.getPuntPasLatLng()==null?null:route.getPuntPasLatLng().latitude;
                    }

                    Intent createAlerta = new Intent(getActivity(), MisAlertasActivity.class);
                    String idroute = route.getId();
                    createAlerta.putExtra("alerta", new AlertaRecorregut(null, idroute, null, null, origenLng, origenLat, origenName, destiLng, destiLat, destiName, puntPasLng, puntPasLat, puntPasName, null, null, null, null, null, null, route.getRestrictions()));
                    createAlerta.setAction("ACTION_CREATE_ALERTA");
                    startActivity(createAlerta);
                }
            }
        });

        chSaveRuta  = (CheckBox) getView().findViewById(R.id.rutasResumen_saveRuta);
        // The checked state is set before the listener is attached, so this initial setChecked
        // does not trigger a save.
        chSaveRuta.setChecked(route.isSaved());
        chSaveRuta.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                // The task is handed both the saved-routes and the recent-routes keys. Both
                // branches run the same task, so the checkbox state reaches the file only through
                // route.setSaved(b).
                List<String> keys = new ArrayList<>();
                keys.add(getString(R.string.guardadas));
                keys.add(getString(R.string.recientes));
                route.setSaved(b);
                if(b) {
                    new SaveRouteFileTask(getActivity(), keys, false).execute(route);
                } else {
                    new SaveRouteFileTask(getActivity(), keys, false).execute(route);
                }
            }
        });

        btNavRuta   = (Button) getView().findViewById(R.id.rutasResumen_navRuta);
        // Navigation is offered only for a route without restrictions, meaning null or an empty
        // collection; a null route also hides the button.
        if(route != null && (route.getRestrictions()==null || route.getRestrictions().isEmpty())) {
            btNavRuta.setVisibility(View.VISIBLE);
            btNavRuta.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The dialog receives only the destination coordinates; origin and waypoint
                    // are not passed.
                    new NavigationDialog(route.getDestiLatLng()).show(getFragmentManager(), TAG);
                }
            });
        } else {
            btNavRuta.setVisibility(View.GONE);
        }

        // With no route there is nothing to compute, so the loader stays visible.
        if(route != null) calculateRoute();
    }

    private void calculateRoute() {
        // A route without an id is treated as not yet calculated and sent to CalculateRouteTask; a
        // route with an id is shown directly.
        if(route.getId()==null) {
            try {
                // onPostExecute runs on the UI thread after the background work, which is why it
                // may touch views and start another task.
                CalculateRouteTask calculateRouteTask = new CalculateRouteTask(getActivity()) {
                    @Override
                    protected void onPostExecute(Route nextRoute) {
                        try {
                            // Only an error-free result is saved, and only under the recent-routes
                            // key, with the flag set to true unlike the checkbox handler.
                            if(nextRoute.getError() == null || nextRoute.getError().isEmpty()) {
                                List<String> keys = new ArrayList<>();
                                keys.add(getString(R.string.recientes));
                                new SaveRouteFileTask(getActivity(), keys, true).execute(nextRoute);
                            }
                            // Called even when the result carries an error, so initializeRoute can
                            // show the message and navigate back.
                            initializeRoute(nextRoute);
                        } catch (Exception e) {
                            // Also catches failures such as getString throwing
                            // IllegalStateException when the result arrives after the fragment has
                            // detached.
                            e.printStackTrace();
                        }
                    }
                };
                calculateRouteTask.execute(route);
            }catch(Exception e) {
                e.printStackTrace();
            }

        } else {
            initializeRoute(route);
        }
    }

    private void initializeRoute(Route nextRoute) {
        // Stored before any checks so the checkbox, alert and navigation handlers use the
        // calculated route, including one that carries an error.
        this.route = nextRoute;

        try {
            if(this.route.getError() == null || this.route.getError().isEmpty()) {
                txtOrigen.setText(this.route.getOrigenName());
                txtDesti.setText(this.route.getDestiName());

                if (this.route.isPuntPas()) {
                    imgDesti.setImageResource(R.drawable.marker_desti_c);
                    llPuntPas.setVisibility(View.VISIBLE);
                    txtPuntPas.setText(this.route.getPuntPasName());
                } else {
                    imgDesti.setImageResource(R.drawable.marker_desti);
                    llPuntPas.setVisibility(View.GONE);
                }

                long timeRealTime = AlertaRecorregutLayout.getSecondsOfTime(this.route.getRealtime());
                long timeNormal = AlertaRecorregutLayout.getSecondsOfTime(this.route.getTime());

                // The delay is shown only when both times parse to positive seconds. It is the
                // real-time seconds minus the normal seconds: a null formatted result turns the
                // icon and text grey and leaves the text unchanged, while any other result turns
                // them red and shows the delay.
                if(timeRealTime > 0 && timeNormal > 0) {
                    String realtime = AlertaRecorregutLayout.getParseredTime(timeRealTime-timeNormal);
                    String realtimeText = realtime != null ? realtime : "0 min";
                    if(realtime == null) {
                        txtRealTimeIcon.setColorFilter(getResources().getColor(R.color.Grey));
                        txtRealTime.setTextColor(getResources().getColor(R.color.Grey));
                    } else {
                        txtRealTimeIcon.setColorFilter(getResources().getColor(R.color.Red_Love_red));
                        txtRealTime.setTextColor(getResources().getColor(R.color.Red_Love_red));
                        txtRealTime.setText(realtimeText);
                    }
                }

                // Saved routes hide the real-time delay row; other routes show it, even when the
                // block above set no new text.
                if(isSaved) {
                    txtRealTime.setVisibility(View.GONE);
                    txtRealTimeIcon.setVisibility(View.GONE);
                } else {
                    txtRealTime.setVisibility(View.VISIBLE);
                    txtRealTimeIcon.setVisibility(View.VISIBLE);
                }

                String time = this.route.getTime();
                // An "h:m:s" time is shortened: "01:25:00" becomes "01:25 h", "00:25:00" becomes
                // "25 min" and "00:00:30" becomes "0 min". Any other number of parts is shown
                // unchanged, and a null time throws into the catch below.
                String[] timeS = time.split(":");
                if(timeS.length == 3) {
                    time = timeS[0] + ":" + timeS[1] + " h";
                    if(timeS[0].equals("00") || timeS[0].equals("0")) {
                        if (timeS[1].equals("00")) timeS[1] = "0";
                        time = timeS[1] + " min";
                    }
                }

                txtTemps.setText(time);
                txtDistancia.setText(this.route.getDist()+" Km.");
                // Each cost is suffixed with the euro sign, and a missing cost shows "--".
                txtCost1.setText(this.route.getCost1() != null ? (this.route.getCost1() + " \u20ac") : "--");
                txtCost2.setText(this.route.getCost2() != null ? (this.route.getCost2() + " \u20ac") : "--");
                txtCost3.setText(this.route.getCost3() != null ? (this.route.getCost3() + " \u20ac") : "--");
            } else {
                // On error the message is shown as a long toast and the host is asked to return
                // home through the listener.
                Toast.makeText(getActivity(), nextRoute.getError(), Toast.LENGTH_LONG).show();
                llResumen.setVisibility(View.VISIBLE);
                llLoader.setVisibility(View.GONE);
                goBack();
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            // Runs after success, error and exception alike, so the loader never stays on screen
            // once initializeRoute has run.
            llResumen.setVisibility(View.VISIBLE);
            llLoader.setVisibility(View.GONE);
        }
    }

    private void goBack() {
        mListener.clickBtnBackHome();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // The layout is only inflated here; all view lookups wait until onViewStateRestored.
        return inflater.inflate(R.layout.fragment_rutas_resumen, container, false);
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        try {
            // A host that does not implement the interface fails fast with a message naming the
            // activity.
            mListener = (OnFragmentInteractionListener) activity;
        } catch (ClassCastException e) {
            throw new ClassCastException(activity.toString()
                    + " must implement OnFragmentInteractionListener");
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Cleared so that the detached fragment keeps no reference to the activity.
        mListener = null;
    }

    /**
     * This fragment calls onViewRoute from the view button and clickBtnBackHome from the error
     * path.
     */
    public interface OnFragmentInteractionListener {
        void onViewRoute(Route route);
        void clickBtnBackHome();
        void onNewRoute();
    }
}
