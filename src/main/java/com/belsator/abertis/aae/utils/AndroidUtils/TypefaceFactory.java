/*
 * Loads the Roboto Condensed font files from the app's assets/font folder. Each call creates a new
 * Typeface, and a missing file makes createFromAsset throw a RuntimeException.
 */
package com.belsator.abertis.aae.utils.AndroidUtils;

import android.content.Context;
import android.graphics.Typeface;

public class TypefaceFactory {

	public static Typeface condensedRegular(Context context) {
		return Typeface.createFromAsset(context.getAssets(), "font/RobotoCondensed-Regular.ttf");
	}

	public static Typeface condensedBold(Context context) {
		return Typeface.createFromAsset(context.getAssets(), "font/RobotoCondensed-Bold.ttf");
	}
	
	public static Typeface condensedLight(Context context) {
		return Typeface.createFromAsset(context.getAssets(), "font/RobotoCondensed-Light.ttf");
	}
	
	public static Typeface condensedItalic(Context context) {
		return Typeface.createFromAsset(context.getAssets(), "font/RobotoCondensed-Italic.ttf");
	}
}
