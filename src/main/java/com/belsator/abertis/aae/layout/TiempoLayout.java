/*
 * Inflates a row showing a destination name followed by a value and its unit. The first print
 * overload shows a travel time in minutes; the second converts metres to kilometres. Both add the
 * row to the given parent before filling it, and return the value TextView so the caller can
 * update it later.
 */
package com.belsator.abertis.aae.layout;

import android.content.Context;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.belsator.abertis.aae.R;
import com.belsator.abertis.aae.utils.AndroidUtils.RobotoCondensedTextView;

import java.text.DecimalFormat;

public class TiempoLayout extends LinearLayout{
	
	public TiempoLayout(Context context) {
		super(context);
        inflate(context, R.layout.layout_tiempo, this);
	}


	public TextView print(LinearLayout llParentRecorregut, String desti, Integer tiempo){
		
		llParentRecorregut.addView(this);
		
		RobotoCondensedTextView rctv = (RobotoCondensedTextView)findViewById(R.id.tiempo_desti);
		rctv.setText(desti);
		
		rctv = (RobotoCondensedTextView)findViewById(R.id.tiempo_temps);
		RobotoCondensedTextView min = (RobotoCondensedTextView)findViewById(R.id.tiempo_temps_text);
		
		// A null time leaves both the value and its " min" unit empty.
		if(tiempo != null)
			rctv.setText("" + tiempo);
		else
			rctv.setText("");
		
		min.setText((tiempo != null ? " min" : ""));
		
		return rctv;
	}

	public TextView print(LinearLayout llParentRecorregut, String desti, Integer metros, Double y, Double x) {
		
		llParentRecorregut.addView(this);
		
		RobotoCondensedTextView rctv = (RobotoCondensedTextView)findViewById(R.id.tiempo_desti);
		rctv.setText(desti);
		
		rctv = (RobotoCondensedTextView)findViewById(R.id.tiempo_temps);
		RobotoCondensedTextView km = (RobotoCondensedTextView)findViewById(R.id.tiempo_temps_text);
		
		// metros is unboxed and must not be null. For example, 12345 becomes 12.345 and is shown
		// as "12.3" with one decimal, using the default locale's separator.
		float kilometres = ((float)metros/1000);
        DecimalFormat df = new DecimalFormat("#.#");
		String numbreString = df.format(kilometres);
		
		if(numbreString != null){
			rctv.setText("" + numbreString);
		}else
			rctv.setText("");
		
		km.setText((numbreString != null ? " Km" : ""));
		
		return rctv;
	}
}
