/*
 * Hosts the screen header fragment: it shows a title and icon, and wires the back, menu, add, sync
 * and view-switch controls to whichever callback interfaces the host activity implements. onAttach
 * picks up those callbacks. setUp, which needs the inflated view, then shows or hides each control
 * depending on whether its callback exists. From onStart to onStop the fragment also listens for
 * four app broadcasts (accident, push notification, proximity ad, localiza alarm) and opens the
 * matching dialog. It keeps the last dialog of each kind in a field so that a new one is not
 * stacked over one that is still showing.
 */
package com.belsator.abertis.aae.layout;

import android.app.Activity;
import android.app.Fragment;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.FragmentManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.android.gms.maps.model.LatLng;
import com.belsator.abertis.aae.Dialog.AccidentDialog;
import com.belsator.abertis.aae.Dialog.DialogPublicitat;
import com.belsator.abertis.aae.Dialog.LocalizaDialog;
import com.belsator.abertis.aae.Dialog.PollDialog;
import com.belsator.abertis.aae.Dialog.PushDialog;
import com.belsator.abertis.aae.Model.Drupal.Poll;
import com.belsator.abertis.aae.Model.Drupal.Publicitat;
import com.belsator.abertis.aae.Model.Drupal.PublicitatProximity;
import com.belsator.abertis.aae.R;
import com.belsator.abertis.aae.preferences.AppPreferences;
import com.belsator.abertis.aae.push.model.JsonPush;
import com.belsator.abertis.aae.sqlite.DrupalDB;
import com.belsator.abertis.aae.sqlite.models.PublicitatDrupalDD;
import com.belsator.abertis.aae.utils.AndroidUtils.AndroidUtils;

