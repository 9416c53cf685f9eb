/*
 * Two-tab screen of road-safety advice: the tab bar swaps ConsejosParticularFragment and
 * ConsejosProfesionalesFragment in R.id.container, restyles the tabs and reports the screen name
 * to Firebase Analytics. The fragments call back into the activity through their listener
 * interfaces, via onChangeTab and showVideo. currentTab records the tab on screen so that tapping
 * the active tab does nothing. A notice about video streaming appears only the first time it is
 * checked.
 */
package com.belsator.abertis.aae.Activity;

import android.app.Activity;
import android.app.Fragment;
import android.app.FragmentManager;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.belsator.abertis.aae.R;
import com.belsator.abertis.aae.fragment.ConsejosParticularFragment;
import com.belsator.abertis.aae.fragment.ConsejosProfesionalesFragment;
import com.belsator.abertis.aae.layout.HeaderLayout;
import com.belsator.abertis.aae.preferences.AppPreferences;
import com.belsator.abertis.aae.utils.StringUtils;

public class ConsejosActivity extends Activity implements ConsejosParticularFragment.OnFragmentInteractionListener, ConsejosProfesionalesFragment.OnFragmentInteractionListener {
    /**
     * Set only on a fresh creation and on tab changes, and not restored from saved state, so it is
     * null after the activity is recreated.
     */
    String currentTab;
    public static final String TAB_PARTICULAR = "tab_particular";
    public static final String TAB_PROFESIONAL = "tab_profesional";

    /**
     * These are color resource ids, turned into colors through getResources().getColor.
     */
    public static final int TAB_SELECTED_COLOR = R.color.transparent2;
    public static final int TAB_UNSELECTED_COLOR = R.color.transparent6;
    public static final int TAB_SELECTED_TEXT_COLOR = R.color.White;
    public static final int TAB_UNSELECTED_TEXT_COLOR = R.color.Grey;

    private FirebaseAnalytics fbAnalytics;

    // TABS
    LinearLayout mTabParticular, mTabProfesional;

