/*
 * Login form that hides the keyboard, checks that the username and password are not blank, and
 * then sends them with the stored token and UUID through an asynchronous REST call. The reply
 * comes back through a ResultReceiver. On a valid login it stores the auth flag and user id in
 * preferences, then asks the host activity either to finish or to switch to the authenticated
 * screen, depending on the COMEBACK argument. Non-200 replies are retried, up to five attempts in
 * all. The host activity must implement OnFragmentInteractionListener, which onAttach enforces.
 */
package com.belsator.abertis.aae.fragment;

import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.ResultReceiver;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.google.gson.Gson;
import com.belsator.abertis.aae.Dialog.ErrorServerDialog;
import com.belsator.abertis.aae.Model.Authentication;
import com.belsator.abertis.aae.R;
import com.belsator.abertis.aae.REST.AbertisRESTService;
import com.belsator.abertis.aae.REST.TokenError;
import com.belsator.abertis.aae.preferences.AppPreferences;
import com.belsator.abertis.aae.utils.StringUtils;

import java.security.GeneralSecurityException;

public class LoginUserNoAuthFragment extends Fragment {
	
	/**
	 * Argument key; when it is true, a valid login finishes the host instead of calling
	 * changeToUserAuth.
	 */
	public static String COMEBACK = "COMEBACK";
	/**
	 * Reference to this fragment, used inside the anonymous ResultReceiver.
	 */
	private LoginUserNoAuthFragment self;
	private OnFragmentInteractionListener mListener;

	Button btn_Login;
	EditText codeName;
	EditText pwd;
	/**
	 * Read from boolean resources in onViewCreated; only logTag uses them.
	 */
	private boolean IS_DEVELOP;
	private boolean IS_ABERTIS_DEBUG;
	private boolean IS_DEBUG;
	private boolean comeback;

