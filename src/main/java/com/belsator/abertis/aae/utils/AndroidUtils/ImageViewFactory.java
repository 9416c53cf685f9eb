/*
 * Static helpers that create ImageViews from a drawable resource with LinearLayout params, and
 * adjust their margins.
 */
package com.belsator.abertis.aae.utils.AndroidUtils;

import android.content.Context;
import android.widget.ImageView;
import android.widget.LinearLayout;

public class ImageViewFactory {

	public static ImageView create(Context context, int drawable) {
		ImageView view = new ImageView(context);
		view.setImageResource(drawable);
		view.setLayoutParams(new LinearLayout.LayoutParams( LinearLayout.LayoutParams.WRAP_CONTENT,  LinearLayout.LayoutParams.WRAP_CONTENT));
		return view;
	}

	/**
	 * width is used as given, in pixels or as a -1/-2 layout constant, with no dp conversion.
	 */
	public static ImageView create(Context context, int drawable, int width) {
		ImageView view = new ImageView(context);
		view.setImageResource(drawable);
		view.setLayoutParams(new LinearLayout.LayoutParams( width, LinearLayout.LayoutParams.WRAP_CONTENT));
		return view;
	}

	/**
	 * Margins are raw pixels. The view must carry LinearLayout.LayoutParams, as those from create
	 * do, or the cast throws ClassCastException.
	 */
	public static ImageView setMarginPX(Context context, ImageView imageView, int left, int top, int right, int  bottom) {
		 ((LinearLayout.LayoutParams)imageView.getLayoutParams()).setMargins(left, top, right, bottom);
		 return imageView;
	}

}