    TextView textTabParticular, textTabProfessional, textMsgVideoStreaming;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_consejos);
        fbAnalytics = FirebaseAnalytics.getInstance(this);

        setUpHeader();
        // initTabs runs before the saved-state branch because changeStyleTabParticular and
        // missatgeVideoStreaming use the views it looks up.
        initTabs();

        if (savedInstanceState == null) {
            changeStyleTabParticular();
            ConsejosParticularFragment particularFragment = new ConsejosParticularFragment();
            // The fragment is added only on a fresh creation; after recreation the FragmentManager
            // restores the fragment that was in the container.
            getFragmentManager().beginTransaction().add(R.id.container, particularFragment).commit();
            currentTab = TAB_PARTICULAR;
        }
        missatgeVideoStreaming();
    }

    @Override
    protected void onResume() {
        super.onResume();
        try {
            // The screen name is chosen from the type of fragment actually in the container, so it
            // stays correct after a restore even though currentTab is unset.
            if (getFragmentManager().findFragmentById(R.id.container) instanceof ConsejosProfesionalesFragment) {
                fbAnalytics.setCurrentScreen(this,"mis servicios:consejos seguridad vial:conductores profesionales", null);
            } else {
                fbAnalytics.setCurrentScreen(this,"mis servicios:consejos seguridad vial:conductores particulares", null);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void missatgeVideoStreaming() {
        // The flag defaults to true: the first call ever shows the notice and sets the flag to
        // false, and every later call, including the one on each tab switch, hides it.
        boolean first = AppPreferences.getAppPreferences(this).getBoolean("msg_video_streaming", true);
        if (first) {
            textMsgVideoStreaming.setVisibility(View.VISIBLE);
            AppPreferences.getAppPreferences(this).edit().putBoolean("msg_video_streaming", false).apply();
        } else {
            textMsgVideoStreaming.setVisibility(View.GONE);
        }
    }

    private void initTabs() {
        mTabParticular = (LinearLayout) findViewById(R.id.tab_particular);
        mTabProfesional = (LinearLayout) findViewById(R.id.tab_profesional);

        textTabParticular = (TextView) findViewById(R.id.text_particular);
        textTabProfessional = (TextView) findViewById(R.id.text_profesional);
        textMsgVideoStreaming = (TextView) findViewById(R.id.textview_msg_video_streaming);


        // Both tabs go through onChangeTab, which ignores a tap on the tab that is already
        // current.
        mTabParticular.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onChangeTab(TAB_PARTICULAR);
            }
        });

        mTabProfesional.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onChangeTab(TAB_PROFESIONAL);
            }
        });
    }

    private void setUpHeader() {
        HeaderLayout fragment = (HeaderLayout) getFragmentManager().findFragmentById(R.id.id_header);

        fragment.setUp(getResources().getString(R.string.consejos_de_seguridad_vial), R.drawable.consejos_header);
    }

    @Override
    public void onChangeTab(String tab) {
        FragmentManager fragmentManager = getFragmentManager();


        // Switches only when the tapped tab differs from currentTab; e.g. with currentTab
        // "tab_particular", tapping the particular tab changes nothing.
        if (!StringUtils.equals(TAB_PARTICULAR, currentTab) && TAB_PARTICULAR.equals(tab)) {
            changeStyleTabParticular();

            Fragment fragment = new ConsejosParticularFragment();
            fragmentManager.beginTransaction()
                    .replace(R.id.container, fragment)
                    .commit();
            // Runs the replace right away so the container holds the new fragment before the state
            // and analytics updates below.
            fragmentManager.executePendingTransactions();
            currentTab = TAB_PARTICULAR;
            missatgeVideoStreaming();
            try {
                fbAnalytics.setCurrentScreen(this,"mis servicios:consejos seguridad vial:conductores particulares", null);
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else if (!StringUtils.equals(TAB_PROFESIONAL, currentTab) && TAB_PROFESIONAL.equals(tab)) {
            changeStyleTabProfesional();

            Fragment fragment = new ConsejosProfesionalesFragment();
            fragmentManager.beginTransaction()
                    .replace(R.id.container, fragment)
                    .commit();
            fragmentManager.executePendingTransactions();
            currentTab = TAB_PROFESIONAL;
            missatgeVideoStreaming();
            try {
                fbAnalytics.setCurrentScreen(this,"mis servicios:consejos seguridad vial:conductores profesionales", null);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void showVideo(String videoId) {
        try {
            // The vnd.youtube URI opens the video in an app that handles that scheme; if none
            // exists, startActivity throws and the catch shows an "Error" toast.
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("vnd.youtube:" + videoId));
            intent.putExtra("VIDEO_ID", videoId);
            intent.putExtra("force_fullscreen", true);
            startActivity(intent);
        } catch (Exception ex) {
            Toast.makeText(this, "Error", Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Marks the particular tab as selected and the professional tab as unselected;
     * changeStyleTabProfesional does the reverse.
     */
    private void changeStyleTabParticular() {
        mTabParticular.setBackgroundColor(getResources().getColor(TAB_SELECTED_COLOR));
        textTabParticular.setTextColor(getResources().getColor(TAB_SELECTED_TEXT_COLOR));

        mTabProfesional.setBackgroundColor(getResources().getColor(TAB_UNSELECTED_COLOR));
        textTabProfessional.setTextColor(getResources().getColor(TAB_UNSELECTED_TEXT_COLOR));
    }

    private void changeStyleTabProfesional() {
        mTabProfesional.setBackgroundColor(getResources().getColor(TAB_SELECTED_COLOR));
        textTabProfessional.setTextColor(getResources().getColor(TAB_SELECTED_TEXT_COLOR));

        mTabParticular.setBackgroundColor(getResources().getColor(TAB_UNSELECTED_COLOR));
        textTabParticular.setTextColor(getResources().getColor(TAB_UNSELECTED_TEXT_COLOR));
    }


}
