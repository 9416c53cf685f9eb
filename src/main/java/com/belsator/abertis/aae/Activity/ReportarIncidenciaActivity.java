/*
 * Hosts the incident-report fragment under a header with a title and an icon. It clears the
 * keep-screen-on window flag when started, reports the screen to Firebase Analytics on each
 * resume, and finishes when the fragment signals through onFinishReportarIncidencia that the
 * report is done.
 */
package com.belsator.abertis.aae.Activity;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.belsator.abertis.aae.R;
import com.belsator.abertis.aae.fragment.ReportarIncidenciaFragment;
import com.belsator.abertis.aae.layout.HeaderLayout;

public class ReportarIncidenciaActivity
        extends FragmentActivity
        implements ReportarIncidenciaFragment.ReportarIncidenciaFragmentCallBacks
{

    private FirebaseAnalytics fbAnalytics;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_reportat_incidencia);
        fbAnalytics = FirebaseAnalytics.getInstance(this);
        setUpHeader();
    }

    private void setUpHeader()
    {
        final HeaderLayout header = (HeaderLayout) getFragmentManager().findFragmentById(R.id.id_header);
        header.setUp(getResources().getString(R.string.reportar_incidencia), R.drawable.report_header);
    }

    @Override
    protected void onStart() {
        super.onStart();
        this.getWindow().clearFlags(android.view.WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
    }

    @Override
    protected void onResume() {
        // The analytics call is wrapped so that a failure only prints a stack trace and
        // super.onResume still runs.
        try {
            fbAnalytics.setCurrentScreen(this, "avisos en ruta:reportar incidenci", null);
        }catch (Exception e)
        {
            e.printStackTrace();
        }
        super.onResume();
    }

    /**
     * This implements the fragment's callback interface. Finishing returns the user to the screen
     * that opened this one.
     */
    @Override
    public void onFinishReportarIncidencia() {
        finish();
    }
}
