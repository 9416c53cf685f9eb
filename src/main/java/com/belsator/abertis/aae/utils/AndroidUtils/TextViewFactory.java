/*
 * Static helpers that create TextViews with LinearLayout params, text, size and colour, and adjust
 * their margins and padding. Creation starts from a wrapped-size view, and each overload adds one
 * setting on top of a simpler one. The margin setters cast to LinearLayout.LayoutParams, which the
 * creators here install.
 */
package com.belsator.abertis.aae.utils.AndroidUtils;

import android.content.Context;
import android.graphics.Typeface;
import android.util.TypedValue;
import android.widget.LinearLayout;
import android.widget.TextView;

public class TextViewFactory {

	public static final String SPACE = " ";

	public static final int MATCH_PARENT = -1;
	public static final int WRAP_CONTENT = -2;

	public static TextView create(Context context) {
		TextView view = new TextView(context);
		view.setLayoutParams(new LinearLayout.LayoutParams(WRAP_CONTENT, WRAP_CONTENT));

		return view;
	}

	/**
	 * Sizes other than -1/-2 are dp and go through passDPtoPixels before the params are replaced.
	 */
	public static TextView create(Context context, String text, int width, int height) {
		TextView view = create(context);
		if (width != MATCH_PARENT && width != WRAP_CONTENT) {
			width = UnitAndroidUtils.passDPtoPixels(width, context);
		}
		if (height != MATCH_PARENT && height != WRAP_CONTENT) {
			height = UnitAndroidUtils.passDPtoPixels(height, context);
		}
		view.setLayoutParams(new LinearLayout.LayoutParams(width, height));
		view.setText(text);

		return view;
	}

	public static TextView create(Context context, String text) {
		TextView view = create(context);
		view.setText(text);

		return view;
	}

	/**
	 * Overload choice sets the unit: create(ctx, "A", 14) sizes the text at 14 dp, while
	 * create(ctx, "A", 14f) goes to the float version and uses 14 px.
	 */
	public static TextView create(Context context, String text, int textSize) {
		TextView view = create(context, text);
		view.setTextSize(TypedValue.COMPLEX_UNIT_DIP, textSize);

		return view;
	}

	public static TextView create(Context context, String text, float pxTextSize) {
		TextView view = create(context, text);
		view.setTextSize(TypedValue.COMPLEX_UNIT_PX, pxTextSize);

		return view;
	}

	public static TextView createWithColor(Context context, String text, int color) {
		TextView view = create(context, text);
		view.setTextColor(color);

		return view;
	}

	/**
	 * Margins are dp; the params come from create, so the LinearLayout cast holds. Setting them
	 * back makes the view apply the change.
	 */
	public static TextView createWithMargin(Context context, String text, int textSize, int left, int top, int right, int bottom) {
		TextView view = create(context, text, textSize);
		LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) view.getLayoutParams();
		params.setMargins(UnitAndroidUtils.passDPtoPixels(left, context), UnitAndroidUtils.passDPtoPixels(top, context), UnitAndroidUtils.passDPtoPixels(right, context), UnitAndroidUtils.passDPtoPixels(bottom, context));
		view.setLayoutParams(params);

		return view;
	}


	/**
	 * Margins are raw pixels, unlike createWithMargin, which converts from dp.
	 */
	public static TextView setMargin(Context context,TextView textView, int left, int top, int right, int bottom) {
		LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) textView.getLayoutParams();
	    context.getResources();
		params.setMargins(left, top, right, bottom);
		return textView;
	}

	/**
	 * Padding values are pixels.
	 */
	public static TextView setPading(TextView textView, int left, int top, int right, int bottom) {
		textView.setPadding(left, top, right, bottom);
		return textView;
	}

	/**
	 * One pixel value applied to all four sides.
	 */
	public static TextView setMargin(TextView view, int margin) {
		LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) view.getLayoutParams();
		params.setMargins(margin, margin, margin, margin);
		return view;
	}

	/**
	 * Requests bold style only; on a RobotoCondensedTextView this selects the condensed bold
	 * asset.
	 */
	public static void setBoldText(TextView view) {
		view.setTypeface(null, Typeface.BOLD);
	}

}
