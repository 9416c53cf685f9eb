/*
 * Shows a route section with two tab buttons (new routes and saved routes) above a child
 * container, R.id.rutas_fragment, whose content is swapped by fragment transactions. When a route
 * is set, showRuta hides the tabs and shows a summary fragment for it. resetRuta brings the tabs
 * back, clears the route and shows a fresh options fragment. Each time the view is restored, the
 * views are bound again and initFragment uses the stored route to choose between summary and
 * options. getResumenActive tells callers whether the summary is showing.
 */
package com.belsator.abertis.aae.fragment;

import android.app.Activity;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.belsator.abertis.aae.Model.Route.Route;
import com.belsator.abertis.aae.R;

public class RutasFragment extends Fragment {
    private static String TAG = "RutasFragment";
    private Button rutasNuevas, mRutasGuardadas;
    /**
     * True from showRuta until resetRuta; read through getResumenActive.
     */
    private boolean resumenActive = false;
    private LinearLayout buttonsLayout;

    /**
     * Created in onCreate and reused by initFragment; resetRuta swaps in a new instance.
     */
    private RutasOptionsFragment rutasOptionsFragment;
    /**
     * These hold color resource ids, not colors; getResources().getColor turns them into colors
     * when a tab is styled.
     */
    public static final int COLOR_TAB_SELECTED = R.color.transparent2;
    public static final int COLOR_TAB_UNSELECTED = R.color.transparent7;

