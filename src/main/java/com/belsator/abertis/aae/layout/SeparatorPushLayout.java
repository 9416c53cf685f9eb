/*
 * Inflates a section separator showing a title and an icon. print adds the separator to a
 * ViewGroup and then fills it through setUp.
 */
package com.belsator.abertis.aae.layout;

import android.content.Context;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.belsator.abertis.aae.R;

public class SeparatorPushLayout extends LinearLayout{

	private final Context context;
	
	public SeparatorPushLayout(Context context) {
        super(context);
        this.context = context;
        inflate(context, R.layout.layout_separator_push, this);
	}
	
	/**
	 * setUp can be called again later to replace the title and icon in place.
	 */
	public void setUp(String title, int codiIcon){
		((TextView)findViewById(R.id.title_separador)).setText(title);
		((ImageView)findViewById(R.id.icona_separador)).setImageResource(codiIcon);
	}

	public void print(ViewGroup viewGroup, String title, int codiIcon){
		viewGroup.addView(this);
		setUp(title, codiIcon);
	}
}
