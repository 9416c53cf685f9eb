/*
 * Shows a menu of road incident types, asks the user to confirm the chosen one, and sends it to
 * the server as a report. Tapping an option logs an analytics event and opens a confirmation
 * dialog; retentions and accidents first ask for a severity level. Accepting calls
 * crearIncidencia, which reads the stored position and road point from shared preferences, looks
 * up a street and place name on a worker thread, then calls newIncidenciaREST on the main thread.
 * The flag isReportingIncidencia, shared by these steps, blocks a second report while one is in
 * flight. On success a thanks dialog closes itself and notifies the host activity through the
 * callback interface.
 */
package com.belsator.abertis.aae.fragment;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.location.Address;
import android.location.Geocoder;
import android.os.Bundle;
import android.os.Handler;
import android.os.ResultReceiver;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.gson.Gson;
import com.belsator.abertis.aae.Dialog.ConfirmacioReportarIncidenciaDialog;
import com.belsator.abertis.aae.Dialog.ErrorServerDialog;
import com.belsator.abertis.aae.Dialog.IncidenciaErrorDialog;
import com.belsator.abertis.aae.Dialog.IncidenciaReportadaDialog;
import com.belsator.abertis.aae.Dialog.ReportarAccidentDialog;
import com.belsator.abertis.aae.Dialog.ReportarRetencionesDialog;
import com.belsator.abertis.aae.Model.Incidencia;
import com.belsator.abertis.aae.R;
import com.belsator.abertis.aae.REST.AbertisRESTService;
import com.belsator.abertis.aae.preferences.AppPreferences;
import com.belsator.abertis.aae.utils.StringUtils;

import java.util.List;

public class ReportarIncidenciaFragment extends Fragment {

    /**
     * Host activity, cast in onAttach and cleared in onDetach, so it is null whenever the fragment
     * is detached.
     */
    private ReportarIncidenciaFragmentCallBacks mCallBack;

    private LinearLayout mObstaculoAutopista;
    private LinearLayout mAnimalCalzada;
    private LinearLayout mVehiculoAveriado;

    private LinearLayout mRadarMovil;
    private LinearLayout mRetenciones;
    private LinearLayout mAccidente;

    /**
     * Both dialogs close themselves after 4000 ms, that is four seconds.
     */
    private static final long SHOW_DIALOG_GRACIAS_MILIS = 4000;
    private static final long SHOW_DIALOG_ERROR_MILIS = 4000;
    Activity activity = getActivity();

    /**
     * Position as stored in shared preferences, kept as text. crearIncidencia reloads these, so
     * the values read in onViewStateRestored are not the ones sent.
     */
    private String lon;
    private String lat;
    private String accuracy;

    /**
     * True from the moment a confirmed report starts geocoding until the server answers or the
     * attempt limit is reached. While it is true, crearIncidencia sends nothing and shows nothing.
     */
    private boolean isReportingIncidencia = false;


    /**
     * Type codes passed as tipus to the REST service, one per option in the menu.
     */
    public static final String OBJETO_EN_LA_CALZADA = "C";
    public static final String ANIMAL_EN_LA_CALZADA = "D";
    public static final String VEHICLE_AVERIAT = "V";

    public static final String RETENCIONES = "R";
    public static final String ACCIDENTE = "A";
    public static final String RADAR_MOVIL = "X";

    /**
     * Severity codes for the retention and accident choices. The dialog callbacks compare
     * radioName against the same literal values, ignoring case.
     */
    public static final String RETENCIONES_MODERADA = "RM";
    public static final String RETENCIONES_INTENSA = "RI";
    public static final String RETENCIONES_PARADA = "RP";
    public static final String ACCIDENTE_LEVE = "AL";
    public static final String ACCIDENTE_GRAVE = "AG";

