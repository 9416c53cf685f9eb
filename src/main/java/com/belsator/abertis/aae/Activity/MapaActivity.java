/*
 * Hosts the app's main screen: a four-page pager (map, near-me search, routes, incident report)
 * kept in step with a tab bar, plus a header with back, drawer, weather and address-search
 * controls. Tab changes move the pager. Each page selection then rewrites the header, locks or
 * unlocks the drawer and logs analytics. Fragments report user actions through the implemented
 * callback interfaces, and the activity answers by switching pages and calling methods on the
 * other fragments, mostly the map fragment. Four broadcast receivers are registered in onStart and
 * unregistered in onStop, so accident, push, ad and locate dialogs only appear while the activity
 * is visible.
 */
package com.belsator.abertis.aae.Activity;

import android.Manifest;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.location.Address;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.DrawerLayout;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnFocusChangeListener;
import android.view.View.OnKeyListener;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.AutoCompleteTextView;
import android.widget.Filter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TabHost;
import android.widget.TabWidget;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.maps.model.LatLng;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.belsator.abertis.aae.Adapter.AutoCompleteAdapterList;
import com.belsator.abertis.aae.Adapter.PagerAdapter;
import com.belsator.abertis.aae.Adapter.ViewPagerNoEvents;
import com.belsator.abertis.aae.AsyncTask.AutoCompleteAdapterTask;
import com.belsator.abertis.aae.Dialog.AccidentDialog;
import com.belsator.abertis.aae.Dialog.DialogPublicitat;
import com.belsator.abertis.aae.Dialog.LocalizaDialog;
import com.belsator.abertis.aae.Dialog.PushDialog;
import com.belsator.abertis.aae.Model.Drupal.Publicitat;
import com.belsator.abertis.aae.Model.Drupal.PublicitatProximity;
import com.belsator.abertis.aae.Model.Poi;
import com.belsator.abertis.aae.Model.Route.Route;
import com.belsator.abertis.aae.R;
import com.belsator.abertis.aae.fragment.CercaDeMiFragment;
import com.belsator.abertis.aae.fragment.CercaDeMiOptionsFragment;
import com.belsator.abertis.aae.fragment.CercaDeMiResultFragment;
import com.belsator.abertis.aae.fragment.MapaFragment;
import com.belsator.abertis.aae.fragment.MapasDrawerFragment;
import com.belsator.abertis.aae.fragment.ReportarIncidenciaFragment;
import com.belsator.abertis.aae.fragment.RutasFragment;
import com.belsator.abertis.aae.fragment.RutasGuardadasFragment;
import com.belsator.abertis.aae.fragment.RutasOptionsFragment;
import com.belsator.abertis.aae.fragment.RutasResumenFragment;
import com.belsator.abertis.aae.notification.NotificationBuilder;
import com.belsator.abertis.aae.preferences.AppPreferences;
import com.belsator.abertis.aae.push.model.JsonPush;
import com.belsator.abertis.aae.sqlite.DrupalDB;
import com.belsator.abertis.aae.sqlite.models.PublicitatDrupalDD;
import com.belsator.abertis.aae.utils.AndroidUtils.AndroidUtils;
import com.belsator.abertis.aae.utils.StringUtils;

import java.io.Serializable;
import java.util.List;
import java.util.Set;
import java.util.Vector;

