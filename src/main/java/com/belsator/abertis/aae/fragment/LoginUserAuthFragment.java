package com.belsator.abertis.aae.fragment;

import android.app.Activity;
import android.app.Fragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.belsator.abertis.aae.R;
import com.belsator.abertis.aae.preferences.AppPreferences;

/**
 * Account screen of a signed-in user: shows the user and lets them sign out, which removes
 * isAuthUser and userId from preferences and switches to the login screen.
 */
public class LoginUserAuthFragment extends Fragment {

	private OnFragmentInteractionListener mListener;

	public LoginUserAuthFragment() {
		// Required empty public constructor
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_login_user_auth, container, false);
		((TextView) view.findViewById(R.id.text_login_auth_user)).setText(
				getString(R.string.login_auth_usuario, AppPreferences.getUserId(getActivity())));
		view.findViewById(R.id.btn_login_auth_salir).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				AppPreferences.getAppPreferences(getActivity())
						.edit()
						.remove(AppPreferences.IS_AUTH_USER)
						.remove(AppPreferences.USER_ID)
						.apply();
				mListener.changeTOUserNoAuth();
			}
		});
		return view;
	}

	/**
	 * The host activity must implement OnFragmentInteractionListener.
	 */
	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		try {
			mListener = (OnFragmentInteractionListener) activity;
		} catch (ClassCastException e) {
			throw new ClassCastException(activity.toString()
					+ " must implement OnFragmentInteractionListener");
		}
	}

	@Override
	public void onDetach() {
		super.onDetach();
		mListener = null;
	}

	public interface OnFragmentInteractionListener {

		public void changeTOUserNoAuth();
	}
}
