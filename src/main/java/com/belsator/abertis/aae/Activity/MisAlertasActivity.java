/*
 * Hosts the alerts screen as two fragment tabs: an alert list and a create-alert form. Tabs are
 * switched by the header's add, sync and back callbacks and by callbacks from the two fragments.
 * Because the tab strip is hidden, mCurrentTabTag is the shared record of which tab should be
 * active, and each switch updates it, the tab host and the header buttons together. onSync and
 * onBackPressed read that tag to decide whether to refresh the list or to leave the create tab. An
 * intent with action ACTION_CREATE_ALERTA and an "alerta" extra opens straight on the create tab.
 */
package com.belsator.abertis.aae.Activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTabHost;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TabHost;
import android.widget.TextView;

import com.belsator.abertis.aae.Model.AlertaRecorregut;
import com.belsator.abertis.aae.R;
import com.belsator.abertis.aae.fragment.MisAlertasCrearTabFragment;
import com.belsator.abertis.aae.fragment.MisAlertasListTabFragment;
import com.belsator.abertis.aae.layout.HeaderLayout;
import com.belsator.abertis.aae.preferences.AppPreferences;
import com.belsator.abertis.aae.utils.AndroidUtils.LinearLayoutFactory;
import com.belsator.abertis.aae.utils.AndroidUtils.TextViewFactory;

