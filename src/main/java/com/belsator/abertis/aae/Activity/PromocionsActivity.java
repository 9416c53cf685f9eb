/*
 * Lists promotions from the list given by ListPromocionsStatic and keeps only the entries that
 * have a title and at least one stored promotion reached through a POI with coordinates. The
 * filter collects rejected entries first and removes them afterwards, because removing during the
 * for-each loop would throw ConcurrentModificationException. The remaining entries are shown
 * through PromocionsListAdapter, and each resume reports the screen to Firebase Analytics as
 * "bonus".
 */
package com.belsator.abertis.aae.Activity;

import android.app.Activity;
import android.os.Bundle;
import android.widget.ListView;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.belsator.abertis.aae.Adapter.PromocionsListAdapter;
import com.belsator.abertis.aae.Model.Drupal.Poi;
import com.belsator.abertis.aae.Model.Drupal.PublicitatProximity;
import com.belsator.abertis.aae.R;
import com.belsator.abertis.aae.layout.HeaderLayout;
import com.belsator.abertis.aae.preferences.ListPromocionsStatic;
import com.belsator.abertis.aae.sqlite.DrupalDB;
import com.belsator.abertis.aae.sqlite.models.PublicitatDrupalDD;

import java.util.ArrayList;
import java.util.List;

public class PromocionsActivity extends Activity {

    ListView listView;
    PromocionsListAdapter adapter;
    private FirebaseAnalytics fbAnalytics;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_promocions);
        fbAnalytics = FirebaseAnalytics.getInstance(this);

        setUpHeader();

        listView = (ListView) findViewById(R.id.listview);

        List<PublicitatProximity> promocions = ListPromocionsStatic.getList();
        if(promocions !=null) {
            // drop entries without title or without a stored promotion
            List<PublicitatProximity> result = new ArrayList<>();
            for (PublicitatProximity p : promocions) {
                if (p == null || p.getTitle() == null || p.getTitle().isEmpty()) result.add(p);
                else {
                    if (!showPubli(p)) result.add(p);
                }
            }
            // remove(Object) deletes the first matching element on each call, so every collected
            // entry, including null ones, takes out one occurrence from the list.
            for (PublicitatProximity p : result) {
                promocions.remove(p);
            }
        }else promocions = new ArrayList<>();
        adapter = new PromocionsListAdapter(self, promocions);
        listView.setAdapter(adapter);

    }
    @Override
    protected void onResume() {
        super.onResume();
        try {
            // A failure in the analytics call is ignored, so the screen still resumes.
            fbAnalytics.setCurrentScreen(this, "bonus", null);
        }catch (Exception ex){}
    }

    PromocionsActivity self = this;

    /**
     * Walks the POIs with the index ii counted alongside, so p.getCodi(ii) pairs each POI with its
     * code by position. ii advances even for POIs without coordinates, which keeps that pairing
     * intact. The method returns true at the first POI with both X and Y whose code has rows in
     * DrupalDB. Any exception, for example from getCodi, is swallowed and yields false, so the
     * entry is dropped.
     */
    private boolean showPubli(PublicitatProximity p)
    {
        try {
            if (p.getPois() != null) {
                int ii = 0;
                for (Poi poi : p.getPois()) {
                    if(poi.getX() != null && poi.getY() != null)
                    {
                        List<PublicitatDrupalDD> list = DrupalDB.getPublicitatByCode(self, p.getCodi(ii));
                        if (list != null && !list.isEmpty()) {
                            return true;
                        }
                    }
                    ii++;
                }
            }
        }catch (Exception ex){}
        return false;
    }

    private void setUpHeader()
    {
        final HeaderLayout header = (HeaderLayout) getFragmentManager().findFragmentById(R.id.id_header);
        header.setUp(getResources().getString(R.string.bonus), R.drawable.ic_promos);
    }
}
