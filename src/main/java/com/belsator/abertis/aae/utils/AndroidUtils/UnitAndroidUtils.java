package com.belsator.abertis.aae.utils.AndroidUtils;

import android.content.Context;

public class UnitAndroidUtils {

	/**
	 * dp to px at the screen's density, rounded: 100 dp is 200 px at density 2.
	 */
	public static int passDPtoPixels(float dp, Context context) {
		return Math.round(dp * context.getResources().getDisplayMetrics().density);
	}
}
