/*
 * Base dialog that removes the title bar, sets the given layout and sizes its window from the
 * screen's display metrics. The first constructor spans the full screen width and wraps its
 * height; the others subtract the padding from both edges of each axis.
 */
package com.belsator.abertis.aae.Dialog;

import android.app.Dialog;
import android.content.Context;
import android.util.DisplayMetrics;
import android.view.Window;
import android.view.WindowManager;

public class CustomDialog extends Dialog {

    public CustomDialog(Context context, int view) {
        super(context);
        // The no-title feature has to be requested before setContentView, or Android throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(view);
        int w = context.getResources().getDisplayMetrics().widthPixels;
        getWindow().setLayout(w, WindowManager.LayoutParams.WRAP_CONTENT);
    }

    public CustomDialog(Context context, int view, int padding) {
        super(context);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(view);
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        // Padding is taken off both sides: a 1080×1920 screen with padding 40 gives a 1000×1840
        // window.
        int w = metrics.widthPixels - (padding * 2);
        int h = metrics.heightPixels - (padding * 2);
        getWindow().setLayout(w, h);
    }

    public CustomDialog(Context context, int view, int horizontalPadding, int verticalPadding) {
        super(context);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(view);
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        int w = metrics.widthPixels - (horizontalPadding * 2);
        int h = metrics.heightPixels - (verticalPadding * 2);
        getWindow().setLayout(w, h);
    }
}
