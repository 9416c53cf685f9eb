/*
 * Shows the account screen by placing a logged-out or logged-in fragment in R.id.container, chosen
 * with AppPreferences.isLogin. The fragments call back through their listener interfaces to swap
 * one for the other. A comeback flag is passed to the logged-out fragment only when the activity
 * is started with ACTION_ACTIVITY_NEED_AUTH.
 */
package com.belsator.abertis.aae.Activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.belsator.abertis.aae.R;
import com.belsator.abertis.aae.fragment.LoginUserAuthFragment;
import com.belsator.abertis.aae.fragment.LoginUserNoAuthFragment;
import com.belsator.abertis.aae.layout.HeaderLayout;
import com.belsator.abertis.aae.preferences.AppPreferences;

public class LoginActivity extends Activity implements LoginUserNoAuthFragment.OnFragmentInteractionListener, LoginUserAuthFragment.OnFragmentInteractionListener {


    public static final String ACTION_ACTIVITY_NEED_AUTH = "ACTIVITY_NEED_AUTH";

    public static final String EXTRA_COMEBACK = "COMEBACK";



    LoginActivity self = this;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);

        boolean otrasActividades = false;
        Intent intent = this.getIntent();

        // Any other launch action leaves the comeback flag false.
        if(ACTION_ACTIVITY_NEED_AUTH.equals(intent.getAction())) {
            otrasActividades = intent.getBooleanExtra(EXTRA_COMEBACK, false);
        }

        setUpHeader();

        android.app.Fragment fragment;
        // Fragments are added only on a fresh start; after recreation the fragment manager
        // restores the existing fragment, so adding again would duplicate it.
        if (savedInstanceState == null){
            if(!AppPreferences.isLogin(self)){
                 fragment = new LoginUserNoAuthFragment();

                 Bundle bundle = new Bundle();
                 // Only the logged-out fragment receives the comeback argument.
                 bundle.putBoolean(LoginUserNoAuthFragment.COMEBACK, otrasActividades);

                 fragment.setArguments(bundle);
            }
            else
                 fragment = new LoginUserAuthFragment();

            getFragmentManager().beginTransaction()
                    .add(R.id.container, fragment).commit();
        }
    }

    private void setUpHeader(){
        HeaderLayout headerLayout = (HeaderLayout) getFragmentManager().findFragmentById(R.id.id_header);
        headerLayout.setUp(getResources().getString(R.string.mi_cuenta), R.drawable.ic_micuenta);
    }

    @Override
    public void changeToUserAuth() {
        getFragmentManager().beginTransaction().
                replace(R.id.container, new LoginUserAuthFragment()).commit();
    }

    @Override
    public void changeTOUserNoAuth() {
        // The replacement fragment gets no arguments, so it has no COMEBACK value, unlike the one
        // added in onCreate.
        getFragmentManager().beginTransaction().
                replace(R.id.container, new LoginUserNoAuthFragment()).commit();
    }
}
