/*
 * Inflates a radar panel and, in setUp, fills in the radar name, a labelled maximum speed and the
 * distance view.
 */
package com.belsator.abertis.aae.layout;

import android.content.Context;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.belsator.abertis.aae.R;

public class RadarVSLayout extends LinearLayout{

	public RadarVSLayout(Context context) {
        super(context);
        inflate(context, R.layout.layout_radar_vs, this);
	}
	
	public void setUp(Integer maxVel, String nomRadar, TextViewDistancia distancia){
		((TextView)findViewById(R.id.radar_title_vs)).setText(nomRadar);
		
		TextView maxVelTV = (TextView)findViewById(R.id.max_veloc_radar); 
		// -1 hides the speed text completely. Any other value, for example 120, gives the
		// velocitat_maxima label, then "120", then the km/h unit.
		if (maxVel.intValue() != -1)
			maxVelTV.setText(getContext().getString(R.string.velocitat_maxima) + " " + maxVel + " " + getContext().getString(R.string.kmh));
		else
			maxVelTV.setVisibility(View.GONE);

		((LinearLayout)findViewById(R.id.ll_distancia)).addView(distancia);
	}
}
