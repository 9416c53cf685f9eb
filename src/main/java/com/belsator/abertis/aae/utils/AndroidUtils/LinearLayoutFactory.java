/*
 * Static helpers that build vertical LinearLayouts and change their size, margins, padding and
 * background. Most sizes are taken in dp and converted through UnitAndroidUtils.passDPtoPixels,
 * while -1 and -2 pass through unchanged as match/wrap constants. The setters change the layout
 * params the view already has, so they depend on its params class: LinearLayout.LayoutParams for
 * setMargin and createWithMargin, RelativeLayout.LayoutParams for setMarginRelativeLayout. Most
 * methods return the same layout so calls can be chained.
 */
package com.belsator.abertis.aae.utils.AndroidUtils;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

public class LinearLayoutFactory {

	/**
	 * Sentinels that the size methods skip converting; any other width or height is treated as dp.
	 */
	public static final int MATCH_PARENT = -1;
	public static final int WRAP_CONTENT = -2;

	/**
	 * The base every other creator here starts from: full width, wrapped height, vertical
	 * orientation.
	 */
	public static LinearLayout create(Context context) {
		LinearLayout linearLayout = new LinearLayout(context);
		linearLayout.setLayoutParams(new LinearLayout.LayoutParams(MATCH_PARENT, WRAP_CONTENT));
		linearLayout.setOrientation(LinearLayout.VERTICAL);

		return linearLayout;
	}

	/**
	 * Width 100 goes through passDPtoPixels, while -1 stays -1 and so still means match parent.
	 * The new params replace those from create.
	 */
	public static LinearLayout create(Context context, int width, int height) {
		LinearLayout linearLayout = create(context);
		if (width != MATCH_PARENT && width != WRAP_CONTENT) {
			width = UnitAndroidUtils.passDPtoPixels(width, context);
		}
		if (height != MATCH_PARENT && height != WRAP_CONTENT) {
			height = UnitAndroidUtils.passDPtoPixels(height, context);
		}
		linearLayout.setLayoutParams(new LinearLayout.LayoutParams(width, height));
		return linearLayout;
	}

	/**
	 * Unlike the other creators, width and height are used as pixels with no dp conversion, and
	 * orientation overrides the default vertical.
	 */
	public static LinearLayout createInPixels(Context context, int width, int height, int orientation) {
		LinearLayout linearLayout = create(context);
		linearLayout.setLayoutParams(new LinearLayout.LayoutParams(width, height));
		linearLayout.setOrientation(orientation);
		return linearLayout;
	}

	/**
	 * Same dp conversion as the two-size creator, plus a weight that shares the parent's spare
	 * space along its axis.
	 */
	public static LinearLayout create(Context context, int width, int height, float weight) {
		LinearLayout linearLayout = create(context);
		if (width != MATCH_PARENT && width != WRAP_CONTENT) {
			width = UnitAndroidUtils.passDPtoPixels(width, context);
		}
		if (height != MATCH_PARENT && height != WRAP_CONTENT) {
			height = UnitAndroidUtils.passDPtoPixels(height, context);
		}
		linearLayout.setLayoutParams(new LinearLayout.LayoutParams(width, height, weight));
		return linearLayout;
	}
	
	// MARGIN ARE PASSED IN DP
	public static LinearLayout createWithMargin(Context context,int width, int height, int left, int top, int right, int bottom) {
		// The cast holds because create(context, width, height) installs
		// LinearLayout.LayoutParams; width and height are in dp too.
		LinearLayout linearLayout = create(context, width, height);
		((LinearLayout.LayoutParams) linearLayout.getLayoutParams()).setMargins(UnitAndroidUtils.passDPtoPixels(left, context), UnitAndroidUtils.passDPtoPixels(top, context), UnitAndroidUtils.passDPtoPixels(right, context), UnitAndroidUtils.passDPtoPixels(bottom, context));
		return linearLayout;
	}

	/**
	 * Keeps the default full-width, wrapped-height size and sets only the dp margins.
	 */
	public static LinearLayout createWithMargin(Context context, int left, int top, int right, int bottom) {
		LinearLayout linearLayout = create(context);
		((LinearLayout.LayoutParams) linearLayout.getLayoutParams()).setMargins(UnitAndroidUtils.passDPtoPixels(left, context), UnitAndroidUtils.passDPtoPixels(top, context), UnitAndroidUtils.passDPtoPixels(right, context), UnitAndroidUtils.passDPtoPixels(bottom, context));
		return linearLayout;
	}

	/**
	 * One dp value, converted once and applied to all four sides.
	 */
	public static LinearLayout setPadding(LinearLayout linearLayout, int padding) {
		padding = UnitAndroidUtils.passDPtoPixels(padding, linearLayout.getContext());
		linearLayout.setPadding(padding, padding, padding, padding);
		return linearLayout;
	}

	/**
	 * Arguments follow Android's left, top, right, bottom order, each in dp.
	 */
	public static LinearLayout setPadding(LinearLayout linearLayout, int hPadding, int vPadding, int hPadding2, int vPadding2) {
		Context context = linearLayout.getContext();
		linearLayout.setPadding(UnitAndroidUtils.passDPtoPixels(hPadding, context), UnitAndroidUtils.passDPtoPixels(vPadding, context), UnitAndroidUtils.passDPtoPixels(hPadding2, context),
				UnitAndroidUtils.passDPtoPixels(vPadding2, context));
		return linearLayout;
	}

