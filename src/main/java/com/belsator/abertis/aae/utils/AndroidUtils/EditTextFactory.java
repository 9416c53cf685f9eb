/*
 * Static helpers that build black-text EditText and AutoCompleteTextView fields sized to fill
 * their parent's width and wrap their content's height. The overloads build on each other: the
 * base creator sets colour and LinearLayout params, the line-count variants add line limits on
 * top, and the single-line variants pass 1/1 and then switch on single-line mode.
 */
package com.belsator.abertis.aae.utils.AndroidUtils;

import android.content.Context;
import android.widget.AutoCompleteTextView;
import android.widget.EditText;
import android.widget.LinearLayout;

public class EditTextFactory {

    /**
     * The same values as Android's ViewGroup.LayoutParams MATCH_PARENT and WRAP_CONTENT.
     */
    public static final int MATCH_PARENT = -1;
    public static final int WRAP_CONTENT = -2;

    public static EditText create(Context instance) {
        EditText editText = new EditText(instance);
        editText.setTextColor(android.graphics.Color.BLACK);
        editText.setLayoutParams(new LinearLayout.LayoutParams(MATCH_PARENT, WRAP_CONTENT));
        return editText;
    }

    public static AutoCompleteTextView createAutoCompleteTextView(Context instance) {
        AutoCompleteTextView editText = new AutoCompleteTextView(instance);
        editText.setTextColor(android.graphics.Color.BLACK);
        editText.setLayoutParams(new LinearLayout.LayoutParams(MATCH_PARENT, WRAP_CONTENT));
        return editText;
    }

    /**
     * setLines fixes both the minimum and maximum to lines, so setMaxLines must come second to
     * raise or lower only the maximum; in the reverse order setLines would overwrite maxLines.
     */
    public static EditText create(Context instance, int maxLines, int lines) {
        EditText editText = create(instance);
        editText.setLines(lines);
        editText.setMaxLines(maxLines);
        return editText;
    }

    public static AutoCompleteTextView createAutoCompleteTextView(Context instance, int maxLines, int lines) {
        AutoCompleteTextView editText = createAutoCompleteTextView(instance);
        editText.setLines(lines);
        editText.setMaxLines(maxLines);
        return editText;
    }

    /**
     * Uses maxLines for both counts, so the field is exactly that many lines tall.
     */
    public static EditText create(Context instance, int maxLines) {
        return create(instance, maxLines, maxLines);
    }

    /**
     * The 1/1 counts only set the height; setSingleLine also keeps the text on one horizontal
     * line.
     */
    public static EditText createSingleLine(Context instance) {
        EditText editText = create(instance, 1, 1);
        editText.setSingleLine(true);
        return editText;
    }

    public static AutoCompleteTextView createSingleLineAutoCompleteTextView(Context instance) {
        AutoCompleteTextView editText = createAutoCompleteTextView(instance, 1, 1);
        editText.setSingleLine(true);
        return editText;
    }


}
