/*
 * Builds a text field with a clear button laid over its right end. A FrameLayout stacks its
 * children, so the single-line AutoCompleteTextView fills the width and a transparent bold red "x"
 * Button sits on top of it, right-aligned and vertically centred. The frame and the field are
 * returned together so the caller can add the frame to a layout and still read or clear the field.
 */
package com.belsator.abertis.aae.utils.AndroidUtils;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.view.Gravity;
import android.view.View;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.FrameLayout;

import com.belsator.abertis.aae.utils.Pair;
import com.belsator.abertis.aae.utils.StringUtils;

public class FrameLayoutFactory {

    public static final int MATCH_PARENT = -1;
    public static final int WRAP_CONTENT = -2;

    /**
     * location prefills the field when non-empty; onClickListener is attached to the "x" button as
     * is, and no clearing happens unless the caller's listener does it.
     */
    public static Pair<FrameLayout, AutoCompleteTextView> createEditTextWithDelete(Context context, String location, View.OnClickListener onClickListener) {

        FrameLayout frameLayout = new FrameLayout(context);
        frameLayout.setLayoutParams(new FrameLayout.LayoutParams(MATCH_PARENT, WRAP_CONTENT));

        final AutoCompleteTextView editText = EditTextFactory.createSingleLineAutoCompleteTextView(context);

        // setText on an AutoCompleteTextView may start filtering and show suggestions, so the
        // drop-down is closed to keep a prefilled value from opening it.
        if (StringUtils.isNotEmpty(location)) {
            editText.setText(location);
            editText.dismissDropDown();
        }
        
        frameLayout.addView(editText);

        Button button = new Button(context);

        // FILL_PARENT height makes the button as tall as the frame, and the gravity pins it to the
        // right edge over the text.
        FrameLayout.LayoutParams buttonFrameLayoutParams = new FrameLayout.LayoutParams(android.view.ViewGroup.LayoutParams.WRAP_CONTENT, android.view.ViewGroup.LayoutParams.FILL_PARENT);
        buttonFrameLayoutParams.gravity = Gravity.RIGHT | Gravity.CENTER_VERTICAL;

        button.setText("x");
        button.setTypeface(null, Typeface.BOLD);
        button.setLayoutParams(buttonFrameLayoutParams);

        frameLayout.addView(button);

        button.setTextColor(Color.RED);
        button.setTextSize(20);

        button.setOnClickListener(onClickListener);

        // With no background only the red glyph shows, so the field stays visible behind the
        // button.
        button.setBackgroundColor(android.graphics.Color.TRANSPARENT);

        return new Pair<>(frameLayout, editText);
    }

}