	/**
	 * Layouts built by this factory carry LinearLayout.LayoutParams, so the caller must first give
	 * the view RelativeLayout.LayoutParams or the cast throws ClassCastException. Margins are in
	 * dp.
	 */
	public static LinearLayout setMarginRelativeLayout(LinearLayout linearLayout, int left, int top, int right, int bottom) {
		RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) linearLayout.getLayoutParams();
		Context c = linearLayout.getContext();
		lp.setMargins(UnitAndroidUtils.passDPtoPixels(left, c), UnitAndroidUtils.passDPtoPixels(top, c), UnitAndroidUtils.passDPtoPixels(right, c), UnitAndroidUtils.passDPtoPixels(bottom, c));
		return linearLayout;
	}

	/**
	 * Float variant for fractional dp margins, with the same RelativeLayout.LayoutParams
	 * precondition.
	 */
	public static LinearLayout setMarginRelativeLayout(LinearLayout linearLayout, float left, float top, float right, float bottom) {
		RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) linearLayout.getLayoutParams();
		Context c = linearLayout.getContext();
		lp.setMargins(UnitAndroidUtils.passDPtoPixels(left, c), UnitAndroidUtils.passDPtoPixels(top, c), UnitAndroidUtils.passDPtoPixels(right, c), UnitAndroidUtils.passDPtoPixels(bottom, c));
		return linearLayout;
	}
	
	
	/**
	 * Margins are raw pixels, unlike setMargin, which converts from dp.
	 */
	public static LinearLayout setMargin_(Context context,LinearLayout linearLayout, int left, int top, int right, int bottom) {
		((LinearLayout.LayoutParams) linearLayout.getLayoutParams()).setMargins(left, top, right, bottom);
		return linearLayout;
	}

	/**
	 * Margins in dp; the view must hold LinearLayout.LayoutParams.
	 */
	public static LinearLayout setMargin(Context context,LinearLayout linearLayout, int left, int top, int right, int bottom) {
		((LinearLayout.LayoutParams) linearLayout.getLayoutParams()).setMargins(UnitAndroidUtils.passDPtoPixels(left, context), UnitAndroidUtils.passDPtoPixels(top, context), UnitAndroidUtils.passDPtoPixels(right, context), UnitAndroidUtils.passDPtoPixels(bottom, context));
		return linearLayout;
	}

	public static LinearLayout setMargin(Context context,LinearLayout linearLayout, float left, float top, float right, float bottom) {
		((LinearLayout.LayoutParams) linearLayout.getLayoutParams()).setMargins(UnitAndroidUtils.passDPtoPixels(left, context), UnitAndroidUtils.passDPtoPixels(top, context), UnitAndroidUtils.passDPtoPixels(right, context), UnitAndroidUtils.passDPtoPixels(bottom, context));
		return linearLayout;
	}

	/**
	 * One dp value applied to all four sides of the existing LinearLayout.LayoutParams.
	 */
	public static LinearLayout setMargin(LinearLayout linearLayout, int margin) {
		LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) linearLayout.getLayoutParams();
		margin = UnitAndroidUtils.passDPtoPixels(margin, linearLayout.getContext());
		params.setMargins(margin, margin, margin, margin);

		return linearLayout;
	}

	/**
	 * Installs a brand-new params object, so any margins or weight set earlier are dropped.
	 */
	public static LinearLayout changeWidthAndHeight(LinearLayout linearLayout, int width, int height) {

		Context context = linearLayout.getContext();
		if (width != MATCH_PARENT && width != WRAP_CONTENT) {
			width = UnitAndroidUtils.passDPtoPixels(width, context);
		}
		if (height != MATCH_PARENT && height != WRAP_CONTENT) {
			height = UnitAndroidUtils.passDPtoPixels(height, context);
		}
		linearLayout.setLayoutParams(new LinearLayout.LayoutParams(width, height));
		return linearLayout;
	}

	/**
	 * Only width is converted from dp; height is truncated to int and used as pixels, so 12.7f
	 * becomes 12 px.
	 */
	public static LinearLayout changeWidthAndHeight(LinearLayout linearLayout, int width, float height) {

		Context context = linearLayout.getContext();
		if (width != MATCH_PARENT && width != WRAP_CONTENT) {
			width = UnitAndroidUtils.passDPtoPixels(width, context);
		}
		linearLayout.setLayoutParams(new LinearLayout.LayoutParams(width, (int) height));
		return linearLayout;
	}

	/**
	 * View.setBackground exists only from API 16, which is what SDK_INT > 15 selects; older
	 * devices use setBackgroundDrawable.
	 */
	public static void setBackgroundDrawable(LinearLayout linearLayout, Drawable backgroundDrawable) {
		if (Build.VERSION.SDK_INT > 15) {
			linearLayout.setBackground(backgroundDrawable);
		} else {
			linearLayout.setBackgroundDrawable(backgroundDrawable);
		}
	}

	public static void setBackgroundColor(LinearLayout linearLayout, int color) {
		linearLayout.setBackgroundColor(color);

	}

}
