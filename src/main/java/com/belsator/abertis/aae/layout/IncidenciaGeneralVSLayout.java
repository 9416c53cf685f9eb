/*
 * Shows one incident row: an icon, a type line built from two strings, and a distance view
 * supplied by the caller. An optional "distance to end" block is shown or hidden by a flag, which
 * can be set in the constructor or changed later.
 */
package com.belsator.abertis.aae.layout;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.belsator.abertis.aae.R;

public class IncidenciaGeneralVSLayout extends LinearLayout {

    /**
     * Defaults to false, so the end-distance block is hidden unless a constructor or the setter
     * turns it on.
     */
    private boolean showDistanceTextToEnd = false;

    public IncidenciaGeneralVSLayout(Context context) {
        super(context);

        inflate(context, R.layout.layout_incidencia_general_vs, this);

    }
    public IncidenciaGeneralVSLayout(Context context, boolean showDistanceTextToEnd) {
        super(context);
        this.showDistanceTextToEnd = showDistanceTextToEnd;
        inflate(context, R.layout.layout_incidencia_general_vs, this);

    }

    /**
     * tipus and tipusNomSubtipus are joined with one space, e.g. "A" and "B" become "A B". Each
     * call appends distancia as a new child, and addView rejects a view that already has a parent.
     */
    public void setUp(int icon, String tipus, String tipusNomSubtipus, TextViewDistancia distancia){

        ((ImageView) findViewById(R.id.altres_icon)).setImageResource(icon);
        ((TextView) findViewById(R.id.altres_tipus)).setText(tipus + " " + tipusNomSubtipus);

        // The null check lets layouts that lack this block work with both the constructor flag and
        // the setter.
        View layout_distancia_text_to_end = findViewById(R.id.layout_distancia_text_to_end);
        if(layout_distancia_text_to_end != null) {
            layout_distancia_text_to_end.setVisibility(showDistanceTextToEnd ? View.VISIBLE : View.GONE);
        }

        LinearLayout addDistancia = (LinearLayout) findViewById(R.id.ll_altres_distacia_vs);
        addDistancia.addView(distancia);
    }

    /**
     * Applies the flag immediately, so it can be changed after setUp without rebuilding the row.
     */
    public void setShowDistanceTextToEnd(boolean showDistanceTextToEnd) {
        this.showDistanceTextToEnd = showDistanceTextToEnd;

        View layout_distancia_text_to_end = findViewById(R.id.layout_distancia_text_to_end);
        if(layout_distancia_text_to_end != null) {
            layout_distancia_text_to_end.setVisibility(showDistanceTextToEnd ? View.VISIBLE : View.GONE);
        }
    }
}