import java.util.List;
import java.util.Set;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class HeaderLayout extends Fragment{

    public static String TAG = "HeaderLayout";
    private Logger LOG = LoggerFactory.getLogger(HeaderLayout.class);


    /**
     * Each callback is assigned only in onAttach, when the activity implements that interface, and
     * stays null otherwise; setUp treats null as "hide this control".
     */
    private OnBackPressedCallback mOnBackPressedCallBack;
    private OnMenuPressedCallback mOnMenuPressedCallBack;
    private OnSwitchViewChangeCallback mOnSwitchViewChangeCallBack;
    private OnAlarmaLocalizaCallback mOnAlarmaLocalizaCallBack;
    private OnSyncCallback mOnASyncCallBack;
    private OnAddCallback mOnAddCallBack;

    public HeaderLayout() {}

    public interface OnMenuPressedCallback {  void onMenuPressed(); }
    public interface OnBackPressedCallback {  void onBackPressed(); }
    public interface OnAddCallback {  void onAdd(); }
    public interface OnSyncCallback {  void onSync(); }
    public interface OnNavigationCallback {
        public LatLng getLatLngNavigation();
        public FragmentManager getFragmentManager();
    }
    public interface OnSwitchViewChangeCallback {  void onSwitchViewChange(boolean checked); }
    public interface OnAlarmaLocalizaCallback {  void onAlarmaLocalizaShow(); }


    /**
     * Prefers the activity's own OnBackPressedCallback and falls back to the activity's default
     * back handling when it has none.
     */
    private View.OnClickListener onClickBack = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            if(mOnBackPressedCallBack != null){
                mOnBackPressedCallBack.onBackPressed();
            }else{
                getActivity().onBackPressed();
            }
        }
    };

    /**
     * Does nothing when no menu callback exists, though setUp hides the menu icon in that case
     * anyway.
     */
    private View.OnClickListener onClickIconMenu = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            if(mOnMenuPressedCallBack != null){
                mOnMenuPressedCallBack.onMenuPressed();
            }
        }
    };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        // attachToRoot is false because the fragment framework adds the returned view to the
        // container itself.
        View layout = inflater.inflate(R.layout.layout_barra_superior, container, false);
        return layout;

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }

    @Override
    public void onStart() {
        super.onStart();
        try {
            // The shared "android.intent.enRuta" action also matches this filter, but the receiver
            // only acts on its own specific action, so an enRuta broadcast is ignored.
            IntentFilter intentFilter =  new IntentFilter("android.intent.enRuta");
            intentFilter.addAction("com.belsator.abertis.aae.sensor_event_service.action.accident");

            // Each registration sits in its own try, so a failure for one receiver does not stop
            // the others from being registered.
            registerAppReceiver(mMessageReceiverAccident, intentFilter);
        }catch (Exception e){
            e.printStackTrace();
        }
        try {
            IntentFilter intentFilter =  new IntentFilter("android.intent.enRuta");
            intentFilter.addAction("aae.action.notification_push");

            registerAppReceiver(mMessageReceiverPush, intentFilter);
        }catch (Exception e){
            e.printStackTrace();
        }
        try {
            IntentFilter intentFilter =  new IntentFilter("android.intent.enRuta");
            intentFilter.addAction("com.belsator.abertis.aae.detectar_publi.action.show.publi");

            registerAppReceiver(mMessageReceiverShowPublicitat, intentFilter);
        }catch (Exception e){
            e.printStackTrace();
        }
        try {
            IntentFilter intentFilter =  new IntentFilter("android.intent.enRuta");
            intentFilter.addAction("com.belsator.abertis.aae.localiza.action");

            registerAppReceiver(mMessageReceiverLocaliza, intentFilter);
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Delegates to AndroidUtils with the current activity, so it must only be called while the
     * fragment is attached.
     */
    private void registerAppReceiver(BroadcastReceiver receiver, IntentFilter intentFilter) {
        AndroidUtils.registerAppReceiver(getActivity(), receiver, intentFilter);
    }

    @Override
    public void onStop() {
        super.onStop();

        // Mirrors onStart: receivers live only while the fragment is started, and each unregister
        // is guarded separately so one failure does not leave the rest registered.
        try {
            getActivity().unregisterReceiver(mMessageReceiverAccident);
        }catch (Exception e){
            e.printStackTrace();
        }
        try {
            getActivity().unregisterReceiver(mMessageReceiverPush);
        }catch (Exception e){
            e.printStackTrace();
        }
        try {
            getActivity().unregisterReceiver(mMessageReceiverShowPublicitat);
        }catch (Exception e){
            e.printStackTrace();
        }
        try {
            getActivity().unregisterReceiver(mMessageReceiverLocaliza);
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Needs getView() to be non-null, so call it after onCreateView. By then onAttach has already
     * decided which callbacks exist, and that choice drives which header buttons appear.
     */
    public void setUp(String title, int iconResId){
        ((ImageView) getView().findViewById(R.id.barra_superior_icon)).setImageDrawable(getResources().getDrawable(iconResId));
        ((TextView) getView().findViewById(R.id.barra_superior_title)).setText(title);

        LinearLayout layout = (LinearLayout) getView().findViewById(R.id.title_activity);
        ((ImageView) getView().findViewById(R.id.btn_back_home)).setOnClickListener(onClickBack);
        // Both the back arrow and the whole title area trigger the same back action.
        layout.setOnClickListener(onClickBack);

        //General
        if(mOnMenuPressedCallBack != null){
            // The menu icon appears only when the activity implements OnMenuPressedCallback;
            // otherwise it is removed from the layout with GONE.
            ImageView iconMenu = ((ImageView) getView().findViewById(R.id.barra_superior_icon_menu));
            iconMenu.setVisibility(View.VISIBLE);
            iconMenu.setOnClickListener(onClickIconMenu);
        }else{
            ((ImageView) getView().findViewById(R.id.barra_superior_icon_menu)).setVisibility(View.GONE);
        }

        //Netejem el switcher vista
        if(mOnSwitchViewChangeCallBack != null){
            // The checkbox acts as a view switcher and is shown only when the activity implements
            // OnSwitchViewChangeCallback.
            final CheckBox aSwitch = (CheckBox) getView().findViewById(R.id.barra_superior_switch_view);
            aSwitch.setVisibility(View.VISIBLE);
            aSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                    try {
                        // The switch is disabled for 500 ms after every change, which throttles
                        // repeated toggles while the activity reacts to onSwitchViewChange.
                        aSwitch.setEnabled(false);
                        mOnSwitchViewChangeCallBack.onSwitchViewChange(b);
                        // The Handler binds to the current thread's looper, which is the UI thread
                        // here, so re-enabling runs on the same thread that disabled the switch.
                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                try {
                                    aSwitch.setEnabled(true);
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                        }, 500);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
        }else{
            // Without a callback the switch is hidden but keeps no listener from this call.
            CheckBox aSwitch = (CheckBox) getView().findViewById(R.id.barra_superior_switch_view);
            aSwitch.setVisibility(View.GONE);
        }

        //Add
        if(mOnAddCallBack != null){
            // The add icon appears and gets a listener only when an OnAddCallback exists.
            ImageView iconMenu = ((ImageView) getView().findViewById(R.id.barra_superior_icon_add));
            iconMenu.setVisibility(View.VISIBLE);
            iconMenu.setOnClickListener(onClickAddMenu);
        }else{
            ((ImageView) getView().findViewById(R.id.barra_superior_icon_add)).setVisibility(View.GONE);
        }

        //Sync
        if(mOnASyncCallBack != null){
            // The sync icon follows the same rule as the add icon, keyed on OnSyncCallback.
            ImageView iconMenu = ((ImageView) getView().findViewById(R.id.barra_superior_icon_update));
            iconMenu.setVisibility(View.VISIBLE);
            iconMenu.setOnClickListener(onClickSyncMenu);
        }else{
            ((ImageView) getView().findViewById(R.id.barra_superior_icon_update)).setVisibility(View.GONE);
        }

    }

    /**
     * This listener is attached only in branches that have already checked that mOnAddCallBack is
     * non-null.
     */
    private View.OnClickListener onClickAddMenu = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            mOnAddCallBack.onAdd();
        }
    };
    private View.OnClickListener onClickSyncMenu = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            mOnASyncCallBack.onSync();
        }
    };

    /**
     * Returns this so calls can be chained, e.g. showAdd(true).showSync(false). showAdd(true) only
     * has an effect when an add callback exists. showAdd(false) hides the icon and removes its
     * listener.
     */
    public HeaderLayout showAdd(boolean show){
        if(show){
            if(mOnAddCallBack != null){
                ImageView iconMenu = ((ImageView) getView().findViewById(R.id.barra_superior_icon_add));
                iconMenu.setVisibility(View.VISIBLE);
                iconMenu.setOnClickListener(onClickAddMenu);
            }
        }else{
            ImageView iconMenu = ((ImageView) getView().findViewById(R.id.barra_superior_icon_add));
            iconMenu.setVisibility(View.GONE);
            iconMenu.setOnClickListener(null);
        }
        return  this;
    }
    /**
     * Same contract as showAdd, applied to the sync icon and OnSyncCallback.
     */
    public HeaderLayout showSync(boolean show){
        if(show){
            if(mOnASyncCallBack != null){
                ImageView iconMenu = ((ImageView) getView().findViewById(R.id.barra_superior_icon_update));
                iconMenu.setVisibility(View.VISIBLE);
                iconMenu.setOnClickListener(onClickSyncMenu);
            }
        }else{
            ImageView iconMenu = ((ImageView) getView().findViewById(R.id.barra_superior_icon_update));
            iconMenu.setVisibility(View.GONE);
            iconMenu.setOnClickListener(null);
        }
        return  this;
    }

    /**
     * Runs before onCreateView. It tests the activity against each callback interface
     * independently, so one activity can supply any combination of them.
     */
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);

        if(activity instanceof OnBackPressedCallback){
            mOnBackPressedCallBack = ((OnBackPressedCallback)activity);
        }
        if(activity instanceof OnMenuPressedCallback){
            mOnMenuPressedCallBack = ((OnMenuPressedCallback)activity);
        }
        if(activity instanceof OnSwitchViewChangeCallback){
            mOnSwitchViewChangeCallBack = ((OnSwitchViewChangeCallback)activity);
        }
        if(activity instanceof OnAlarmaLocalizaCallback){
            mOnAlarmaLocalizaCallBack = ((OnAlarmaLocalizaCallback)activity);
        }
        if(activity instanceof OnSyncCallback){
            mOnASyncCallBack = ((OnSyncCallback)activity);
        }
        if(activity instanceof OnAddCallback){
            mOnAddCallBack = ((OnAddCallback)activity);
        }
    }

    /**
     * These fields hold the latest dialog of each kind. The receivers read isShowing() on them to
     * avoid opening a second dialog over a visible one.
     */
    PollDialog pollDialog;
    private AccidentDialog accidentDialog;
    private PushDialog AlertapushDialog;
    private DialogPublicitat dialogPublicitat;

    /**
     * Opens an AccidentDialog on the accident action, unless one is already showing.
     */
    private BroadcastReceiver mMessageReceiverAccident = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            try {
                // Proceeds only when the broadcast's result code is RESULT_OK, so a receiver
                // earlier in an ordered broadcast can suppress the dialog by changing the code.
                if (getResultCode() == Activity.RESULT_OK) {
                    if (intent != null && "com.belsator.abertis.aae.sensor_event_service.action.accident".equals(intent.getAction())) {

                        if (accidentDialog != null && accidentDialog.isShowing()) {
                            return;
                        }else {
                            accidentDialog = new AccidentDialog(getActivity());
                            accidentDialog.show();
                        }

                    }
                }
            }catch (Exception e){
                e.printStackTrace();
            }
        }
    };
    /**
     * Handles push notifications. It ignores a new push while a push, ad or poll dialog is
     * visible, then dispatches on the push type code.
     */
    private BroadcastReceiver mMessageReceiverPush = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            try {
                if (getResultCode() == Activity.RESULT_OK) {
                    if (intent != null && "aae.action.notification_push".equals(intent.getAction())) {

                        if ((AlertapushDialog != null && AlertapushDialog.isShowing()) ||
                                (dialogPublicitat != null && dialogPublicitat.isShowing()) ||
                                (pollDialog != null && pollDialog.isShowing() )
                                ) {
                            return;
                        }


                        // "P" opens an ad dialog, "A" builds a PushDialog kept in
                        // AlertapushDialog, and "E" offers a poll. Any other code is only logged.
                        JsonPush jsonPush = (JsonPush)intent.getSerializableExtra("aae.extra.notification_push");
                        if("P".equals(jsonPush.getCustom().getTypePush())){
                            showPublicitatPush(jsonPush.getCustom().getPublicitat());
                        }else if("A".equals(jsonPush.getCustom().getTypePush())) {
                            AlertapushDialog = new PushDialog(getActivity(), jsonPush);
                        }else if("E".equals(jsonPush.getCustom().getTypePush())) {
                            showEnquesta(jsonPush.getCustom().getPoll());
                        }else {
                            LOG.error("json sense typePush " + jsonPush);
                        }
                    }
                }
            }catch (Exception e){
                e.printStackTrace();
            }
        }
    };

    /**
     * Handles proximity-ad broadcasts, skipped while a push or ad dialog is visible. Unlike the
     * push receiver, a visible poll does not block it.
     */
    private BroadcastReceiver mMessageReceiverShowPublicitat = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            try {
                if (getResultCode() == Activity.RESULT_OK) {
                    if (intent != null && "com.belsator.abertis.aae.detectar_publi.action.show.publi".equals(intent.getAction())) {

                        if ((AlertapushDialog != null && AlertapushDialog.isShowing()) ||
                                (dialogPublicitat != null && dialogPublicitat.isShowing())) {
                            return;
                        }

                        PublicitatProximity publicitatProximity = (PublicitatProximity)intent.getSerializableExtra("com.belsator.abertis.aae.detectar_publi.extra.show.publi");
                        // -1 is the default when the index extra is absent. It selects the
                        // single-ad path instead of the indexed proximity path.
                        int index = intent.getIntExtra("com.belsator.abertis.aae.detectar_publi.extra.show.publi_index", -1);

                        if(index != -1){
                            showPublicitatProximty(publicitatProximity, index);
                        }else{
                            showPublicitat(publicitatProximity);
                        }

                    }
                }
            }catch (Exception e){
                e.printStackTrace();
            }
        }
    };
    /**
     * Shows the ad entry at index, but only if no ad dialog is visible and show() allows it for
     * that entry's code.
     */
    private void showPublicitatProximty(Publicitat publicitatProximity, int index) {
        if (dialogPublicitat == null || !dialogPublicitat.isShowing()){
            if(show(publicitatProximity, index)){
                dialogPublicitat = new DialogPublicitat(getActivity(), publicitatProximity, index);
                dialogPublicitat.show();
            }
        }
    }
    private void showPublicitat(Publicitat publicitatProximity) {
        if (dialogPublicitat == null || !dialogPublicitat.isShowing()){
            if(show(publicitatProximity,null)){
                dialogPublicitat = new DialogPublicitat(getActivity(), publicitatProximity);
                dialogPublicitat.show();
            }
        }
    }
    /**
     * Decides whether an ad is still under its display limit. It looks up the stored rows for the
     * ad's code and compares the stored times with the ad's own getTimes(). Example: stored 2 and
     * limit 3 gives 2 < 3, so the ad is shown; stored 3 with limit 3 hides it.
     */
    private boolean show(Publicitat publicitat, Integer position) {
        String lCode_ = publicitat.getCodi();
        // For a proximity ad with a position, the code of that indexed entry is used instead of
        // the ad's general code.
        if(position != null && publicitat instanceof PublicitatProximity) {
            lCode_ = ((PublicitatProximity)publicitat).getCodi(position);
        }
        List<PublicitatDrupalDD> llistaDbPupli = DrupalDB.getPublicitatByCode(getActivity(), lCode_);
        // With no stored rows, the ad counts as never shown and is displayed.
        if(llistaDbPupli == null){
            return true;
        }
        for(int i = 0 ; i< llistaDbPupli.size() ; i++){
            PublicitatDrupalDD publicitatDrupalDD = llistaDbPupli.get(i);
            if(publicitatDrupalDD.getCode().equals(lCode_)){
                boolean showPublicitat = publicitatDrupalDD.getTimes() < publicitat.getTimes();
                return showPublicitat;
            }
        }
        // Also returns true when the list has no row with a matching code.
        return true;
    }
    /**
     * Ads that arrive by push skip the show() limit check. They are only blocked by an ad dialog
     * that is already visible.
     */
    private void showPublicitatPush(Publicitat publicitat) {
        if (dialogPublicitat == null || !dialogPublicitat.isShowing()){
            dialogPublicitat = new DialogPublicitat(getActivity(), publicitat);
            dialogPublicitat.show();
        }
    }
    /**
     * Offers the poll only if its id, as a string, is not in the preference set
     * "llistat_enquestes_mostrada". A missing set means no poll is recorded as shown.
     */
    private void showEnquesta(Poll poll) {

        SharedPreferences prefs = AppPreferences.getAppPreferences(getActivity());
        //Obtenim la llista
        Set<String> lPollMostrats = prefs.getStringSet("llistat_enquestes_mostrada", null);
        if(lPollMostrats == null || !lPollMostrats.contains(poll.getId().toString())){
            pollDialog = new PollDialog(getActivity(), poll);
            pollDialog.show();
        }
    }

    /**
     * Syncs the switch to an externally chosen state, and hides the switch when there is no switch
     * callback. Like setUp, it needs the view to exist.
     */
    public void setVistaSwitch(boolean vista) {
        if(mOnSwitchViewChangeCallBack != null){
            final CheckBox aSwitch = (CheckBox) getView().findViewById(R.id.barra_superior_switch_view);
            aSwitch.setVisibility(View.VISIBLE);
            // setChecked notifies the change listener, which calls onSwitchViewChange and disables
            // the switch for 500 ms. The equality check keeps an unchanged state from doing that.
            if(aSwitch.isChecked() != vista){
                aSwitch.setChecked(vista);
            }
        }else{
            CheckBox aSwitch = (CheckBox) getView().findViewById(R.id.barra_superior_switch_view);
            aSwitch.setVisibility(View.GONE);
        }
    }

    LocalizaDialog localizaDialog;
    private BroadcastReceiver mMessageReceiverLocaliza = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            try {
                if (getResultCode() == Activity.RESULT_OK) {
                    if (intent != null && "com.belsator.abertis.aae.localiza.action".equals(intent.getAction())) {
                        // If the activity implements OnAlarmaLocalizaCallback, it handles the
                        // alarm; otherwise the fragment opens its own LocalizaDialog.
                        if(mOnAlarmaLocalizaCallBack == null) {
                            localizaDialog = new LocalizaDialog(getActivity());
                            localizaDialog.show();
                        }else {
                            mOnAlarmaLocalizaCallBack.onAlarmaLocalizaShow();
                        }
                    }
                }
            }catch (Exception e){
                e.printStackTrace();
            }
        }
    };
}
