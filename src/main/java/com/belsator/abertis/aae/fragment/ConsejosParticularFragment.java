/*
 * Builds a screen of eight tappable rows, each tied to a fixed video id. A tap records a Firebase
 * Analytics select-content event and then asks the host activity to show that row's video. The
 * lifecycle runs in this order: onAttach captures the host as the listener, onCreateView inflates
 * the layout, and onViewCreated looks up the rows and then wires their click handlers. The
 * listener is held from attach until detach, and each click handler reads it when the tap happens.
 */
package com.belsator.abertis.aae.fragment;

import android.app.Activity;
import android.app.Fragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.belsator.abertis.aae.R;

public class ConsejosParticularFragment extends Fragment {
  /**
   * Host activity, set in onAttach and cleared in onDetach; every row tap ends by calling its
   * showVideo.
   */
  private OnFragmentInteractionListener mListener;

  LinearLayout mConducionNieve;
  LinearLayout mConducionLluviaIntensa;
  LinearLayout mConducionVientoFuerte;
  LinearLayout mDistracionesCero;
  LinearLayout mBuenUsoGPS;
  LinearLayout mRespetarTiemposDescanso;
  LinearLayout mLlevarEnElCoche;
  LinearLayout mReaccionarPinxarseNeumatico;

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
  }

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    return inflater.inflate(R.layout.fragment_consejos_particular, container, false);
  }

  @Override
  public void onViewCreated(View view, Bundle savedInstanceState) {
    super.onViewCreated(view, savedInstanceState);
    // Order matters: initObjects fills the row fields from getView(), which is only available once
    // onCreateView has returned, and initOnclick then sets listeners on those fields. Swapping the
    // two calls would call setOnClickListener on null fields.
    initObjects();
    initOnclick();
  }

  private void initOnclick() {
    putOnClickVideo(mConducionNieve, Video.CONDUCION_CON_NIEVE);
    putOnClickVideo(mConducionLluviaIntensa, Video.CONDUCION_CON_LLUVIA_INTENSA);
    putOnClickVideo(mConducionVientoFuerte, Video.CONDUCION_CON_VIENTO_FUERTE);
    putOnClickVideo(mDistracionesCero, Video.DISTRACIONES_CERO);
    putOnClickVideo(mBuenUsoGPS, Video.BUEN_USO_GPS);
    putOnClickVideo(mRespetarTiemposDescanso, Video.RESPETO_TIEMPOS_DESCANSO);
    putOnClickVideo(mLlevarEnElCoche, Video.DEBES_LLEVAR_EN_EL_COCHE);
    putOnClickVideo(mReaccionarPinxarseNeumatico, Video.REACCIONAR_PINXAR_NEUMATICO);
  }

  /**
   * Attaches one handler per row. The handler captures videoId, so each row always reports and
   * opens its own id.
   */
  private void putOnClickVideo(LinearLayout mLayout, final String videoId) {
    mLayout.setOnClickListener(new View.OnClickListener() {
      @Override public void onClick(View view) {
        // Analytics is wrapped so that any failure in building or logging the event is only
        // printed and the video still opens. For example, tapping the snow row logs CONTENT_TYPE
        // "mis servicios", ITEM_ID set to this screen's name and ITEM_NAME set to the snow row's
        // id.
        try {
          Bundle bundle = new Bundle();
          String screenName = "consejos de seguridad:conductores particulares";
          bundle.putString(FirebaseAnalytics.Param.CONTENT_TYPE, "mis servicios");
          bundle.putString(FirebaseAnalytics.Param.ITEM_ID, screenName);
          bundle.putString(FirebaseAnalytics.Param.ITEM_NAME, videoId);
          FirebaseAnalytics mFirebaseAnalytics = FirebaseAnalytics.getInstance(getActivity());
          mFirebaseAnalytics.logEvent(FirebaseAnalytics.Event.SELECT_CONTENT, bundle);
        } catch (Exception e) {
          e.printStackTrace();
        }
        // Runs after the try block whatever the logging outcome.
        mListener.showVideo(videoId);
      }
    });
  }

  /**
   * Opaque ids, one per row, passed unchanged both to analytics as ITEM_NAME and to showVideo.
   */
  private class Video {
    public static final String CONDUCION_CON_NIEVE = "b4KlxbFWluI";
    public static final String CONDUCION_CON_LLUVIA_INTENSA = "RPL57Mldabc";
    public static final String CONDUCION_CON_VIENTO_FUERTE = "jtrFp568GtE";
    public static final String DISTRACIONES_CERO = "p86koR0poCI";
    public static final String BUEN_USO_GPS = "4bYWOgi17ic";
    public static final String RESPETO_TIEMPOS_DESCANSO = "9IO16Sry-0c";
    public static final String DEBES_LLEVAR_EN_EL_COCHE = "u2d7Bhu0nmM";
    public static final String REACCIONAR_PINXAR_NEUMATICO = "r7ctne9nHzs";
  }

  /**
   * Each id must exist in fragment_consejos_particular as a LinearLayout. A wrong view type fails
   * the cast, and a missing id leaves the field null so the later listener setup throws.
   */
  private void initObjects() {
    mConducionNieve = (LinearLayout) getView().findViewById(R.id.opt_vidio_conducion_con_nieve);
    mConducionLluviaIntensa = (LinearLayout) getView().findViewById(R.id.opt_vidio_conducion_con_lluvia_intensa);
    mConducionVientoFuerte = (LinearLayout) getView().findViewById(R.id.opt_vidio_conducion_con_viento_fuerte);
    mDistracionesCero = (LinearLayout) getView().findViewById(R.id.opt_vidio_distraciones_cero);
    mBuenUsoGPS = (LinearLayout) getView().findViewById(R.id.opt_vidio_buen_uso_gps);
    mRespetarTiemposDescanso = (LinearLayout) getView().findViewById(R.id.opt_vidio_respeto_descansos);
    mLlevarEnElCoche = (LinearLayout) getView().findViewById(R.id.opt_vidio_llevar_en_el_coche);
    mReaccionarPinxarseNeumatico = (LinearLayout) getView().findViewById(R.id.opt_vidio_pinxarse_neumatico);
  }

  @Override
  public void onAttach(Activity activity) {
    super.onAttach(activity);
    try {
      // Casting here makes a host without the interface fail as soon as it attaches, with a
      // message naming the activity, rather than on the first tap.
      mListener = (OnFragmentInteractionListener) activity;
    } catch (ClassCastException e) {
      throw new ClassCastException(activity.toString() + " must implement OnFragmentInteractionListener");
    }
  }

  @Override
  public void onDetach() {
    super.onDetach();
    mListener = null;
  }

  /**
   * Contract the host must implement; this fragment calls only showVideo.
   */
  public interface OnFragmentInteractionListener {
    void onChangeTab(String tag);

    void showVideo(String videoId);
  }
}
