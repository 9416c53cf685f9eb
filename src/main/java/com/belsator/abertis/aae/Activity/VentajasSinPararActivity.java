/*
 * Shows the no-stop benefits screen with its header and a button that logs a Firebase
 * select_content event and then opens the urlBipAndDrive address in whatever app handles
 * ACTION_VIEW. onResume records the screen name and a view_item event each time the screen comes
 * back.
 */
package com.belsator.abertis.aae.Activity;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.belsator.abertis.aae.R;
import com.belsator.abertis.aae.layout.HeaderLayout;

public class VentajasSinPararActivity extends Activity {
	private FirebaseAnalytics firebaseAnalytics;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_ventajas_sin_parar);

		setUpHeader();

		firebaseAnalytics = FirebaseAnalytics.getInstance(this);


		findViewById(R.id.btn_ventajas).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				try {
					Bundle bundle = new Bundle();
					bundle.putString(FirebaseAnalytics.Param.CONTENT_TYPE, "ventajas sin parar");
					bundle.putString(FirebaseAnalytics.Param.ITEM_ID, "botones");
					bundle.putString(FirebaseAnalytics.Param.ITEM_NAME, "bip and drive");
					firebaseAnalytics.logEvent(FirebaseAnalytics.Event.SELECT_CONTENT, bundle);
				}
				catch (Exception e) {
					e.printStackTrace();
				}

				// Kept in its own try so that a failed analytics call still opens the link, and a
				// missing handler for the URL only prints a trace.
				try {
					String url = getString(R.string.urlBipAndDrive);
					Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
					startActivity(i);
				}
				catch (Exception e) {
					e.printStackTrace();
				}
			}
		});
	}

	@Override
	protected void onResume() {
		super.onResume();

		try {
			firebaseAnalytics.setCurrentScreen(this, "ventajasparar" , null);

			Bundle bundle = new Bundle();
			bundle.putString(FirebaseAnalytics.Param.ITEM_CATEGORY, "screen");
			bundle.putString(FirebaseAnalytics.Param.ITEM_NAME, "VentajasASDF");
			firebaseAnalytics.logEvent(FirebaseAnalytics.Event.VIEW_ITEM, bundle);
		}
		catch (Exception e) {
			e.printStackTrace();
		}

	}

	private void setUpHeader() {
		// Looked up by id after setContentView, since setUpHeader is called only from onCreate
		// after it; setUp gives the header its title and image.
		HeaderLayout header = (HeaderLayout) getFragmentManager().findFragmentById(R.id.id_header);
		header.setUp(getResources().getString(R.string.ventajas_sin_parar), R.drawable.ventajas_header);
	}

}
