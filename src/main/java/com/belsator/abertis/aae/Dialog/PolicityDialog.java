/*
 * Shows a policy text in a dialog that the user can close only with its one button, since back
 * presses and outside touches are disabled. When the dialog starts, the scroll view's height is
 * set to 45% of the activity's display height, so long text scrolls inside that box.
 */
package com.belsator.abertis.aae.Dialog;

import android.app.Activity;
import android.graphics.Point;
import android.view.Display;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ScrollView;

import com.belsator.abertis.aae.R;

public class PolicityDialog extends CustomDialog {

	private static final String TAG 	= "CondicionesUsoDialog";

    private PolicityDialog self = this;
    Activity context;

    public PolicityDialog(Activity context) {

        super(context, R.layout.dialog_policity);
    	this.context = context;
		// With this off, only the button's dismiss() closes the dialog.
		setCancelable(false);

    	((Button)findViewById(R.id.dialog_gps_disabled_positive)).setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					dismiss();
				}
			});
	}

	@Override
	protected void onStart() {
		super.onStart();

		try {
			ScrollView mScrollView = ((ScrollView)findViewById(R.id.scrollview));

			Display display = context.getWindowManager().getDefaultDisplay();
			Point point = new Point();
			display.getSize(point);
			// For example, a display 1920 px tall gives a scroll view height of (int)(1920 * 0.45)
			// = 864 px.
			int screenSize = point.y;
			final double screenSizePercent = 0.45;
			final int screenSizeWithPercent = (int) (screenSize*screenSizePercent);

			final ViewGroup.LayoutParams layoutParams = mScrollView.getLayoutParams();
			layoutParams.height = screenSizeWithPercent;
			mScrollView.setLayoutParams(layoutParams);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
