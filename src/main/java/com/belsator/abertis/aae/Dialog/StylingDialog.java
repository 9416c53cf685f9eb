/*
 * Wraps a caller's layout in a shared dialog frame whose top and bottom bands are white or orange,
 * stretched to the full screen width on a see-through window. Both constructors pass into setUp,
 * which picks the band drawables, tints the bottom triangle and inflates the caller's layout into
 * the frame's content area. show declines to display when the owning Activity is already
 * finishing.
 */
package com.belsator.abertis.aae.Dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.belsator.abertis.aae.R;

public class StylingDialog extends Dialog {

    private Context context;

    /**
     * Private enum, so code outside can only pass the WHITE and ORANGE constants below, or null.
     */
    private enum Color {
        White, Orange;
    }

    public static final Color WHITE = Color.White;
    public static final Color ORANGE = Color.Orange;

    public StylingDialog(Context context, int layout_id) {
        super(context);

        this.context = context;

        // Default style: white top band and white bottom band.
        setUp(context, layout_id, WHITE, WHITE);
    }

    public StylingDialog(Context context, int layout_id, Color top, Color bottom) {
        super(context);

        this.context = context;

        setUp(context, layout_id, top, bottom);
    }

    private void setUp(Context context, int layout_id, Color top, Color bottom) {
        requestWindowFeature(Window.FEATURE_NO_TITLE);

        // requestWindowFeature must run before setContentView, which Android rejects afterwards;
        // the band views looked up below exist only once this layout is set.
        setContentView(R.layout.dialog_styling);

        //Set Top background
        if (top.equals(WHITE))
            findViewById(R.id.dialog_separator_layout_top).setBackgroundResource(R.drawable.style_styling_dialog_white_top);
        else
            findViewById(R.id.dialog_separator_layout_top).setBackgroundResource(R.drawable.style_styling_dialog_orange_top);

        //Set Bottom background and triangle color
        if (bottom.equals(WHITE)) {
            // Each band only tests for WHITE; any other value takes the orange branch, and the
            // bottom triangle is tinted to match its band.
            findViewById(R.id.dialog_separator_layout_bottom).setBackgroundResource(R.drawable.style_styling_dialog_white_bottom);
            ((ImageView) findViewById(R.id.dialog_separator_layout_bottom_trinagle)).setColorFilter((getContext().getResources().getColor(R.color.White)));
        } else {
            findViewById(R.id.dialog_separator_layout_bottom).setBackgroundResource(R.drawable.style_styling_dialog_orange_bottom);
            ((ImageView) findViewById(R.id.dialog_separator_layout_bottom_trinagle)).setColorFilter((getContext().getResources().getColor(R.color.Orange)));
        }
        // A transparent window background means only the layout's own drawables show, not the
        // default dialog panel.
        getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));

        // The window takes the full display width in pixels, while its height wraps the content.
        int width = context.getResources().getDisplayMetrics().widthPixels;

        getWindow().setLayout(width, ViewGroup.LayoutParams.WRAP_CONTENT);


        FrameLayout layout_content = (FrameLayout) findViewById(R.id.dialog_content_layout);

        // Inflating with the frame as root attaches the caller's views inside the content area.
        getLayoutInflater().inflate(layout_id, layout_content);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override public void show() {
        // A dialog for a finishing Activity is not shown, and any exception from the check or from
        // show is printed rather than thrown; non-Activity contexts always show.
        if (context != null && context instanceof Activity) {

            try {

                if (!((Activity) this.context).isFinishing()) {
                    super.show();
                }
            } catch (Exception e) {e.printStackTrace();}
        } else {
            super.show();
        }
    }

}
