/*
 * Inflates a radar panel and, in setUp, fills in the radar name, the maximum speed in km/h and the
 * distance view. The distance view is added into this panel's distance container.
 */
package com.belsator.abertis.aae.layout;

import android.content.Context;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.belsator.abertis.aae.R;

public class RadarVCLayout extends LinearLayout{

	public RadarVCLayout(Context context) {
        super(context);
        inflate(context, R.layout.layout_radar_vc, this);
	}
	
	public void setUp(Integer maxVel, String nomRadar, TextViewDistancia distancia){
		((TextView)findViewById(R.id.nom_radar)).setText(nomRadar);
		
		TextView maxVelTV = (TextView)findViewById(R.id.max_veloc_radar);
		// -1 means no speed limit is known: the speed line is hidden and "-" is shown. For
		// example, 80 gives "80 " followed by the km/h string. maxVel must not be null because
		// intValue is called on it.
		if (maxVel.intValue() != -1){
			maxVelTV.setText(maxVel.toString() + " " + getContext().getString(R.string.kmh));
		}else{
			findViewById(R.id.radar_layout_max_speed_line).setVisibility(View.GONE);
			maxVelTV.setText("-");
		} 
		((LinearLayout)findViewById(R.id.ll_distancia)).addView(distancia);
	}
}