public class MisAlertasActivity extends FragmentActivity implements
        MisAlertasListTabFragment.CallBacksMisAlertas,
        MisAlertasCrearTabFragment.CallBacksCrearAlertas,
        HeaderLayout.OnBackPressedCallback,
        HeaderLayout.OnAddCallback,
        HeaderLayout.OnSyncCallback{

    public final static int SIZE_TEXT_TAB = 17;
    public final static int PADDING_TAB =  13;

    FragmentTabHost mTabHost;
    /**
     * The tags act as keys for the tab host, for createTabView's title choice and for the change
     * listener. The visible titles come from string resources instead.
     */
    private final static String TAB_MIS_ALERTAS = "Mis alertas";
    private final static String TAB_CREAR = "Crear";
    private LinearLayout mTabCrear;
    private LinearLayout mTabMisAlertas;
    MisAlertasActivity self = this;
    private String mCurrentTabTag;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_mis_alertas);

        setUpHeader();
        mTabHost = (FragmentTabHost)findViewById(android.R.id.tabhost);
        mTabHost.setup(this, getSupportFragmentManager(), R.id.realtabcontent);
        // With the tab strip hidden, the tab only changes through the setCurrentTabByTag calls
        // below. The indicator views still exist and are used only to carry background colors.
        findViewById(android.R.id.tabs).setVisibility(View.GONE);

        mTabHost.setBackgroundColor(getResources().getColor(R.color.transparent));

            mTabCrear = createTabView(TAB_CREAR);
            TabHost.TabSpec tabCrear = mTabHost.newTabSpec(TAB_CREAR).setIndicator(mTabCrear);

            mTabMisAlertas  = createTabView(TAB_MIS_ALERTAS);
            TabHost.TabSpec tabMisAlertasListTab = mTabHost.newTabSpec(TAB_MIS_ALERTAS).setIndicator(mTabMisAlertas);

        // The list tab is added first, so the tab host starts on it, which matches mCurrentTabTag.
        mCurrentTabTag = TAB_MIS_ALERTAS;
            mTabHost.addTab(tabMisAlertasListTab, MisAlertasListTabFragment.class, null);
            mTabHost.addTab(tabCrear, MisAlertasCrearTabFragment.class, null);


        mTabMisAlertas.setBackgroundColor(getResources().getColor(R.color.White));
        mTabCrear.setBackgroundColor(getResources().getColor(R.color.backgroundColorApp));

        // The selected tab's indicator gets backgroundColorApp and the other one White. A tag that
        // matches neither constant leaves both colors unchanged.
        mTabHost.setOnTabChangedListener(new TabHost.OnTabChangeListener() {

            @Override
            public void onTabChanged(String s) {
                if (TAB_CREAR.equals(s)) {
                    mTabMisAlertas.setBackgroundColor(getResources().getColor(R.color.White));
                    mTabCrear.setBackgroundColor(getResources().getColor(R.color.backgroundColorApp));
                }
                else if(TAB_MIS_ALERTAS.equals(s))
                {
                    mTabCrear.setBackgroundColor(getResources().getColor(R.color.White));
                    mTabMisAlertas.setBackgroundColor(getResources().getColor(R.color.backgroundColorApp));
                }
            }
        });
        Intent intent = getIntent();
        String action = intent.getAction();
        // getSerializableExtra gives null when the intent has no "alerta" extra. The jump to the
        // create tab needs both the action string and a non-null extra; otherwise the list tab
        // stays open.
        AlertaRecorregut alertaToEdit = (AlertaRecorregut) intent.getSerializableExtra("alerta");
        if("ACTION_CREATE_ALERTA".equals(action) && alertaToEdit != null)
        {
            onCreateAlert(alertaToEdit);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        dialogLogin();
    }

    private void dialogLogin() {
    }

    /**
     * Builds a centered indicator that fills its share of the row (weight 1) and holds one title
     * chosen by tag. A tag that matches neither constant gives an empty title.
     */
    private LinearLayout createTabView(String params)
    {

        LinearLayout vista = LinearLayoutFactory.create(mTabHost.getContext(), ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, 1.0f);
        vista.setBackgroundColor(getResources().getColor(R.color.White));
        vista.setGravity(Gravity.CENTER);

        LinearLayoutFactory.setPadding(vista, 0, PADDING_TAB, 0, PADDING_TAB);
        String title = "";
        if(TAB_CREAR.equals(params))
        {
            title = getResources().getString(R.string.nueva);
        }
        else if(TAB_MIS_ALERTAS.equals(params))
        {
            title = getResources().getString(R.string.mis_alertas);
        }
        TextView tvTitle  = TextViewFactory.create(this, title , SIZE_TEXT_TAB);

        vista.addView(tvTitle);
        return vista;
    }

    private void setUpHeader()
    {
        // The header is found through the framework fragment manager, not the support manager that
        // holds the tabs, under the id id_header.
        final HeaderLayout header = (HeaderLayout) getFragmentManager().findFragmentById(R.id.id_header);
        header.setUp(getResources().getString(R.string.mis_alertas), R.drawable.alertas_header);
    }
    /**
     * The add and sync header buttons act on the list, so they are hidden on the create tab;
     * changeTabMisAlertas shows them again. showAdd returns the header, which lets the calls
     * chain.
     */
    @Override
    public void changeTabCrear() {
        mCurrentTabTag = TAB_CREAR;
        mTabHost.setCurrentTabByTag(TAB_CREAR);

        final HeaderLayout header = (HeaderLayout) getFragmentManager().findFragmentById(R.id.id_header);
        header.showAdd(false).showSync(false);
    }


    @Override
    public String getUser_2() {
        return AppPreferences.getUserId(self);
    }

    @Override
    public void openProgress() {
        // The progress view is looked up on every call and skipped when the layout lacks it, so
        // the fragments can call openProgress and closeProgress at any time.
        LinearLayout liProgress = (LinearLayout) findViewById(R.id.linlaHeaderProgress);
        if(liProgress == null)return;
        liProgress.setVisibility(View.VISIBLE);
    }

    @Override
    public void closeProgress() {
        LinearLayout liProgress = (LinearLayout) findViewById(R.id.linlaHeaderProgress);
        if(liProgress == null)return;
        liProgress.setVisibility(View.GONE);
    }

    /**
     * Performs the same switch as changeTabCrear: it sets the tag, selects the create tab and
     * hides add and sync.
     */
    @Override
    public void onCreateAlert(AlertaRecorregut a) {
        mCurrentTabTag = TAB_CREAR;
        mTabHost.setCurrentTabByTag(mCurrentTabTag);
        final HeaderLayout header = (HeaderLayout) getFragmentManager().findFragmentById(R.id.id_header);
        header.showAdd(false).showSync(false);
    }

    @Override
    public void changeTabMisAlertas() {
        mCurrentTabTag = TAB_MIS_ALERTAS;
        mTabHost.setCurrentTabByTag(mCurrentTabTag);

        final HeaderLayout header = (HeaderLayout) getFragmentManager().findFragmentById(R.id.id_header);
        header.showAdd(true).showSync(true);
    }

    @Override
    public void onAdd() {
        changeTabCrear();
    }

    /**
     * Refreshes only while the list tab is current. It takes the first fragment held by the
     * support manager and calls refresh only if that fragment is a MisAlertasListTabFragment. Any
     * exception from the lookup, such as one from an empty fragment list, is caught and printed.
     */
    @Override
    public void onSync() {
        try {
            if(mCurrentTabTag.equals(TAB_MIS_ALERTAS))
            {
                Fragment currentTab = getSupportFragmentManager().getFragments().get(0);
                if(currentTab instanceof MisAlertasListTabFragment)((MisAlertasListTabFragment)currentTab).refresh();

            }
        }catch (Exception ex)
        {
            ex.printStackTrace();
        }
    }

    /**
     * Back on the create tab returns to the list tab instead of closing the screen. On the list
     * tab it closes the screen as usual.
     */
    @Override
    public void onBackPressed() {
        if(mCurrentTabTag.equals(TAB_CREAR))
            changeTabMisAlertas();
        else
            super.onBackPressed();
    }
}