    /**
     * The route last passed to showRuta, or null after resetRuta or before any route; initFragment
     * checks it to choose what to show.
     */
    private Route route;
    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        Log.v(TAG,"onCreate");
        rutasOptionsFragment = new RutasOptionsFragment();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // On newer versions super is not called, so nothing is written to outState here.
        if (Build.VERSION.SDK_INT <= 11) //Android Version 3.0 Honeycomb or less
        {
            super.onSaveInstanceState(outState);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_rutas, container, false);
    }

    @Override
    public void onViewStateRestored(Bundle savedInstanceState) {
        try {
            // initObjects must run before initFragment, because initFragment may call showRuta,
            // which uses buttonsLayout; getView() is already set at this point, after
            // onCreateView.
            super.onViewStateRestored(savedInstanceState);
            initObjects();
            initFragment();
            Log.v(TAG, "onViewStateRestored");
        }catch (Exception e){
            e.printStackTrace();
        }
        try {
            // Kept in its own try so that a failure in the setup above does not stop the map
            // buttons from being hidden.
            MapaFragment.hideMapButtons(getActivity());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void initObjects(){
        rutasNuevas = (Button)getView().findViewById(R.id.rutas_fragment_nuevas);
		mRutasGuardadas = (Button)getView().findViewById(R.id.rutas_fragment_guardadas);
        buttonsLayout = (LinearLayout)getView().findViewById(R.id.buttonsRutas);
        rutasNuevas.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    FirebaseAnalytics firebaseAnalytics = FirebaseAnalytics.getInstance(getActivity());
                    firebaseAnalytics.setCurrentScreen(getActivity(), "mapa:mis rutas", null /* class override */);
                } catch (Exception e) {
                    try {
                        e.printStackTrace();
                    }catch (Exception ee){
                        ee.getMessage();
                        return;
                    }
                }
                try{
                    // These margins and colors match the ones in resetRuta, so choosing this tab
                    // gives the same look as a reset.
                    LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) rutasNuevas.getLayoutParams();
                    params.setMargins(0,2,0,0);
                    rutasNuevas.setLayoutParams(params);
                    rutasNuevas.setBackgroundColor(getResources().getColor(COLOR_TAB_SELECTED));
                    params = (LinearLayout.LayoutParams) mRutasGuardadas.getLayoutParams();
                    params.setMargins(2,0,0,2);
                    mRutasGuardadas.setLayoutParams(params);
                    mRutasGuardadas.setBackgroundColor(getResources().getColor(COLOR_TAB_UNSELECTED));
                    // Makes the same choice as on view restore and reuses the current options
                    // fragment instance instead of building a new one.
                    initFragment();
                }catch (Exception e){
                    e.getMessage();
                }
            }
        });
        mRutasGuardadas.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    FirebaseAnalytics firebaseAnalytics = FirebaseAnalytics.getInstance(getActivity());
                    firebaseAnalytics.setCurrentScreen(getActivity(), "mapa:mis rutas:ultimas rutas", null /* class override */);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // Mirror of the other tab's styling; this listener has no try around it, so an
                // exception here is not caught.
                LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) rutasNuevas.getLayoutParams();
                params.setMargins(0,0,2,2);
                rutasNuevas.setLayoutParams(params);
                rutasNuevas.setBackgroundColor(getResources().getColor(COLOR_TAB_UNSELECTED));
                params = (LinearLayout.LayoutParams) mRutasGuardadas.getLayoutParams();
                params.setMargins(0,2,0,0);
                mRutasGuardadas.setLayoutParams(params);
                mRutasGuardadas.setBackgroundColor(getResources().getColor(COLOR_TAB_SELECTED));
                // Each click builds a new saved-routes fragment.
                showRutasGuardadasFragment();
            }
        });
    }

    /**
     * Any exception, such as a failed transaction, is printed and ignored, so the container may
     * keep its previous content.
     */
    private void initFragment(){
        try {
            if (route != null) {
                showRuta(route,false);
            } else {
                FragmentTransaction transaction2 = getFragmentManager().beginTransaction();
                transaction2.replace(R.id.rutas_fragment, rutasOptionsFragment);
                transaction2.commit();
            }
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    private void showRutasGuardadasFragment() {
        FragmentTransaction transaction = getFragmentManager().beginTransaction();
        RutasGuardadasFragment rutasGuardadasFragment = new RutasGuardadasFragment();
        transaction.replace(R.id.rutas_fragment, rutasGuardadasFragment);
        transaction.commit();
    }

    /**
     * Stores the route so a later view rebuild shows this summary again; initFragment passes false
     * for isCarril, so after a rebuild the summary is shown with isCarril false whatever was
     * passed first.
     */
    public void showRuta(Route route, boolean isCarril) {
        // Uses buttonsLayout, so it needs initObjects to have run on the current view.
        buttonsLayout.setVisibility(View.GONE);
        this.route = route;
        resumenActive = true;
		
		RutasResumenFragment rutasResumenFragment = RutasResumenFragment.newInstance(route, isCarril);
        FragmentTransaction transaction = getFragmentManager().beginTransaction();
        transaction.replace(R.id.rutas_fragment, rutasResumenFragment);
        transaction.commit();
    }

    /**
     * Undoes showRuta: shows the tabs again, restyles them with the new-routes tab selected, and
     * clears the route so later restores show options. A new options fragment replaces the old
     * one.
     */
    public void resetRuta(){
        buttonsLayout.setVisibility(View.VISIBLE);
        resumenActive = false;
        LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) rutasNuevas.getLayoutParams();
        params.setMargins(0,2,0,0);
        rutasNuevas.setLayoutParams(params);
        rutasNuevas.setBackgroundColor(getResources().getColor(COLOR_TAB_SELECTED));
        params = (LinearLayout.LayoutParams) mRutasGuardadas.getLayoutParams();
        params.setMargins(2,0,0,2);
        mRutasGuardadas.setLayoutParams(params);
        mRutasGuardadas.setBackgroundColor(getResources().getColor(COLOR_TAB_UNSELECTED));

        rutasOptionsFragment = new RutasOptionsFragment();
        route = null;
        FragmentTransaction transaction2 = getFragmentManager().beginTransaction();
        transaction2.replace(R.id.rutas_fragment, rutasOptionsFragment);
        transaction2.commit();
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

    public boolean getResumenActive(){
        return resumenActive;
    }


}