public class MapaActivity extends FragmentActivity 
                          implements TabHost.OnTabChangeListener, ViewPager.OnPageChangeListener,
                                    CercaDeMiOptionsFragment.OnFragmentInteractionListener, CercaDeMiResultFragment.OnFragmentInteractionListener, 
                                    RutasOptionsFragment.OnFragmentInteractionListener, RutasResumenFragment.OnFragmentInteractionListener, 
                                    RutasGuardadasFragment.OnFragmentInteractionListener,ReportarIncidenciaFragment.ReportarIncidenciaFragmentCallBacks,
                                    MapasDrawerFragment.NavigationDrawerCallbacks {

	/**
	 * Outer-instance reference for the anonymous listener and receiver classes, where `this` would
	 * be the inner object; it is passed to the dialogs and used for getSystemService.
	 */
	private MapaActivity self = this;
	private String TAG = "MapaMenuActivity";
	
	/**
	 * Opaque white tint used for a header icon whose feature is on.
	 */
	public  static final int COLOR_ICON_HEADER_ENABLE = Color.parseColor("#ffffffff");
	/**
	 * Tint for a header icon whose feature is off; the 0x44 alpha makes it about 27% opaque.
	 */
	public  static final int COLOR_ICON_HEADER_DISABLED = Color.parseColor("#44f58220");
	
	private TabHost mTabHost;
    /**
     * Pages are index-aligned with the tabs: 0 map, 1 near-me, 2 routes, 3 report, matching the
     * insertion order in intialiseViewPager and initialiseTabHost.
     */
    private ViewPagerNoEvents mViewPager;
    private PagerAdapter mPagerAdapter;
    private MapaFragment mapaFragment;
	
	private CercaDeMiFragment mCercaDeMiFragment;
	private RutasFragment mRutasFragment;
	private ReportarIncidenciaFragment mReportarFragment;
    private MapasDrawerFragment mMapasDrawerFragment;
    private FirebaseAnalytics fbAnalytics;
	
    private ImageButton btnConfig;
    
    private View   btnMeteo;
    private ImageView  btnMeteoImg;
    
    private View   btnSearch;
    private ImageView  btnSearchImg;
	
	private SharedPreferences sharedPreferences;
    
    LocalizaDialog localizaDialog;
	private AccidentDialog accidentDialog;
	private PushDialog alarmaPushDialog;
	private DialogPublicitat dialogPublicitat;
	
	/**
	 * Set to true whenever onStart launches the location permission request.
	 */
	private boolean permissionsRequested;
	/**
	 * Request code passed to requestPermissions so the permission result can be matched to this
	 * request.
	 */
	private static final int REQUEST_ACCESS_FINE_LOCATION  = 11;
	
	
// SEARCH ADDRESS	
	private View iconBtnSearch;
	private AutoCompleteTextView autocompleteSearch;
	private AutoCompleteAdapterList adapterSearch;
	/**
	 * Minimum query length before the search filter starts a lookup, loaded from resources in
	 * initObjects before the filter exists; with a value of 3, typing "Ba" starts nothing and
	 * "Bar" starts a task.
	 */
	private static int ADDRESS_TRESHOLD;
	/**
	 * Text the search field held when it gained focus; it is restored on focus loss if the user
	 * left the field empty, and reset to null afterwards.
	 */
	private String autocompleteSearchFocus;
	/**
	 * Records that the field probably opened the soft keyboard, so clearFocus toggles the keyboard
	 * only once and does not reopen it.
	 */
	private boolean isKeyBoardShown = false;

// RECEIVER INCIDENCIA -> ACCIDENTE	
	private BroadcastReceiver mMessageReceiverAccident = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
          try{
        	  // All three conditions must hold: result code RESULT_OK, a non-null intent and the
        	  // accident action; the filter's shared first action is ignored here.
        	  if (getResultCode()==RESULT_OK && intent!=null && "com.belsator.abertis.aae.sensor_event_service.action.accident".equals(intent.getAction())){
        		  if(accidentDialog==null || !accidentDialog.isShowing()){
	        		 accidentDialog = new AccidentDialog(self);
	        		 accidentDialog.show();
        		  }
        	  }
          }catch(Exception e){
        	  e.printStackTrace();
          }
        }
    };
    
 // RECEIVER PUSH NOTIFICATION
	private BroadcastReceiver mMessageReceiverPush = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
          try{
        	  if (getResultCode()==RESULT_OK && intent!=null && "aae.action.notification_push".equals(intent.getAction())){
        		  JsonPush    jsonPush  = (JsonPush)intent.getSerializableExtra("aae.extra.notification_push");
        		  if(jsonPush!= null){
        			  tractarNotificacioPush(jsonPush);
        		  }
        	  }
          }catch(Exception e){
        	  e.printStackTrace();
          }
        }
    };
    
  // RECEIVER AVISO PUBLICIDAD.	
	private BroadcastReceiver mMessageReceiverShowPublicitat = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
          try{
        	  if (getResultCode()==RESULT_OK && intent!=null && "com.belsator.abertis.aae.detectar_publi.action.show.publi".equals(intent.getAction())){
        		  if((alarmaPushDialog==null || !alarmaPushDialog.isShowing()) && (dialogPublicitat==null || !dialogPublicitat.isShowing())){
        			 PublicitatProximity publi =  (PublicitatProximity) intent.getSerializableExtra("com.belsator.abertis.aae.detectar_publi.extra.show.publi");
	        		 // -1 is the default for a missing index extra; it selects the plain ad path,
	        		 // and any other value selects the proximity variant at that index.
	        		 int  index  = intent.getIntExtra("com.belsator.abertis.aae.detectar_publi.extra.show.publi_index", -1);
	        		 if(index!=-1){
	        			 showPublicitatProximty(publi, index);
	        		 }else{
	        			 showPublicitat(publi);
	        		 }
        		  }
        	  }
          }catch(Exception e){
        	  e.printStackTrace();
          }
        }
    };
	
    
