/*
 * A dialog from the dialog_localiza layout that the user can only close with its two buttons. Both
 * constructors go through initDialog. The positive button runs either a caller-supplied listener
 * or a default that opens LocalitzaCotxeActivity and dismisses. The negative button always just
 * dismisses.
 */
package com.belsator.abertis.aae.Dialog;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.Button;

import com.belsator.abertis.aae.Activity.LocalitzaCotxeActivity;
import com.belsator.abertis.aae.R;

public class LocalizaDialog extends StylingDialog {
	/**
	 * Inside the anonymous listeners, "this" is the listener, so they call dismiss through this
	 * reference instead.
	 */
	private LocalizaDialog self = this;
    Context context;

    public LocalizaDialog(Context context){
        super(context, R.layout.dialog_localiza);
		initDialog(context, new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent iLocaliza = new Intent(v.getContext(), LocalitzaCotxeActivity.class);
				// The activity is started from the constructor's context, while the intent itself
				// is built with the clicked view's context.
				context.startActivity(iLocaliza);
				self.dismiss();
			}
		});
	}

	public LocalizaDialog(Context context, View.OnClickListener listener) {
		super(context, R.layout.dialog_localiza);
		initDialog(context, listener);
	}

	private void initDialog(final Context context, View.OnClickListener listener) {
		this.context = context;
		// Back presses and outside touches are ignored, so the buttons are the only way out.
		this.setCancelable(false);

		Button btnPositive = (Button) findViewById(R.id.dialog_gps_disabled_positive);
		Button btnNegative = (Button) findViewById(R.id.dialog_gps_disabled_negative);

		// The listener is attached as given and is not wrapped, so a caller-supplied listener must
		// dismiss the dialog itself if it should close.
		btnPositive.setOnClickListener(listener);

		btnNegative.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				self.dismiss();
			}
		});
	}
}
