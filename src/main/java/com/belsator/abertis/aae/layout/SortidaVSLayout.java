/*
 * Inflates an exit panel and, in setUp, fills in the exit number, the title and the distance view,
 * which is added into the panel's distance container.
 */
package com.belsator.abertis.aae.layout;

import android.content.Context;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.belsator.abertis.aae.R;

public class SortidaVSLayout extends LinearLayout{

	public SortidaVSLayout(Context context) {
        super(context);
        inflate(context, R.layout.layout_sortida_vs, this);
	}
	
	public void setUp(String num, String title, TextViewDistancia distancia){
		((TextView)findViewById(R.id.numSortida)).setText(num);
		((TextView)findViewById(R.id.title_sortida)).setText(title);
		((LinearLayout)findViewById(R.id.ll_distancia)).addView(distancia);
	}
}
