/*
 * Follows the same tap-to-video pattern as the private-driver screen, but with three rows and the
 * professional-drivers screen name. Each tap logs a Firebase select-content event and then hands
 * the row's fixed id to the host's showVideo. Rows are looked up in onViewCreated before their
 * handlers are attached, and the host listener is held between onAttach and onDetach.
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

public class ConsejosProfesionalesFragment extends Fragment {
  private OnFragmentInteractionListener mListener;

  LinearLayout mConducionNieve;
  LinearLayout mConducionLluviaIntensa;
  LinearLayout mConducionEficiente;

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
  }

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    return inflater.inflate(R.layout.fragment_consejos_profesionales, container, false);
  }

  @Override
  public void onViewCreated(View view, Bundle savedInstanceState) {
    super.onViewCreated(view, savedInstanceState);
    // initObjects must run first because initOnclick sets listeners on the fields it fills.
    initObjects();
    initOnclick();
  }

  private void initOnclick() {
    putOnClickVideo(mConducionNieve, Video.CONDUCION_CON_NIEVE);
    putOnClickVideo(mConducionLluviaIntensa, Video.CONDUCION_CON_LLUVIA_INTENSA);
    putOnClickVideo(mConducionEficiente, Video.CONDUCION_EFICIENTE);
  }

  private void putOnClickVideo(LinearLayout mLayout, final String videoId) {
    mLayout.setOnClickListener(new View.OnClickListener() {
      @Override public void onClick(View view) {
        // Logging failures are caught and printed so the video still opens. The event's ITEM_ID
        // tells this screen apart from the private-driver one, which sends the same content type.
        try {
          Bundle bundle = new Bundle();
          String screenName = "consejos de seguridad:conductores profesionales";
          bundle.putString(FirebaseAnalytics.Param.CONTENT_TYPE, "mis servicios");
          bundle.putString(FirebaseAnalytics.Param.ITEM_ID, screenName);
          bundle.putString(FirebaseAnalytics.Param.ITEM_NAME, videoId);
          FirebaseAnalytics mFirebaseAnalytics = FirebaseAnalytics.getInstance(getActivity());
          mFirebaseAnalytics.logEvent(FirebaseAnalytics.Event.SELECT_CONTENT, bundle);
        } catch (Exception e) {
          e.printStackTrace();
        }
        mListener.showVideo(videoId);
      }
    });
  }

  /**
   * These ids differ from the private-driver screen's ids even for rows on the same topic,
   * although the layout ids for those rows match.
   */
  private class Video {
    public static final String CONDUCION_CON_NIEVE = "FGYNniybYMk";
    public static final String CONDUCION_CON_LLUVIA_INTENSA = "yIF9luYzvmQ";
    public static final String CONDUCION_EFICIENTE = "zjm3VbtO2gk";
  }

  private void initObjects() {
    mConducionNieve = (LinearLayout) getView().findViewById(R.id.opt_vidio_conducion_con_nieve);
    mConducionLluviaIntensa = (LinearLayout) getView().findViewById(R.id.opt_vidio_conducion_con_lluvia_intensa);
    mConducionEficiente = (LinearLayout) getView().findViewById(R.id.opt_vidio_conducion_eficiente);
  }

  @Override
  public void onAttach(Activity activity) {
    super.onAttach(activity);
    try {
      // Fails at attach time, naming the activity, if the host lacks the interface.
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
   * Only showVideo is called from this fragment.
   */
  public interface OnFragmentInteractionListener {
    void onChangeTab(String tag);

    void showVideo(String videoId);
  }
}