// ACTIVA - INACTIVA - CREA - ELIMINA
    
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Order matters: the tab host is built before the pager, and the pager creates
		// mapaFragment, which initObjects then reads. Any exception in this sequence is only
		// logged.
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.activity_mapa_menu);
		
		fbAnalytics = FirebaseAnalytics.getInstance(this);
		
		try{
			// Obtenim el TabHost i afegim els Tab.
			initialiseTabHost(savedInstanceState);
			// Restores the tab tag that onSaveInstanceState stored under "tab".
			if (savedInstanceState != null)
				mTabHost.setCurrentTabByTag(savedInstanceState.getString("tab"));
	 
			// Creem la gestió del viewpager de les pàgines.
			intialiseViewPager();
			
			
			//FOREGROUND
			NotificationBuilder.createNotificationSimple(this,NotificationBuilder.ActivityToGo.MapaActivity);
			
			// Wires both the back arrow and the header title to clickBtnBackHome.
			initBtnBackHome();
			// Must run after intialiseViewPager, because refreshBtnMeteo and refreshBtnSearchState
			// query mapaFragment, which is created there.
			initObjects();
			initSharedPreferencesEnRuta();
			
			// The launch intent may carry a push payload; null and empty extras bundles are both
			// skipped.
			Bundle data = getIntent().getExtras(); 
			if(data!= null){
				if(!data.isEmpty()){
					initNotificationPush(data);
				}
			}
		}catch(Exception e){
			e.printStackTrace();
		}
	}
	
	@Override
	protected void onStart() {
		super.onStart();

		// Requests both location permissions whenever either one is missing, so the prompt can
		// repeat on every start until both are granted.
		if(ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED ||
				ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
			showLocationPermissionDialog();
		}

		try{
			// Each receiver's filter combines a shared action with its own specific action; every
			// receiver checks for its own action, so broadcasts with the shared action produce no
			// dialog.
			IntentFilter intentFilter = new IntentFilter("android.intent.enRuta");
			intentFilter.addAction("com.belsator.abertis.aae.sensor_event_service.action.accident");
			AndroidUtils.registerAppReceiver(this, mMessageReceiverAccident, intentFilter);	
		}catch(Exception e){
			e.printStackTrace();
		}
		
		// Each registration sits in its own try so a failure does not stop the remaining receivers
		// from registering.
		try{
			IntentFilter intentFilter = new IntentFilter("android.intent.enRuta");
			intentFilter.addAction("aae.action.notification_push");
			AndroidUtils.registerAppReceiver(this, mMessageReceiverPush, intentFilter);	
		}catch(Exception e){
			e.printStackTrace();
		}
		
		try{
			IntentFilter intentFilter = new IntentFilter("android.intent.enRuta");
			intentFilter.addAction("com.belsator.abertis.aae.detectar_publi.action.show.publi");
			AndroidUtils.registerAppReceiver(this, mMessageReceiverShowPublicitat, intentFilter);	
		}catch(Exception e){
			e.printStackTrace();
		}
		
		try{
			IntentFilter intentFilter = new IntentFilter("android.intent.enRuta");
			intentFilter.addAction("com.belsator.abertis.aae.localiza.action");
			AndroidUtils.registerAppReceiver(this, mMessageReceiverLocaliza, intentFilter);	
		}catch(Exception e){
			e.printStackTrace();
		}
		
	}

	/**
	 * Requests coarse and fine location together under REQUEST_ACCESS_FINE_LOCATION and flags the
	 * request as made.
	 */
	private void showLocationPermissionDialog() {
		permissionsRequested = true;
		ActivityCompat.requestPermissions(this,
				new String[] { Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION },
				REQUEST_ACCESS_FINE_LOCATION);
	}

	@Override
	protected void onStop() {
		super.onStop();
		// Each unregister has its own try, so one failing call does not leave the later receivers
		// registered.
		try{unregisterReceiver(mMessageReceiverAccident );}catch(Exception e){e.printStackTrace();}
		try{unregisterReceiver(mMessageReceiverPush);}catch(Exception e){e.printStackTrace();}
		try{unregisterReceiver(mMessageReceiverShowPublicitat);}catch(Exception e){e.printStackTrace();}
		try{unregisterReceiver(mMessageReceiverLocaliza);}catch(Exception e){e.printStackTrace();}
	}
    
	
	private void initNotificationPush(Bundle data) {
		// Reads the "jsonPush" extra and casts it to JsonPush; a null value is skipped.
		Serializable s =   data.getSerializable("jsonPush");
		if(s!= null){
			JsonPush jsonPush = (JsonPush) s; 
			tractarNotificacioPush(jsonPush);
		}
	}

	// BOTON <-
	
	private void initBtnBackHome(){
		try{
			Log.v(TAG, "init BACK click.");
			ImageButton btnBackHome = (ImageButton) findViewById(R.id.mapMenu_header_back);
			LinearLayout titleLayout    =  (LinearLayout)findViewById(R.id.title_activity);
			btnBackHome.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					clickBtnBackHome();
				}
			});
			
			titleLayout.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					clickBtnBackHome();
				}
			});
			
		}catch(Exception e){
			e.printStackTrace();
		}
	}

	
	/**
	 * Back behaviour depends on the page. Page 0 finishes the activity. Pages 1 and 2 first close
	 * their result or summary view if it is active, otherwise they return to the map. Page 3
	 * returns to the map directly. Pager and tab host are always set together to stay aligned.
	 */
	@Override
	public void clickBtnBackHome() {
		try{
			if(mViewPager.getCurrentItem()==0){
				Log.v(TAG,"BACK click -> finish");
				finish();
			}else  if(mViewPager.getCurrentItem()==1){
				if(mCercaDeMiFragment.getResultActive()){
					mCercaDeMiFragment.onCercaDeMiReset();
				}else{
					mViewPager.setCurrentItem(0);
					mTabHost.setCurrentTab(0);
		       }
			}else  if(mViewPager.getCurrentItem()==2){
				if(mRutasFragment.getResumenActive()){
					mRutasFragment.resetRuta();
				}else{
					mViewPager.setCurrentItem(0);
					mTabHost.setCurrentTab(0);
		       }
			}else{
				Log.v(TAG,"BACK click -> map");
				mViewPager.setCurrentItem(0);
				mTabHost.setCurrentTab(0);
			}
		}catch(Exception e){
			e.printStackTrace();
		}
	}
	
	/**
	 * Hardware back never calls super, so the activity closes only through finish() on the map
	 * page.
	 */
	public void onBackPressed() {
		clickBtnBackHome();
	}
    
	

