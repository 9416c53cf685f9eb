/*
 * A TextView that always draws with the Roboto Condensed fonts from the app assets. Each
 * constructor reapplies the style already chosen (from XML attributes or the default), and the
 * overridden setTypeface maps that style to a font file and ignores the typeface passed in.
 */
package com.belsator.abertis.aae.utils.AndroidUtils;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.widget.TextView;

public class RobotoCondensedTextView extends TextView {

	Context context;

	public RobotoCondensedTextView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		this.context = context;
		// The null typeface is ignored by the override; only the current style decides which asset
		// font is loaded.
		setTypeface(null, getTypeface().getStyle());
	}

	public RobotoCondensedTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
		setTypeface(null, getTypeface().getStyle());
	}

	public RobotoCondensedTextView(Context context) {
		super(context);
		this.context = context;
		setTypeface(null, getTypeface().getStyle());
	}

	@Override
	public void setTypeface(Typeface tf, int style) {
		if (style == Typeface.NORMAL) {
			super.setTypeface(TypefaceFactory.condensedRegular(this.getContext()));
		} else if (style == Typeface.ITALIC) {
			super.setTypeface(TypefaceFactory.condensedItalic(this.getContext()));
		} else if (style == Typeface.BOLD) {
			super.setTypeface(TypefaceFactory.condensedBold(this.getContext()));
		} else if (style == Typeface.BOLD_ITALIC) {
			super.setTypeface(TypefaceFactory.condensedBold(this.getContext()), Typeface.BOLD_ITALIC);
		}

	}

}