	public LoginUserNoAuthFragment() {
		// Required empty public constructor
		self = this;
		comeback = false;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (getArguments() != null) {
			// Defaults to false when the argument is absent.
			comeback = getArguments().getBoolean(LoginUserNoAuthFragment.COMEBACK, false);
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Inflate the layout for this fragment
		return inflater.inflate(R.layout.fragment_login_user_no_auth, container,
				false);
	}
	@Override
	public void onViewCreated(final View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);

		// The fields and button are looked up through the activity's findViewById, not through the
		// given view.
		initObjects();
		IS_DEBUG = getResources().getBoolean(R.bool.IS_DEBUG);
		IS_DEVELOP = getResources().getBoolean(R.bool.IS_DEVELOP);
		IS_ABERTIS_DEBUG = getResources().getBoolean(R.bool.IS_ABERTIS_DEBUG);
		
		//click en Entrar
		btn_Login.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
				// Hides the soft keyboard from both fields before validating.
				InputMethodManager imm = (InputMethodManager) getActivity().getSystemService( Context.INPUT_METHOD_SERVICE);
				imm.hideSoftInputFromWindow(pwd.getWindowToken(), 0);
				imm.hideSoftInputFromWindow(codeName.getWindowToken(), 0);

				// validación de campos
				boolean autentificat = check();

				//si validemos correctamente, hacemos la petición de autentificación
				if (autentificat){
					try {
						// The first attempt starts the retry counter at 0.
						peticióLoggin(0);
					} catch (GeneralSecurityException e) {
						e.printStackTrace();
					}
				}

				
			}

		});

		View.OnClickListener politicaPrivacidadClick = new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
				Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(""));
				 startActivity(intent);
					
				
			}
		};
		
		View.OnClickListener condicionesUsoClick = new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						
						Intent intent = new Intent(Intent.ACTION_VIEW,
					            Uri.parse(""));
					startActivity(intent);
					
					}
				};
	
	}

	/**
	 * Both helpers call mListener, which is null after onDetach, so they only work while the
	 * fragment is attached.
	 */
	private void finish() {
		mListener.finish();
	}

	private void changeToUserAuth() {
		mListener.changeToUserAuth();
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		try {
			// If the cast fails, the exception is rethrown with a message naming the activity.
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

	/**
	 * Implemented by the host activity: changeToUserAuth is called after a normal login, and
	 * finish when COMEBACK was set.
	 */
	public interface OnFragmentInteractionListener {

		public void changeToUserAuth();
		public void finish();
	}


	private void initObjects(){

		codeName = (EditText)getActivity().findViewById(R.id.editText_login_email_id);
		pwd = (EditText)getActivity().findViewById(R.id.editText_login_pwd_id);
		btn_Login = (Button)getActivity().findViewById(R.id.btn_entrar_id);

	}
	
	/***
	 * Comprueba si los campos están vacíos o no
	 * 
	 * @return
	 */
	private boolean check() {
		
		// Each blank field gets an error and requests focus, password first, so when both are
		// blank the focus ends on the username.
		boolean logueado = true;
		String password = pwd.getText().toString();
		String usuario = codeName.getText().toString();
		
		//si la contraseña o el usuario están vacíos
		if (StringUtils.isEmptyTrim(password) || StringUtils.isEmptyTrim(usuario)){
			logueado = false;			

			if(StringUtils.isEmptyTrim(password)) {
				pwd.setError(getResources().getString(R.string.rellenar_campo));
				pwd.requestFocus();
			}else {
				pwd.setError(null);
			}

			if(StringUtils.isEmptyTrim(usuario)) {
				codeName.setError(getResources().getString(R.string.rellenar_campo));
				codeName.requestFocus();
			}else {
				codeName.setError(null);
			}

		}else{
			pwd.setError(null);
			codeName.setError(null);
		}
				
		return logueado;		
	}
	
	/***
	 * Hace la petición de logeo; si obtene un 200 (ok) o un error
	 * 
	 * @param reintents: controla el numero de reintentos de la peticion
	 * 
	 */
	private void peticióLoggin(final int reintents) throws GeneralSecurityException {
		
		// The progress indicator is shown before the limit check, so on the final call it is
		// opened and immediately closed again.
		openProgress();
		
		// Counters 0 to 4 send a request; the call with counter 5 shows the server error dialog
		// instead.
		if (reintents > 4) {
			closeProgress();
			ErrorServerDialog.showError(getActivity());
			return;
		}

		// recuperamos los datos escritos por el teclado
		String password = pwd.getText().toString();
		String usuario = codeName.getText().toString();
		String token = AppPreferences.getToken(self.getActivity());
		String uuid =  AppPreferences.getUUID(getActivity());
		
		//peticion REST de login
		AbertisRESTService.authentication(self.getActivity(), token, usuario, password, uuid, new ResultReceiver(new Handler()) {

			@Override
			protected void onReceiveResult(int resultCode, Bundle resultData) {
				// The reply is dropped if the fragment is detached or its view is gone, because
				// the code below touches views and the listener.
				if (!self.isAdded() || self.getView() == null || mListener == null) {
					return;
				}

				 
				switch (resultCode) {
					case 200: //OK
						
						try{
						String entitat = resultData.getString("com.belsator.abertis.aae.REST_RESULT");
						// An expired token is renewed and the request made again, so its reply is
						// left for the retry.
						if (TokenError.isTokenExpiredError(getActivity(), entitat)) return;
						Gson gson = new Gson();
						if(StringUtils.isNotEmpty(entitat)){
							// A null result, or getAuthentication false, takes the
							// invalid-password branch; an empty reply does neither and only closes
							// the progress indicator.
							Authentication autentificat = gson.fromJson(entitat, Authentication.class);
						    if(autentificat!=null && autentificat.getAuthentication()){ //si la contraseña es válida
								contraseñaOk();
								codeName.setError(null);
								pwd.setError(null);
								// The user id stays an empty string when the device, its user, or
								// the id is null.
								String userId = "";
								if(autentificat.getDispositiu()!=null){
									if(autentificat.getDispositiu().getUsuari()!=null){
										if(autentificat.getDispositiu().getUsuari().getId()!=null){
											userId = StringUtils.toString(autentificat.getDispositiu().getUsuari().getId());
										}
									}
								}
									// Preferences are written before navigation, so the next
									// screen already sees isAuthUser.
									AppPreferences
											.getAppPreferences(self.getActivity())
											.edit()
											.putBoolean("isAuthUser", true)
											.putString("userId", userId)
											.apply();
				        if(comeback) {
				        	finish();
				        } else {
				        	changeToUserAuth();
				        }


						}else{ //si la contraseña es inválida
							contraseñaError();
							codeName.setError(getResources().getString(R.string.error_login));
							pwd.setError(getResources().getString(R.string.error_login));

							//bórramos del prefs el usario y la autentificación que hallamos guardado
							AppPreferences.getAppPreferences(self.getActivity())
									.edit()
									.remove("isAuthUser")
									.remove("userId")
									.apply();

					    }
					}
					} catch (Exception e) {
						// Parse or UI errors show the server error dialog; the finally block
						// closes the progress indicator on every 200 path, including the early
						// return for an expired token.
						e.printStackTrace();
						ErrorServerDialog.showError(getActivity());
					} finally {
						closeProgress();
					}
					
					break;
				// Any code other than 200 logs a message and tries again with the counter raised
				// by one; the progress indicator stays visible in between.
				default:
					logTag("*** ERROR PETICIÓ REST !!!!!\n");
					try {
						peticióLoggin(reintents+1);
					} catch (GeneralSecurityException e) {
						e.printStackTrace();
					}
					
				}
			}
		});
		
		
	}
		
	/***
	 * Inicializar campo "contraseña no válida" si la contraseña esta bien
	 * 
	 */
	private void contraseñaOk(){
		
		// INVISIBLE hides the forgotten-password message but keeps its space in the layout.
		LinearLayout msgPasswordOblidat = (LinearLayout)getActivity().findViewById(R.id.msgPasswordOblidat);
		pwd.setError(null);
		msgPasswordOblidat.setVisibility(View.INVISIBLE);
	}
	
	/***
	 * Inicializar campo de la contraseña con "contraseña no válida" si la contraseña está mal
	 * 
	 */
	private void contraseñaError(){
		
		LinearLayout msgPasswordOblidat = (LinearLayout)getActivity().findViewById(R.id.msgPasswordOblidat);
		pwd.setError(getActivity().getString(R.string.contraseña_no_valida));
		msgPasswordOblidat.setVisibility(View.VISIBLE);
	
	}
	
	/**
	 * Visualiza el progress
	 */
	public void openProgress() {
		// Needs the fragment's view; the indicator is found through getView each time.
		LinearLayout linlaHeaderProgress = (LinearLayout) getView().findViewById(R.id.linlaHeaderProgress);
		linlaHeaderProgress.setVisibility(View.VISIBLE);
	
	}
	
	/**
	 * Oculta el progress
	 */
	public void closeProgress() {
		LinearLayout linlaHeaderProgress = (LinearLayout) getView().findViewById(R.id.linlaHeaderProgress);
		linlaHeaderProgress.setVisibility(View.GONE);
	}
	
	/***
	 * Muestra un mensaje 
	 * 
	 * @param message; el mensaje a mostrar
	 */
	public void logTag(String message) {
		
		if (message == null) {
			return;
		}
		
		try {
			// The condition reduces to IS_DEBUG && IS_DEVELOP && !IS_ABERTIS_DEBUG; for example,
			// with IS_ABERTIS_DEBUG true no toast is shown.
			if ((IS_DEBUG || IS_ABERTIS_DEBUG) && IS_DEVELOP && !IS_ABERTIS_DEBUG) {
				Toast.makeText(self.getActivity(), message, Toast.LENGTH_SHORT).show();
				
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
}