// INITS
	
	private void initObjects(){
		// Must be set before the filter below can run, because performFiltering compares the query
		// length against it.
		ADDRESS_TRESHOLD = getResources().getInteger(R.integer.autocompleteTreshold);

		// Opens ConfigurationActivity; onPageSelected shows this button only on the routes page.
		mBtnConfRestricions = findViewById(R.id.conf_restricions);

		mBtnConfRestricions.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent confIntent = new Intent(v.getContext(),
						ConfigurationActivity.class);
				startActivity(confIntent);
			}
		});

	try{
		// The drawer fragment is looked up through the framework fragment manager, while the pager
		// fragments use the support manager.
		mMapasDrawerFragment = (MapasDrawerFragment)getFragmentManager().findFragmentById(R.id.navigation_drawer);
		mMapasDrawerFragment.setUp(R.id.navigation_drawer,(DrawerLayout)findViewById(R.id.drawer_layout_mapa) );
		
			btnConfig = (ImageButton) findViewById(R.id.mapMenu_header_config);
			btnConfig.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					try{
						mMapasDrawerFragment.openMenuDrawer();
					}catch(Exception e){
						Toast.makeText(getApplicationContext(),"Error", Toast.LENGTH_LONG).show();
					}
				}
			});

			// The weather button toggles the map's weather layer and then re-tints itself from the
			// fragment's new state.
			btnMeteo = findViewById(R.id.mapMenu_header_meteo);
			btnMeteoImg = (ImageView)findViewById(R.id.mapMenu_header_meteo_img);
			refreshBtnMeteo();
			btnMeteo.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					mapaFragment.toggleMeterologia();
					refreshBtnMeteo();
				}
			});
		
		iconBtnSearch   = findViewById(R.id.inputSearch_btn);
		autocompleteSearch   = (AutoCompleteTextView) findViewById(R.id.inputSearch);
		autocompleteSearch.setVisibility(View.GONE);
		// Custom filter. performFiltering drops the adapter's current selection and, once the
		// query reaches ADDRESS_TRESHOLD, starts an AutoCompleteAdapterTask with the field and the
		// adapter. It returns null and publishResults does nothing, so list contents are left to
		// that task.
		Filter filter = new Filter() {
			@Override
			protected void publishResults(CharSequence constraint, FilterResults results) {

			}

			@Override
			protected FilterResults performFiltering(CharSequence constraint) {
				try {
					// Clears the picked item on every query change, so an earlier selection does
					// not survive an edit.
					adapterSearch.removeSelectedItem();
					if (constraint != null && constraint.length() >= ADDRESS_TRESHOLD) {
						AutoCompleteAdapterTask mAutocompleteAdapterTask = new AutoCompleteAdapterTask(getApplicationContext(), autocompleteSearch, adapterSearch);
						mAutocompleteAdapterTask.execute();
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				return null;
			}
		};
		adapterSearch = new AutoCompleteAdapterList(this, filter, "Mapactivity.AutoCompleteAdapterList");
		autocompleteSearch.setAdapter(adapterSearch);

		autocompleteSearch.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(final View v) {
				// Tapping the field wipes it and records an empty focus text, so leaving the field
				// afterwards restores nothing.
				autocompleteSearch.setText("");
				autocompleteSearchFocus = autocompleteSearch.getText().toString();
				isKeyBoardShown = true;
			}
		});

		autocompleteSearch.setOnFocusChangeListener(new OnFocusChangeListener() {
			public void onFocusChange(View v, boolean hasFocus) {
				if (hasFocus) {
					autocompleteSearchFocus = autocompleteSearch.getText().toString();
					isKeyBoardShown = true;
				} else {
					// restore the previous query if the field was left empty
					if(StringUtils.isEmptyTrim(autocompleteSearch.getText().toString()) && StringUtils.isNotEmptyTrim(autocompleteSearchFocus)){
						autocompleteSearch.setText(autocompleteSearchFocus);
						adapterSearch.setItemByName(autocompleteSearchFocus);
					}
					autocompleteSearchFocus = null;
				}
			}
		});

		autocompleteSearch.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Drops focus and hides the keyboard before passing the adapter's selected address
				// to the map.
				clearFocus();
				onSelectedAddress(adapterSearch.getSelectedItem());
			}
		});

		btnSearch = findViewById(R.id.mapMenu_header_search);
		btnSearchImg = (ImageView) findViewById(R.id.mapMenu_header_search_img);
		// Sets the initial search icon tint and field visibility from the map fragment's search
		// state.
		refreshBtnSearchState();

		btnSearch.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Passes null here, unlike the explicit false used on tab and page changes, then
				// updates the icon and field to match.
				mapaFragment.toggleSearch(null);
				refreshBtnSearchState();
			}
		});

		// The search icon starts hidden; refreshBtnSearchState shows it together with the field.
		iconBtnSearch.setVisibility(View.GONE);
		iconBtnSearch.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				try {
					onClickDone();
				} catch (Exception e) {
					Toast.makeText(getApplicationContext(), "Error", Toast.LENGTH_LONG).show();
				}

			}
		});

		// On Enter key-down, onClickDone decides whether the event is consumed; all other keys and
		// key-up events fall through to default handling.
		autocompleteSearch.setOnKeyListener(new OnKeyListener() {
			@Override
			public boolean onKey(View v, int keyCode, KeyEvent event) {
				if (event.getAction() == KeyEvent.ACTION_DOWN) {
					if (keyCode == KeyEvent.KEYCODE_ENTER) {
						return onClickDone();
					}
				}
				return false;
			}
		});
	}catch(Exception e){
		e.printStackTrace();
	}
}
	
	/**
	 * White tint when the weather layer is on, faded tint when it is off; any exception is logged
	 * and shown as an "Error" toast.
	 */
	private void refreshBtnMeteo() {
		try{ 
			if(mapaFragment.isToggleMeterologia()){
				btnMeteoImg.setColorFilter(COLOR_ICON_HEADER_ENABLE);
			}else{
				btnMeteoImg.setColorFilter(COLOR_ICON_HEADER_DISABLED);
			}
		}catch(Exception e){
			e.printStackTrace();
			Toast.makeText(getApplicationContext(),"Error", Toast.LENGTH_LONG).show();
		}
	}


	/**
	 * Views are looked up again if still null, so this can run before initObjects has assigned
	 * them.
	 */
	private void refreshBtnSearchState() {
		if(btnSearch == null)
			btnSearch = findViewById(R.id.mapMenu_header_search);
		if(btnSearchImg == null)
			btnSearchImg = (ImageView) findViewById(R.id.mapMenu_header_search_img);
		
		try{
			// Search on shows the field and its icon with a white tint; search off hides both and
			// fades the icon.
			if(mapaFragment.isToggleSearch()){
				btnSearchImg.setColorFilter(COLOR_ICON_HEADER_ENABLE);
				autocompleteSearch.setVisibility(View.VISIBLE);
				iconBtnSearch.setVisibility(View.VISIBLE);
			}else{
				btnSearchImg.setColorFilter(COLOR_ICON_HEADER_DISABLED);
				autocompleteSearch.setVisibility(View.GONE);
				iconBtnSearch.setVisibility(View.GONE);
			}

			// The query is cleared on every toggle, whichever state results.
			autocompleteSearch.setText("");
		}catch(Exception e){
			e.printStackTrace();
			Toast.makeText(getApplicationContext(),"Error", Toast.LENGTH_LONG).show();
		}

	}
	
	/**
	 * Uses the adapter's first address (index 0) as the result of pressing Enter or the search
	 * icon. It returns true only when that address exists and was sent to the map; a missing
	 * address or an exception gives false.
	 */
	private boolean onClickDone() {
		try{
			Address address = adapterSearch.getAddress(0);
			if (address != null) {
				onSelectedAddress(address);
				clearFocus();
				return true;
			}
		}catch(Exception e){
		  e.printStackTrace();
		}
		return false;
	}
	
	/**
	 * toggleSoftInput flips the keyboard state, so the flag ensures it runs only after the field
	 * marked the keyboard as shown; otherwise a hidden keyboard would be reopened.
	 */
	private  void clearFocus() {
		try{
			autocompleteSearch.clearFocus();
			if (isKeyBoardShown) {
				InputMethodManager imm = (InputMethodManager) self.getSystemService(Context.INPUT_METHOD_SERVICE);
				imm.toggleSoftInput(InputMethodManager.HIDE_NOT_ALWAYS, 0);
				isKeyBoardShown = false;
			}
		}catch(Exception e){
			e.printStackTrace();
		}
	}
	
	/**
	 * Centring and marking the chosen address are left to the map fragment.
	 */
	private void onSelectedAddress(Address address){
		mapaFragment.onSelectedAddress(address);
	}
	
	
	
	
	
	
	
	/** SHARED PREFERENCES */
	private void initSharedPreferencesEnRuta() {
		// Opens the private "config_enruta" preferences once; later calls keep the existing
		// instance.
		if (sharedPreferences == null)
			sharedPreferences = this.getSharedPreferences("config_enruta", Context.MODE_PRIVATE);
	}
	
	@Override
    protected void onSaveInstanceState(Bundle outState) {
		try{
			// Saves the current tab tag, which onCreate reads back under the same key. Exceptions
			// are swallowed.
			outState.putString("tab", mTabHost.getCurrentTabTag()); // guardem la pesta¤a seleccionada.
			super.onSaveInstanceState(outState);
		}catch(Exception e){

		}
    }
	
	/*
	 * Mètode que inicialitza el TabHost i hi afegeix els tab que seran els botons de
	 * selecció de la Activity.
	 * Els tab tendran una Drawable i un content que els hi donarà la mateixa classe TabFactory.
	 */
	private void initialiseTabHost(Bundle args) {
		try{
			mTabHost = (TabHost)findViewById(android.R.id.tabhost);
			mTabHost.setup();
			// Tags Tab0 to Tab3 correspond to pager indices 0 to 3. TabFactory supplies empty
			// content, so the tabs act only as buttons and the pager shows the pages.
			mTabHost.addTab(mTabHost.newTabSpec("Tab0")
					                .setIndicator(getTabIndicator(mTabHost.getContext(), R.layout.tab_layout, R.string.mapa, R.drawable.mapa_header))
		                            .setContent(new TabFactory(this)));
			
			mTabHost.addTab(mTabHost.newTabSpec("Tab1")
					                .setIndicator(getTabIndicator(mTabHost.getContext(), R.layout.tab_layout, R.string.cerca_de_mi, R.drawable.ic_cercademi))
                                    .setContent(new TabFactory(this)));
			
			mTabHost.addTab(mTabHost.newTabSpec("Tab2")
					                .setIndicator(getTabIndicator(mTabHost.getContext(), R.layout.tab_layout, R.string.rutas, R.drawable.ic_rutas))
                                    .setContent(new TabFactory(this)));
		
			View view;
			// A boolean app preference chooses the report tab's indicator: the normal layout,
			// enabled, when true; the disabled layout, with the view disabled, when false or
			// missing.
			boolean isQueixables = AppPreferences.getAppPreferences(this).getBoolean("esticAbertis", false);
			if(isQueixables){
				view = getTabIndicator(mTabHost.getContext(), R.layout.tab_layout, R.string.reportar_incidencia, R.drawable.ic_tab_report);
				view.setEnabled(true);
			}else{
				view = getTabIndicator(mTabHost.getContext(), R.layout.tab_layout_disable, R.string.reportar_incidencia, R.drawable.ic_tab_report);
				view.setEnabled(false);
			}
			
			mTabHost.addTab(mTabHost.newTabSpec("Tab3")
					                .setIndicator(view)
                                    .setContent(new TabFactory(this)));
			
			mTabHost.getTabWidget().setShowDividers(TabWidget.SHOW_DIVIDER_MIDDLE);
			mTabHost.getTabWidget().setDividerDrawable(R.drawable.divider_vertical_dark);
			// Hides the map tab's indicator; the map page is reached through back actions or
			// callbacks that call setCurrentTab(0).
			mTabHost.getTabWidget().getChildAt(0).setVisibility(View.GONE);
			
			// The listener is attached only after every tab is added, so adding the first tab does
			// not call onTabChanged.
			mTabHost.setOnTabChangedListener(this);
		}catch(Exception e){
			e.printStackTrace();
		}	
	}
	
	/*
	 * Mètode que retorna la View del Tab amb la seva Drawable.
	 */
	private View getTabIndicator(Context context, int tabLayout, int title, int drawable) {
		// Inflates the tab layout with no parent and sets only its image resource.
		View view = LayoutInflater.from(context).inflate(tabLayout, null);
		((ImageView)view.findViewById(R.id.tabLayout_image)).setImageResource(drawable);
		return view;
	}
	
	/*
	 * Creem el ViewPager de les pàgines i l'adapter.
	 */
	private void intialiseViewPager() {
	 try{
			// List order fixes the page indices. Each fragment is created in its own try and added
			// only on success, so one that fails to instantiate moves the later pages down one
			// index.
			List<Fragment> fragments = new Vector<Fragment>();
		 
		 try{
			 mapaFragment =  (MapaFragment)Fragment.instantiate(this, MapaFragment.class.getName());
			 fragments.add(mapaFragment);
		 }catch(Exception e){
			 e.printStackTrace();
		 }
		 try{
		   mCercaDeMiFragment = (CercaDeMiFragment)Fragment.instantiate(this, CercaDeMiFragment.class.getName());
		   fragments.add(mCercaDeMiFragment);
		 }catch(Exception e){
			 e.printStackTrace();
		 }
		 try{
		   mRutasFragment = (RutasFragment)Fragment.instantiate(this, RutasFragment.class.getName());
		   fragments.add(mRutasFragment);
		 }catch(Exception e){
			 e.printStackTrace();
		 }
		 try{
		   mReportarFragment = (ReportarIncidenciaFragment)Fragment.instantiate(this, ReportarIncidenciaFragment.class.getName());
		   fragments.add(mReportarFragment);
		 }catch(Exception e){
			 e.printStackTrace();
		 }
		   
		 mPagerAdapter  = new PagerAdapter(getSupportFragmentManager(), fragments);
		 mViewPager = (ViewPagerNoEvents) super.findViewById(R.id.viewpager);
		 mViewPager.setAdapter(mPagerAdapter);
		 // The activity receives page changes so it can rewrite the header in onPageSelected.
		 mViewPager.setOnPageChangeListener(this);
	 }catch(Exception e){
		 e.printStackTrace();
	 }
	}
	
	@Override
	public void onTabChanged(String tabId) {
		try{
			autocompleteSearch.setVisibility(View.GONE);
			iconBtnSearch.setVisibility(View.GONE);
			mapaFragment.toggleSearch(false);
		}catch(Exception e){
			e.printStackTrace();
		}
		try{
			int pos = this.mTabHost.getCurrentTab();
			mViewPager.setCurrentItem(pos);
		}catch(Exception e){
			e.printStackTrace();
		}
	}
	/**
	 * Index of the last selected page, updated in onPageSelected.
	 */
	private int currentPagePossition = 0;

	
	@Override
	public void onPageSelected(int position) {
		try{
			currentPagePossition = position;
			autocompleteSearch.setVisibility(View.GONE);
			iconBtnSearch.setVisibility(View.GONE);
			mapaFragment.toggleSearch(false);
		}catch(Exception e){
			e.printStackTrace();
		}
		try{
			Log.v(TAG, "POSICIO onPageSelected = " + position);
			mViewPager.setCurrentItem(position);
			
			final DrawerLayout mDrawerLayout = (DrawerLayout)findViewById(R.id.drawer_layout_mapa);
			LinearLayout    headerLinearLayout  = (LinearLayout)findViewById(R.id.mapMenu_header);
			TextView headerTitle  = (TextView)findViewById(R.id.mapMenu_header_title);
			ImageView headerIcon  = (ImageView)findViewById(R.id.mapMenu_header_iconTitle);
            ImageView btnBackHome = (ImageView)findViewById(R.id.mapMenu_header_back);
            
            int textColor = getResources().getColor(R.color.White);
            int backgroundColor = getResources().getColor(R.color.Orange);
 			
			// The category picture is hidden on every page change; only page 1 shows it again.
			hideCatPicto();
			
 			if(position==0){ //Mapa
 				headerTitle.setText(R.string.mapa);
 	            headerIcon.setImageResource(R.drawable.mapa_header); 	           
 	            
 	            btnMeteo.setVisibility(View.VISIBLE);
 	            btnSearch.setVisibility(View.VISIBLE);
 	            
 	            findViewById(R.id.mapMenu_header_config).setVisibility(View.VISIBLE);
 	           
 	            mDrawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_UNLOCKED);
             }
              else { 
            	 // Leaving the map clears the near-me route drawn on it.
            	 mapaFragment.cleanCDMRoute();
            	 
            	 if(position==1){
					headerTitle.setText(R.string.cerca_de_mi);
					headerIcon.setImageResource(R.drawable.ic_cercademi);

					// Passing null reuses the last category picture, so returning to page 1 shows
					// the previously chosen category.
					showCatPicto(null);

					findViewById(R.id.conf_restricions).setVisibility(
							View.GONE);
				} else if (position == 2) {
					headerTitle.setText(R.string.rutas);
					headerIcon.setImageResource(R.drawable.ic_rutas);

					findViewById(R.id.conf_restricions).setVisibility(
							View.VISIBLE);
				} else {
					headerTitle.setText(R.string.reportar_incidencia);
					headerIcon.setImageResource(R.drawable.report_header);

					findViewById(R.id.conf_restricions).setVisibility(
							View.GONE);
				}
            	  
            	  btnMeteo.setVisibility(View.GONE);
            	  btnSearch.setVisibility(View.GONE);
            	  
            	  findViewById(R.id.mapMenu_header_config).setVisibility(View.GONE);
            	  
            	  mDrawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
            	  
 	  //METRICS
 				try{
 					Bundle params = new Bundle();

 					params.putString(FirebaseAnalytics.Param.CONTENT_TYPE, "mapa");
 					params.putString(FirebaseAnalytics.Param.ITEM_ID, "botones");
 					// The analytics item name is the lower-cased header title; a title "Rutas"
 					// would give item "rutas" and screen "mapa:rutas".
 					params.putString(FirebaseAnalytics.Param.ITEM_NAME, ((String) headerTitle.getText()).toLowerCase());
 					fbAnalytics.logEvent(FirebaseAnalytics.Event.SELECT_CONTENT, params);

 					fbAnalytics.setCurrentScreen(this, "mapa:"+((String) headerTitle.getText()).toLowerCase(), null);
 				}catch(Exception e){
 					e.printStackTrace();
 				}
             }
			
		}catch(Exception e){
			e.printStackTrace();
		}
	}
	
    /**
     * Each resume resets the analytics screen name to "mapa", whichever page is showing.
     */
    protected void onResume() {
        super.onResume();
		try {
            fbAnalytics.setCurrentScreen(this, "mapa", null);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

	@Override
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) { }

	@Override
	public void onPageScrollStateChanged(int state) { }
	
	/*
	 * Classe que proporcionarà el Content de cada Tab, en el nostre cas el content estarà buit.
	 */
	class TabFactory implements TabHost.TabContentFactory {
		private final Context mContext;
		
		public TabFactory(Context context) {
			mContext = context;
		}
		public View createTabContent(String tag) {
			View v = new View(mContext);
			v.setMinimumWidth(0);
			v.setMinimumHeight(0);
			return v;
		}
	}
	
	/**
	 * Kept in a field so the delayed runnable in onListEmptyElements can cancel this toast.
	 */
	private Toast noElementsMessage;
	
	/****************************
	 ** INTERFACE MAPA
	 ****************************/
	
	@Override
	public void onCategoriesChanged(Set<Integer> flags) {
		try {
			mapaFragment.categoriesChanged(flags);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onMapViewChange(int viewType) {
		try{
		    mapaFragment.changeView(viewType);
		}catch(Exception e){
			e.printStackTrace();
		}
	}
	
	@Override
	public void onOpenMenuDrawer() {
		// Opening or closing the drawer drops search focus and hides the keyboard.
		clearFocus();
	}
	@Override
	public void onCloseMenuDrawer() {
	    clearFocus();	
	}
	

	
	/****************************
	 ** INTERFACE CERCA DE MI
	 ****************************/

	@Override
	public void OnCercaDeMiFind(String text, String categoryLabel) {
		try {
			fbAnalytics.setCurrentScreen(this, "mapa:cerca de mi:"+categoryLabel, null);
			mCercaDeMiFragment.onCercaDeMiFind(mapaFragment.getMyLocation(), text);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onListItemClicked(Poi poi, List<Poi> pois) {
		try {
			mViewPager.setCurrentItem(0);
			mTabHost.setCurrentTab(0);
			LatLng latLng = new LatLng(poi.getLatitude(), poi.getLongitude());
			mapaFragment.setCenterZoom(latLng,12);
			mapaFragment.removeMarkerCMD();
			mapaFragment.addMarkerCDM(poi, pois);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onListEmptyElements() {
		try {
			mCercaDeMiFragment.onCercaDeMiReset();
			mapaFragment.removeMarkerCMD();
			noElementsMessage= Toast.makeText(getApplicationContext(), getResources().getString(R.string.no_elementos),Toast.LENGTH_SHORT);
			noElementsMessage.show();
            final Handler handler = new Handler();
            handler.postDelayed(new Runnable() {
			  @Override
			  public void run() {
				noElementsMessage.cancel();            
			  }
			}, 3000);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	private View mBtnConfRestricions;
	/**
	 * Last category picture shown; showCatPicto(null) reuses it, and if it is still null the
	 * picture stays hidden.
	 */
	Drawable lastDrawable =null;

	@Override
	public void showCatPicto(Drawable drawable) {	
		try {
			if(drawable==null){
				drawable = lastDrawable;
			}
			
			if(drawable!=null){
				lastDrawable=drawable;
				ImageView imageView = (ImageView) findViewById(R.id.poicat_cercademi);
				imageView.setImageDrawable(drawable);
				imageView.setVisibility(View.VISIBLE);
			}else{
				hideCatPicto();
			}
		} catch (Exception e) {}
	}

	@Override
	public void hideCatPicto() {
		try {
			ImageView imageView = (ImageView) findViewById(R.id.poicat_cercademi);
			imageView.setVisibility(View.GONE);
			imageView.setImageDrawable(null);
		} catch (Exception e) {
		}
	}

	@Override
	public void onRuta(Route route, boolean fromCercaMi) {
		try {
			mViewPager.setCurrentItem(2);
			mTabHost.setCurrentTab(2);
			mRutasFragment.showRuta(route,fromCercaMi);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Moves to the map and draws the given route on it.
	 */
	@Override
	public void onViewRoute(Route route) {
		try {
			mViewPager.setCurrentItem(0);
			mTabHost.setCurrentTab(0);
			mapaFragment.createRuta(route);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onNewRoute() {
		try {
			mapaFragment.clearRoute();
			mViewPager.setCurrentItem(2);
			mTabHost.setCurrentTab(2);
			mRutasFragment.resetRuta();
			mViewPager.setCurrentItem(0);
			mTabHost.setCurrentTab(0);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onClickRouteList(Route route) {
		onRuta(route, true);
	}
	
	@Override
	public void onFinishReportarIncidencia() {
		try {
			mViewPager.setCurrentItem(0);
			mTabHost.setCurrentTab(0);
		} catch (Exception e) {
			e.printStackTrace();
		}	
	}
	
	
	/**
	 * Builds a PushDialog only when none exists or the current one is hidden; a null payload is
	 * ignored.
	 */
	private void tractarNotificacioPush(JsonPush jsonPush) {
		if(jsonPush==null) return;
		
		if(alarmaPushDialog==null || !alarmaPushDialog.isShowing()){
			alarmaPushDialog = new PushDialog(self, jsonPush);
		}
	}
	
	
	/**
	 * Shows the ad only when no ad dialog is showing and show() allows it under the view limit.
	 */
	private void showPublicitat(Publicitat publicitat) {
		if(dialogPublicitat==null || !dialogPublicitat.isShowing()){
			if(show(publicitat, null)){
				dialogPublicitat = new DialogPublicitat(MapaActivity.this, publicitat);
				dialogPublicitat.show();
			}
		}
	}
	
	/**
	 * Same as showPublicitat but for one entry of a proximity ad, selected by index and passed to
	 * the dialog.
	 */
	private void showPublicitatProximty(Publicitat publicitat, int index) {
		if(dialogPublicitat==null || !dialogPublicitat.isShowing()){
			if(show(publicitat, index)){
				dialogPublicitat = new DialogPublicitat(MapaActivity.this, publicitat, index);
				dialogPublicitat.show();
			}
		}
	}

	// An ad is shown while it has been shown fewer times than its limit.
	private boolean show(Publicitat publicitat,Integer index){
		try{
			String code = publicitat.getCodi();
			if(index!=null &&  publicitat instanceof PublicitatProximity){
				code  = ((PublicitatProximity)publicitat).getCodi(index);
			}
			
			List<PublicitatDrupalDD> listPublicitatDrupalDD = DrupalDB.getPublicitatByCode(MapaActivity.this, code);
			if(listPublicitatDrupalDD==null) return true;
			
			for(int i=0; i<listPublicitatDrupalDD.size(); i++){
				PublicitatDrupalDD publicitatDrupalDD = listPublicitatDrupalDD.get(i);
				if(publicitatDrupalDD.getCode().equals(code)){
					return  publicitatDrupalDD.getTimes() < publicitat.getTimes();
				}
			}
			return true;
		}catch(Exception e){
			e.printStackTrace();
		}
		return false;
	}

	
	
	/*******************************************
	 ** LOCALIZA
	 ********************************************/
	private BroadcastReceiver mMessageReceiverLocaliza = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
          try{
        	  if (getResultCode()==RESULT_OK && intent!=null && "com.belsator.abertis.aae.localiza.action".equals(intent.getAction())){	 
	        	   localizaDialog = new LocalizaDialog(self);
	        	   localizaDialog.show();
	        	    
        	  }
          }catch(Exception e){
        	  e.printStackTrace();
          }
        }
    };
    
    /*****************
    *GETTERS
    ****************/
    public MapasDrawerFragment getMapasDrawerFragment() {
        return mMapasDrawerFragment;
    }
}
