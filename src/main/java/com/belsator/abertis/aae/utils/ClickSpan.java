package com.belsator.abertis.aae.utils;

import android.text.SpannableString;
import android.text.Spanned;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.View;
import android.widget.TextView;

/**
 * A clickable part of a TextView's text.
 */
public class ClickSpan extends ClickableSpan {

    public interface OnClickListener {
        void onClick();
    }

    private OnClickListener mListener;

    public ClickSpan(OnClickListener listener) {
        mListener = listener;
    }

    @Override
    public void onClick(View widget) {
        if (mListener != null) mListener.onClick();
    }

    /**
     * Makes the first occurrence of clickableText in the view's text call the listener. Nothing
     * changes when the text does not hold it.
     */
    public static void clickify(TextView view, String clickableText, OnClickListener listener) {
        CharSequence text = view.getText();
        int start = text.toString().indexOf(clickableText);
        if (start < 0) return;
        SpannableString s = new SpannableString(text);
        s.setSpan(new ClickSpan(listener), start, start + clickableText.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        view.setText(s);
        view.setMovementMethod(LinkMovementMethod.getInstance());
    }
}
