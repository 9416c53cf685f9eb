/*
 * Shows a static screen from its layout and reports it to Firebase Analytics under a fixed screen
 * name on every resume. Tapping either the back arrow or the whole header strip closes the
 * activity. onCreate sets fbAnalytics before onResume reads it.
 */
package com.belsator.abertis.aae.Activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.belsator.abertis.aae.R;

public class AboutActivity extends Activity {
    private FirebaseAnalytics fbAnalytics;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_about);
        fbAnalytics = FirebaseAnalytics.getInstance(this);
        initBtnBackHome();
    }

    @Override
    protected void onResume() {
        try {
            // The analytics call is wrapped so that any exception is only printed, and
            // super.onResume() still runs afterwards.
            fbAnalytics.setCurrentScreen(this,"terminos de uso", null);
        } catch (Exception e) {
            e.printStackTrace();
        }
        super.onResume();
    }

    private void initBtnBackHome() {
        LinearLayout header = (LinearLayout) findViewById(R.id.title_activity);
        ImageView mBtnBackHome = (ImageView) findViewById(R.id.btn_back_home);
        mBtnBackHome.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        // The header gets the same handler as the arrow, so a tap anywhere on the title bar acts
        // as back.
        header.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }
}