    public ReportarIncidenciaFragment() {
        // Required empty public constructor
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getArguments();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_reportar_incidencia, container, false);
        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
    }

    /**
     * Listeners are attached here rather than in onViewCreated because the option views are found
     * through the activity. This relies on the fragment's layout already being part of the
     * activity's view tree.
     */
    @Override
    public void onViewStateRestored(Bundle savedInstanceState) {
        super.onViewStateRestored(savedInstanceState);
        // Missing keys give empty strings, which crearIncidencia later treats as no position.
        SharedPreferences prefs = getActivity().getSharedPreferences(getString(R.string.prefsName), Context.MODE_PRIVATE);

        lon = prefs.getString("currentLon", "");
        lat = prefs.getString("currentLat", "");
        accuracy = prefs.getString("currentAccuracy", "");

        // If any view lookup returns null, setting a listener throws here. The flag reset is then
        // skipped as well, and the remaining options stay without listeners.
        try {
            initObjects();
            initObjectsFunctions();
            isReportingIncidencia = false;
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Kept in its own try, so a failure while hiding the map buttons does not undo the setup
        // above.
        try {
            MapaFragment.hideMapButtons(getActivity());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Implemented by the host activity, which onAttach enforces. It is called once, after the
     * thanks dialog's delay, to let the activity leave this screen.
     */
    public interface ReportarIncidenciaFragmentCallBacks {
        public void onFinishReportarIncidencia();
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);

        // Failing fast here means the fragment can never be attached to an activity that could not
        // receive the finish call.
        try {
            mCallBack = (ReportarIncidenciaFragmentCallBacks) activity;
        } catch (ClassCastException e) {
            throw new ClassCastException(activity.toString() + " must implement OnFragmentInteractionListener");
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Dropped so that the delayed thanks-dialog runnable does not call into an activity the
        // fragment has left.
        mCallBack = null;
    }


    /**
     * The three simple options go straight to a confirmation dialog and report with no severity
     * (null). Retentions and accidents first show a chooser whose pick sets the severity and the
     * confirmation title.
     */
    private void initObjectsFunctions() {

        // Analytics failures are swallowed, so logging can never stop the dialog from opening.
        mObstaculoAutopista.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    Bundle params = new Bundle();
                    params.putString(FirebaseAnalytics.Param.CONTENT_TYPE, "reportar incidencias");
                    params.putString(FirebaseAnalytics.Param.ITEM_ID, "tipo");
                    params.putString(FirebaseAnalytics.Param.ITEM_NAME, "obstaculo");

                    FirebaseAnalytics mFirebaseAnalytics = FirebaseAnalytics.getInstance(getActivity());
                    mFirebaseAnalytics.logEvent(FirebaseAnalytics.Event.SELECT_CONTENT, params);
                } catch (Exception e) {
                    e.printStackTrace();
                }

                // The report is only created when the user accepts. Dismissing the dialog sends
                // nothing.
                ConfirmacioReportarIncidenciaDialog dialog = new ConfirmacioReportarIncidenciaDialog(getActivity(),
                        getString(R.string.obstaculo_en_la_autopista), new ConfirmacioReportarIncidenciaDialog.OnAccept() {
                    @Override
                    public void accept() {
                        crearIncidencia(OBJETO_EN_LA_CALZADA, null);
                    }
                });
                dialog.show();

            }
        });


        mAnimalCalzada.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    Bundle params = new Bundle();
                    params.putString(FirebaseAnalytics.Param.CONTENT_TYPE, "reportar incidencias");
                    params.putString(FirebaseAnalytics.Param.ITEM_ID, "tipo");
                    params.putString(FirebaseAnalytics.Param.ITEM_NAME, "animal");

                    FirebaseAnalytics mFirebaseAnalytics = FirebaseAnalytics.getInstance(getActivity());
                    mFirebaseAnalytics.logEvent(FirebaseAnalytics.Event.SELECT_CONTENT, params);
                } catch (Exception e) {
                    e.printStackTrace();
                }

                ConfirmacioReportarIncidenciaDialog dialog = new ConfirmacioReportarIncidenciaDialog(getActivity(),
                        getString(R.string.animal_en_la_calzada), new ConfirmacioReportarIncidenciaDialog.OnAccept() {
                    @Override
                    public void accept() {
                        crearIncidencia(ANIMAL_EN_LA_CALZADA, null);
                    }
                });
                dialog.show();

            }
        });


        mVehiculoAveriado.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    Bundle params = new Bundle();
                    params.putString(FirebaseAnalytics.Param.CONTENT_TYPE, "reportar incidencias");
                    params.putString(FirebaseAnalytics.Param.ITEM_ID, "tipo");
                    params.putString(FirebaseAnalytics.Param.ITEM_NAME, "averia");

                    FirebaseAnalytics mFirebaseAnalytics = FirebaseAnalytics.getInstance(getActivity());
                    mFirebaseAnalytics.logEvent(FirebaseAnalytics.Event.SELECT_CONTENT, params);
                } catch (Exception e) {
                    e.printStackTrace();
                }

                ConfirmacioReportarIncidenciaDialog dialog = new ConfirmacioReportarIncidenciaDialog(getActivity(),
                        getString(R.string.vehiculo_averiado), new ConfirmacioReportarIncidenciaDialog.OnAccept() {
                    @Override
                    public void accept() {
                        crearIncidencia(VEHICLE_AVERIAT, null);
                    }
                });
                dialog.show();
            }
        });

        mRadarMovil.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    Bundle params = new Bundle();
                    params.putString(FirebaseAnalytics.Param.CONTENT_TYPE, "reportar incidencias");
                    params.putString(FirebaseAnalytics.Param.ITEM_ID, "tipo");
                    params.putString(FirebaseAnalytics.Param.ITEM_NAME, "averia");

                    FirebaseAnalytics mFirebaseAnalytics = FirebaseAnalytics.getInstance(getActivity());
                    mFirebaseAnalytics.logEvent(FirebaseAnalytics.Event.SELECT_CONTENT, params);
                } catch (Exception e) {
                    e.printStackTrace();
                }

                ConfirmacioReportarIncidenciaDialog dialog = new ConfirmacioReportarIncidenciaDialog(getActivity(),
                        getString(R.string.radar_movil), new ConfirmacioReportarIncidenciaDialog.OnAccept() {
                    @Override
                    public void accept() {
                        crearIncidencia(RADAR_MOVIL, null);
                    }
                });
                dialog.show();
            }
        });

        // Two-step flow: the chooser dialog picks a level, then a confirmation dialog sends the
        // report. Cancelling the confirmation returns to the chooser.
        mRetenciones.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    Bundle params = new Bundle();
                    params.putString(FirebaseAnalytics.Param.CONTENT_TYPE, "reportar incidencias");
                    params.putString(FirebaseAnalytics.Param.ITEM_ID, "tipo");
                    params.putString(FirebaseAnalytics.Param.ITEM_NAME, "averia");

                    FirebaseAnalytics mFirebaseAnalytics = FirebaseAnalytics.getInstance(getActivity());
                    mFirebaseAnalytics.logEvent(FirebaseAnalytics.Event.SELECT_CONTENT, params);
                } catch (Exception e) {
                    e.printStackTrace();
                }

                ReportarRetencionesDialog dialog = new ReportarRetencionesDialog(getActivity(), new ReportarRetencionesDialog.Callback() {
                    @Override
                    public void onRetencionTypeClick(Dialog dialog, String radioName, int position) {
                        // Hidden rather than dismissed, so the cancel handler below can show the
                        // same chooser again with its state.
                        dialog.hide();
                        String title = getString(R.string.retenciones);

                        String level = "1";

                        // Maps the chosen code to a level and a title suffix; for example "ri"
                        // gives level "2" and the title "<retenciones> (<intensa>)". An unknown
                        // code keeps level "1" and a title with no suffix.
                        if (radioName.equalsIgnoreCase("RM")) {
                            level = "1";
                            title += " (" + getString(R.string.moderada) + ")";
                        } else if (radioName.equalsIgnoreCase("RI")) {
                            level = "2";
                            title += " (" + getString(R.string.intensa) + ")";
                        } else if (radioName.equalsIgnoreCase("RP")) {
                            level = "3";
                            title += " (" + getString(R.string.parada) + ")";
                        }

                        // Copied because level is reassigned above, and the anonymous class below
                        // can only capture a variable that is effectively final.
                        String finalLevel = level;

                        final ConfirmacioReportarIncidenciaDialog dialogConfirm = new ConfirmacioReportarIncidenciaDialog(getActivity(), title, new ConfirmacioReportarIncidenciaDialog.OnAccept() {
                            @Override
                            public void accept() {
                                crearIncidencia(RETENCIONES, finalLevel);
                            }
                        },new ConfirmacioReportarIncidenciaDialog.OnCancel() {
                            // Re-shows the chooser that was hidden, so the user can pick a
                            // different level.
                            @Override
                            public void cancel() {
                                dialog.show();
                            }
                        });
                        dialogConfirm.show();

                    }
                });
                dialog.show();
            }
        });

        // Same two-step flow as retentions, but with only two levels.
        mAccidente.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                try {
                    Bundle params = new Bundle();
                    params.putString(FirebaseAnalytics.Param.CONTENT_TYPE, "reportar incidencias");
                    params.putString(FirebaseAnalytics.Param.ITEM_ID, "tipo");
                    params.putString(FirebaseAnalytics.Param.ITEM_NAME, "averia");

                    FirebaseAnalytics mFirebaseAnalytics = FirebaseAnalytics.getInstance(getActivity());
                    mFirebaseAnalytics.logEvent(FirebaseAnalytics.Event.SELECT_CONTENT, params);
                } catch (Exception e) {
                    e.printStackTrace();
                }

                ReportarAccidentDialog dialog = new ReportarAccidentDialog(getActivity(), new ReportarAccidentDialog.Callback() {
                    @Override
                    public void onAccidentTypeClick(Dialog dialog, String radioName, int position) {
                        dialog.hide();
                        String title = getString(R.string.accidente);

                        String level = "1";

                        // "AL" maps to level "1" and "AG" to "2". Any other code stays at "1" and
                        // adds no suffix to the title.
                        if (radioName.equalsIgnoreCase("AL")) {
                            level = "1";
                            title += " (" + getString(R.string.leve) + ")";
                        } else if (radioName.equalsIgnoreCase("AG")) {
                            level = "2";
                            title += " (" + getString(R.string.grave) + ")";
                        }

                        String finalLevel = level;

                        final ConfirmacioReportarIncidenciaDialog dialogConfirm = new ConfirmacioReportarIncidenciaDialog(getActivity(), title, new ConfirmacioReportarIncidenciaDialog.OnAccept() {
                            @Override
                            public void accept() {
                                crearIncidencia(ACCIDENTE, finalLevel);
                            }
                        },new ConfirmacioReportarIncidenciaDialog.OnCancel() {
                            @Override
                            public void cancel() {
                                dialog.show();
                            }
                        });
                        dialogConfirm.show();
                    }
                });
                dialog.show();
            }
        });
    }


    /**
     * Options are looked up in the activity, not in the fragment's own view.
     */
    private void initObjects() {
        mRadarMovil = ((LinearLayout) getActivity().findViewById(R.id.opt_radar_movil));
        mRetenciones = (LinearLayout) getActivity().findViewById(R.id.opt_retenciones);
        mAccidente = (LinearLayout) getActivity().findViewById(R.id.opt_accidente);

        // The radar, retention and accident options are only shown when this boolean resource is
        // true. Otherwise they keep whatever visibility the layout gives them.
        if(getResources().getBoolean(R.bool.IS_EVOL_17)){
            mRadarMovil.setVisibility(View.VISIBLE);
            mRetenciones.setVisibility(View.VISIBLE);
            mAccidente.setVisibility(View.VISIBLE);
        }

        mObstaculoAutopista = (LinearLayout) getActivity().findViewById(R.id.opt_obstaculo_en_la_autopista);
        mAnimalCalzada = (LinearLayout) getActivity().findViewById(R.id.opt_animal_en_la_calzada);
        mVehiculoAveriado = (LinearLayout) getActivity().findViewById(R.id.opt_vehiculo_averiado);
    }


    /**
     * tipus is one of the type codes; gravetat is the level string, or null for the simple types.
     * Returns early with the error dialog when no position is stored.
     */
    private void crearIncidencia(String tipus, String gravetat) {

        SharedPreferences prefs = getActivity().getSharedPreferences(getString(R.string.prefsName), Context.MODE_PRIVATE);

        // Road, kilometre point and direction are read at confirmation time and sent as they are.
        // A missing kilometre point becomes -1 and is sent as "-1".
        String via_ID = prefs.getString("currentViaID", "");
        Integer PK = prefs.getInt("currentPK", -1);
        String sentit = prefs.getString("currentSentit", "");

        // The position cached when the view state was restored is dropped, so the stored one is
        // read now, with the road point above. The accuracy is reloaded together with each
        // coordinate.
        lon = lat = null;
        // After the reset above, this branch always runs. A blank or whitespace-only longitude,
        // including the empty default, shows the error dialog and sends no report.
        if (lon == null || lon.isEmpty()) {
            lon = prefs.getString("currentLon", "");
            accuracy = prefs.getString("currentAccuracy", "");
            if (StringUtils.isEmptyTrim(lon)) {
                errorDialog();
                return;
            }
        }

        if (lat == null || lat.isEmpty()) {
            lat = prefs.getString("currentLat", "");
            accuracy = prefs.getString("currentAccuracy", "");
            if (StringUtils.isEmptyTrim(lat)) {
                errorDialog();
                return;
            }
        }

        // A confirmation that arrives while the flag is set is ignored without any feedback.
        if (!isReportingIncidencia) {
            // The geocoder asks the network, so it runs off the main thread, and the report is
            // sent on the main thread once it answers. The flag is set now, so that another
            // confirmation meanwhile sends nothing.
            isReportingIncidencia = true;
            // Created on the calling thread, which is the main thread when a dialog's accept
            // handler calls this. The worker thread posts back through it.
            final Handler handler = new Handler();
            final Geocoder gcd = new Geocoder(getActivity());
            new Thread(new Runnable() {
                @Override
                public void run() {
                    String locationName = "";
                    String locationComment = "";
                    try {
                        // Asks for at most one address. A coordinate that does not parse as a
                        // number also ends in the catch, so the report still goes out with an
                        // empty name and comment.
                        List<Address> addresses = gcd.getFromLocation(Double.parseDouble(lat), Double.parseDouble(lon), 1);
                        for (Address adr : addresses) {
                            // street and number
                            if (adr.getThoroughfare() != null) {
                                locationComment += adr.getThoroughfare();
                            }

                            // With a street "Main" and number "12", the comment becomes "Main, 12
                            // "; with no street, it becomes " 12 ".
                            if (adr.getSubThoroughfare() != null) {
                                locationComment += ((locationComment.isEmpty()) ? " " : ", ") + adr.getSubThoroughfare() + " ";
                            }

                            // town and administrative areas, without repeating names
                            if (adr.getLocality() != null) {
                                locationName += adr.getLocality() + " ";
                            }

                            // Area names already contained in locationName, by substring match,
                            // are skipped. This way a province named like its town is not
                            // repeated.
                            if (adr.getSubAdminArea() != null && !locationName.contains(adr.getSubAdminArea())) {
                                locationName += adr.getSubAdminArea() + " ";
                            }
                            if (adr.getAdminArea() != null && !locationName.contains(adr.getAdminArea())) {
                                locationName += adr.getAdminArea() + " ";
                            }
                        }
                    } catch (Exception e) {
                        // the address is optional; whatever was resolved so far is sent
                    }

                    // Copied into final locals so the main-thread runnable can capture them.
                    final String name = locationName;
                    final String comment = locationComment;
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            // Nothing is sent once the screen is left.
                            if (getActivity() != null) {
                                // The kilometre point is converted to text here. The position and
                                // accuracy are the values reloaded above.
                                newIncidenciaREST(tipus, gravetat, via_ID, PK.toString(), sentit, lon, lat, accuracy, name, comment, 0);
                            }
                        }
                    });
                }
            }).start();
        }
    }


    /**
     * Sends one attempt and handles its answer. count is the number of earlier failed attempts;
     * crearIncidencia starts it at 0.
     */
    private void newIncidenciaREST(final String tipus,
                                   final String gravetat,
                                   String via_ID,
                                   String PK,
                                   String sentit,
                                   String lon,
                                   String lat,
                                   final String accuracy,
                                   String locationName,
                                   String locationComment,
                                   final int count
    ) {
        // Progress is shown before the limit check, so the over-limit path hides it again straight
        // away.
        showProgresInBtnEnviar();
        // Attempts with count 0 to 5 are sent, six requests in all. A seventh call, with count 6,
        // shows the server error dialog and frees the flag instead.
        if (count > 5) {
            dissmisProgesInBtnEnviar();
            ErrorServerDialog.showError(getActivity());
            isReportingIncidencia = false;
            return;
        }
        // Set again on each attempt, since a failed attempt clears the flag before retrying.
        isReportingIncidencia = true;

        String token = AppPreferences.getToken(getActivity());
        // The receiver's Handler is created on the current thread, here the main thread, so
        // onReceiveResult and the dialogs it opens run there.
        AbertisRESTService.newIncidence(getActivity(), token, tipus, gravetat, via_ID, PK, sentit, lon, lat, accuracy,
                locationName, locationComment,
                new ResultReceiver(new Handler()) {
                    @Override
                    protected void onReceiveResult(int resultCode, Bundle resultData) {
                        switch (resultCode) {
                            // Only HTTP 200 counts as success. The thanks dialog, and with it the
                            // finish callback, appears only if the result holds a non-empty JSON
                            // string that parses as an Incidencia. An empty body or a parse
                            // failure just clears the flag.
                            case 200:
                                try {
                                    String jsonString = resultData.getString("com.belsator.abertis.aae.REST_RESULT");
                                    Gson gson = new Gson();
                                    if (StringUtils.isNotEmpty(jsonString)) {
                                        Incidencia incidencia = gson.fromJson(jsonString, Incidencia.class);
                                        incidenciaReportadaDialog();
                                    }
                                } catch (Exception e) {
                                    e.printStackTrace();
                                } finally {
                                    isReportingIncidencia = false;
                                }
                                break;
                            default:
                                // retry until the attempt limit is reached
                                isReportingIncidencia = false;
                                // Any other result code retries immediately with no delay,
                                // carrying the same data and the next count.
                                newIncidenciaREST(tipus,
                                        gravetat,
                                        via_ID,
                                        PK,
                                        sentit,
                                        lon,
                                        lat,
                                        accuracy,
                                        locationName,
                                        locationComment,
                                        count + 1
                                );
                                break;
                        }
                        dissmisProgesInBtnEnviar();
                    }
                });
    }

    /**
     * Any failure while finding or showing the progress view is caught and printed.
     */
    private void showProgresInBtnEnviar() {
        try {
            ((LinearLayout) getActivity().findViewById(R.id.linlaHeaderProgress)).setVisibility(View.VISIBLE);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Tolerates the progress view being absent, and catches the failure when the fragment is no
     * longer attached.
     */
    private void dissmisProgesInBtnEnviar() {
        try {
            LinearLayout linlaProgress = (LinearLayout) getActivity().findViewById(R.id.linlaHeaderProgress);
            if (linlaProgress != null) {
                linlaProgress.setVisibility(View.GONE);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The dialog closes itself after SHOW_DIALOG_GRACIAS_MILIS. The activity is then told to
     * finish the report, but only if the fragment is still attached.
     */
    private void incidenciaReportadaDialog() {
        try {
            final IncidenciaReportadaDialog dialog = new IncidenciaReportadaDialog(getActivity());
            dialog.show();

            // Runs on the thread that calls this method, the main thread here, after the
            // four-second delay.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (dialog.isShowing()) {
                        dialog.dismiss();
                    }
                    // the fragment may have been detached during the delay
                    if (mCallBack != null) {
                        mCallBack.onFinishReportarIncidencia();
                    }
                }
            }, SHOW_DIALOG_GRACIAS_MILIS);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Same self-closing dialog as the thanks dialog, but it does not notify the activity, so the
     * user stays on the menu and can try again.
     */
    private void errorDialog() {
        try {
            final IncidenciaErrorDialog dialog = new IncidenciaErrorDialog(getActivity());
            dialog.show();

            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (dialog.isShowing()) {
                        dialog.dismiss();
                    }
                }
            }, SHOW_DIALOG_ERROR_MILIS);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

}
