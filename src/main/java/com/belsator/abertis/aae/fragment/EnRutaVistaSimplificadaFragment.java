/*
 * Drives a simplified on-the-road screen: current speed with GPS-accuracy state, one travel-time
 * or municipality box, incidents handed to a nested slider fragment, a single exit box and a
 * single "other item" box that a radar can take over. The hosting EnRutaActivity pushes events
 * through the EnRutaListener callbacks. On view restore the fragment pulls the activity's current
 * items, times, municipality, radar and accuracy and replays them through those same callbacks.
 * sortida_ and altresItems_ hold the one item shown in each box, and action records the latest
 * event so printItem knows whether to speak. Callbacks need onAttach and initLayout to have run
 * first, because they read mEnRuta and the looked-up views.
 */
package com.belsator.abertis.aae.fragment;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.Gravity;
import android.view.InflateException;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.belsator.abertis.aae.Activity.EnRutaActivity;
import com.belsator.abertis.aae.Dialog.DetailsItemDialog;
import com.belsator.abertis.aae.Dialog.DialogPeatge;
import com.belsator.abertis.aae.Dialog.DialogTiempos;
import com.belsator.abertis.aae.Model.EnRutaItems.IncidenciaGeneral;
import com.belsator.abertis.aae.Model.EnRutaItems.Item;
import com.belsator.abertis.aae.Model.EnRutaItems.PanellInformacio;
import com.belsator.abertis.aae.Model.EnRutaItems.RadarEnRuta;
import com.belsator.abertis.aae.Model.EnRutaItems.Sortida;
import com.belsator.abertis.aae.Model.Subtravel;
import com.belsator.abertis.aae.R;
import com.belsator.abertis.aae.preferences.AppPreferences;
import com.belsator.abertis.aae.utils.AndroidUtils.LinearLayoutFactory;
import com.belsator.abertis.aae.utils.AndroidUtils.TextViewFactory;
import com.belsator.abertis.aae.utils.ListUtils;

import java.text.DecimalFormat;
import java.util.LinkedList;
import java.util.List;

public class EnRutaVistaSimplificadaFragment extends Fragment implements EnRutaActivity.EnRutaListener {

    private static final String TAG = "EnRutaActivity - EnRutaVistaSimplificadaFragment";
    /**
     * Hosting activity, set in onAttach. It is the source of the item lists, times, municipality,
     * radar, speed and flags read everywhere below.
     */
    private EnRutaActivity mEnRuta;
    /**
     * Kept between onCreateView calls so the previous instance can be detached from its old parent
     * before a new one is inflated.
     */
    private View view;
    /**
     * Travel-time box views: origin, destination, the number (minutes or km), and the unit suffix
     * after the number.
     */
    private TextView mTempsRecorregutOrigen;
    private TextView mTempsRecorregutDesti;
    private TextView mTempsRecorregutTempsMin;
    private TextView mTempsRecorregutTempsMinTemps;
    /**
     * Speed icon: onRadarDetect switches it between the radar and velocity drawables, and
     * onBadAccuracyGPS hides it.
     */
    private ImageView iconaVelocitat;
    private TextView textViewVelocitat;

    /**
     * Nested slider that receives only IncidenciaGeneral items. It is looked up by id in
     * initLayout and gets removals, show events and print checks for incidents.
     */
    private EnRutaVistaSimplificadaIncidenciesFragment mAdapter;

    private LinearLayout mBoxNoAbertis;
    private LinearLayout mBoxSortides;
    private LinearLayout mTempsRecorregutBox;
    private LinearLayout mIncidenciesBox;
    private LinearLayout mAltresItemsBox;
    /**
     * Shown by showEmptyTitle only when the time, incidents and other-item boxes are all gone.
     */
    private LinearLayout mMissatgeNoInfo;

    /**
     * Last list given to novaLlista. onRemoveItem removes from it and reprints from what remains,
     * and onViewStateRestored clears it.
     */
    private LinkedList<Item> listItems_;

    /**
     * The single Sortida currently placed in mBoxSortides; null means the slot is free, so
     * printItem takes the next visible Sortida.
     */
    private Item sortida_;
    /**
     * The single item counted for the other-item box (not Sortida, IncidenciaGeneral or
     * PanellInformacio). It stays set even while a radar occupies the box, so onRadarDetect(null)
     * can put it back.
     */
    private Item altresItems_;
    /**
     * Shown only while a municipality, rather than a subtravel, fills the time box.
     */
    private ImageView mTiemposIconMunicipìo;
    private DialogPeatge dialogPeatge;
    private DialogTiempos dialogTiempos;
    private FirebaseAnalytics bfAnalytics;

    /**
     * Last event received. printItem speaks a new item only under NOVA_LLISTA (either slot) or
     * REMOVE_ITEM (exit slot only), so HIDE_ITEM, ITEM_NO_ABERTIS and NOTHING keep it silent.
     */
    Action action;
    {
        action = Action.NOTHING;
    }

    /**
     * While true, speed updates are ignored and the speed text stays grey; onBadAccuracyGPS sets
     * it.
     */
    private boolean badAccuracy = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Obtained here because it needs a context; onResume uses it to report the screen name.
        bfAnalytics = FirebaseAnalytics.getInstance(getContext());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        // The cached view may still be attached to an earlier container. Removing it first keeps
        // it from having two parents.
        if (view != null) {
            ViewGroup parent = (ViewGroup) view.getParent();
            if (parent != null)
                parent.removeView(view);
        }
        try {
            // If inflation throws, the trace is printed and the previously kept view, possibly
            // null, is returned.
            view = inflater.inflate(R.layout.fragment_en_ruta_vista_simplificada, container, false);

        } catch (InflateException e) {
            e.printStackTrace();
        }
        return view;
    }

    @Override
    public void onStart() {
        Log.d(TAG, "onStart");
        super.onStart();
    }

    @Override
    public void onResume() {
        Log.d(TAG, "onResume");
        super.onResume();
        try {
            // Reports the screen name on each resume; any failure is only logged.
            bfAnalytics.setCurrentScreen(getActivity(), "avisos en ruta:vista simplificada", null);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onViewStateRestored(Bundle savedInstanceState) {
        Log.d(TAG, "onViewStateRestored");
        super.onViewStateRestored(savedInstanceState);

        initLayout();

        if (mEnRuta.getRadarEnRuta() != null) {
            onRadarDetect(mEnRuta.getRadarEnRuta());
            mEnRuta.comprovarVelocitatPerRadar();
        }

        // The fragment's own selections are reset so that novaLlista repaints both slots from
        // scratch, instead of treating the old items as already shown.
        action = Action.NOTHING;
        sortida_ = null;
        altresItems_ = null;
        listItems_ = null;

        try {
            // Accuracy is read from preferences, and above 200 counts as bad. A missing key yields
            // -1, which counts as good.
            badAccuracy = AppPreferences.getAppPreferences(getActivity())
                    .getInt("currentAccuracyGPS", -1) > 200;
            if (!badAccuracy) {
                // Only the good-accuracy path pushes the speed first; both paths then apply the
                // accuracy styling.
                posarVelocitat(mEnRuta.velocitat);
                onBadAccuracyGPS(badAccuracy);
            } else {
                onBadAccuracyGPS(badAccuracy);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Radar display is on but no radar is active, so a null call restores the velocity icon
        // and the other-item box.
        if (mEnRuta.isShowRadar && mEnRuta.getRadarEnRuta() == null) {
            onRadarDetect(mEnRuta.getRadarEnRuta());
        }

        LinkedList<Item> intentListItems_ = mEnRuta.listItems_;
        List<Subtravel> intentListTiempos_ = mEnRuta.listTiempos_;
        String intentMunicipio = mEnRuta.municipio;

        // Repaints only when items or times exist; a municipality on its own does not trigger
        // novaLlista here.
        if (ListUtils.isNotEmpty(intentListItems_) || ListUtils.isNotEmpty(intentListTiempos_)) {
            novaLlista(intentListItems_, intentListTiempos_, intentMunicipio);
        }

        // Items outside the network are replayed only while ESTIC_ABERTIS is false;
        // onItemForaAbertis checks the same flag again.
        if (!mEnRuta.ESTIC_ABERTIS && (mEnRuta.poisForaAbertis_ != null)) {
            onItemForaAbertis(mEnRuta.poisForaAbertis_);
        }

        // Runs last, so the status message and box layout reflect everything replayed above.
        if (mEnRuta.ESTIC_ABERTIS) {
            estemAbertis();
        } else {
            noEstemAbertis();
        }

    }

    /**
     * Most views come from the activity's hierarchy and two from this fragment's view. Any failure
     * is swallowed and leaves fields null, so later callbacks fall into their own catch blocks.
     */
    private void initLayout() {
        try {
            mBoxNoAbertis = (LinearLayout) getView().findViewById(R.id.box_no_estic_abertis_vs);
            textViewVelocitat = (TextView) getActivity().findViewById(R.id.info_velocitat_vs);
            iconaVelocitat = (ImageView) getActivity().findViewById(R.id.icona_velocimetre);

            mBoxSortides = (LinearLayout) getActivity().findViewById(R.id.box_sortides_vs);

            mTempsRecorregutBox = (LinearLayout) getActivity().findViewById(R.id.tiempos_box_wrapp);

            mTempsRecorregutOrigen = (TextView) getActivity().findViewById(R.id.tiempos_origen_vs);
            mTempsRecorregutDesti = (TextView) getActivity().findViewById(R.id.tiempos_desti_vs);
            mTempsRecorregutTempsMin = (TextView) getActivity().findViewById(R.id.tiempos_temps_min_vs);
            mTempsRecorregutTempsMinTemps = (TextView) getActivity().findViewById(R.id.tiempos_temps_min_text_vs);

            mTiemposIconMunicipìo = (ImageView) getActivity().findViewById(R.id.tiemposIconMunicipìo);
            mAltresItemsBox = (LinearLayout) getView().findViewById(R.id.altres_box_vs);
            // Located through the activity's fragment manager by the container id, not through
            // this fragment's child manager.
            mAdapter = (EnRutaVistaSimplificadaIncidenciesFragment) getActivity().getFragmentManager().findFragmentById(R.id.incidencies_fragment_vs);
            mIncidenciesBox = (LinearLayout) getActivity().findViewById(R.id.incidendies_box_wrapp);

            mMissatgeNoInfo = (LinearLayout) getActivity().findViewById(R.id.LinearLayout_missatge_inicial_enruta);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        try {
            // A host of another type makes the cast fail, and the exception is rethrown with a
            // message naming the activity.
            mEnRuta = (EnRutaActivity) activity;
        } catch (ClassCastException e) {
            throw new ClassCastException(activity.toString()
                    + " must implement OnFragmentInteractionListener");
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

    @Override
    public void noEstemAbertis() {
        try {
            sortida_ = null;
            altresItems_ = null;

            mBoxSortides.setVisibility(View.GONE);

            if ((mEnRuta.listTiempos_ != null && !mEnRuta.listTiempos_.isEmpty()) || (mEnRuta.municipio != null && !mEnRuta.municipio.isEmpty()) || mEnRuta.getRadarEnRuta() != null || (mEnRuta.poisForaAbertis_ != null && !mEnRuta.poisForaAbertis_.isEmpty())) {
                mTempsRecorregutBox.setVisibility(View.VISIBLE);
                mIncidenciesBox.setVisibility(View.VISIBLE);
                mAltresItemsBox.setVisibility(View.VISIBLE);
            } else {
                mTempsRecorregutBox.setVisibility(View.GONE);
                mIncidenciesBox.setVisibility(View.GONE);
                hideAltresItemsBox();
            }
            if (mTempsRecorregutBox.getVisibility() == View.GONE &&
                    mIncidenciesBox.getVisibility() == View.GONE &&
                    mAltresItemsBox.getVisibility() == View.GONE) {
                showEmptyTitle();
                posarBoxAltresRadarNormal();
            } else {
                showEmptyTitle();
                if (mTempsRecorregutBox.getVisibility() != View.GONE && mIncidenciesBox.getVisibility() != View.GONE) {
                    posarBoxAltresRadarNormal();
                } else {
                    posarBoxAltresRadar();
                }
            }

            // Status row: the outside message is shown and the icon is tinted with the app
            // background colour, the reverse of estemAbertis.
            mBoxNoAbertis.setVisibility(View.VISIBLE);

            ((TextView) getView().findViewById(R.id.msg_dintre_abertis)).setVisibility(View.GONE);
            ((TextView) getView().findViewById(R.id.msg_fora_abertis)).setVisibility(View.VISIBLE);
            ((ImageView) getView().findViewById(R.id.icon_estic_abertis)).setColorFilter(getResources().getColor(R.color.backgroundColorApp));

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Hides the other-item box only when nothing at all could fill it: not ESTIC_ABERTIS, no
     * radar, no outside items, no list items and no times. Separately, an empty box gets the "no
     * data" placeholder.
     */
    private void hideAltresItemsBox() {
        if (!mEnRuta.ESTIC_ABERTIS
                &&
                mEnRuta.getRadarEnRuta() == null
                &&
                (mEnRuta.poisForaAbertis_ == null || mEnRuta.poisForaAbertis_.isEmpty())
                &&
                (listItems_ == null || listItems_.isEmpty())
                &&
                (mEnRuta.listTiempos_ == null || mEnRuta.listTiempos_.isEmpty())
                ) {
            mAltresItemsBox.setVisibility(View.GONE);
        }
        if (mAltresItemsBox.getChildCount() == 0) {
            altresItemsEmpty();
        }
    }

    @Override
    public void novaLlista(LinkedList<Item> items,
                           List<Subtravel> subtravels, String municipio) {
        try {

            action = Action.NOVA_LLISTA;
            listItems_ = items;
            sortida_ = null;
            altresItems_ = null;

            mBoxSortides.removeAllViews();

            // While a radar is active, the other-item box keeps the radar view instead of being
            // cleared.
            if (mEnRuta.getRadarEnRuta() == null) {
                mAltresItemsBox.removeAllViews();
                posarBoxAltresRadarNormal();
            }
            mTempsRecorregutBox.setOnClickListener(null);

            mTempsRecorregutOrigen.setText("");
            mTempsRecorregutDesti.setText("");
            mTempsRecorregutTempsMin.setText("");
            mTempsRecorregutTempsMinTemps.setText("");

            // A non-null municipio counts even when it is an empty string.
            if (ListUtils.isNotEmpty(items) || ListUtils.isNotEmpty(subtravels) || municipio != null) {
                posarBoxAltresRadarNormal();
                mBoxSortides.setVisibility(View.VISIBLE);
                mTempsRecorregutBox.setVisibility(View.VISIBLE);
                mIncidenciesBox.setVisibility(View.VISIBLE);
                mAltresItemsBox.setVisibility(View.VISIBLE);
                showEmptyTitle();
            } else {
                mTempsRecorregutBox.setVisibility(View.GONE);
                if (mEnRuta.getRadarEnRuta() == null) {
                    hideAltresItemsBox();
                    showEmptyTitle();
                    posarBoxAltresRadarNormal();
                } else {
                    showEmptyTitle();
                    // No list data but a radar is active, so the box is sized around the radar.
                    posarBoxAltresRadar();// el canvi per no dades
                }
                mIncidenciesBox.setVisibility(View.GONE);
                mBoxNoAbertis.setVisibility(View.VISIBLE);
            }

            // Items are placed before the times; printItems also decides between the exit box and
            // the no-network box.
            printItems(items);
            printTemps(subtravels, municipio);

            // Only IncidenciaGeneral items reach the slider; a null list is passed on as null.
            LinkedList<Item> inc = items != null ? filter(items) : null;
            mAdapter.novaLlista(inc);
            Item item = mAdapter.getItemSelected();

            if (item != null && Action.NOVA_LLISTA.equals(action)) {
                mEnRuta.speakItem(item);
            }

        } catch (Exception e) {
            e.printStackTrace();

        }
    }

    @Override
    public void tiemposOrdenados() {
        printTemps(mEnRuta.listTiempos_, mEnRuta.municipio);
    }

    /**
     * The exit box and the no-network box are mutually exclusive, chosen only by whether an exit
     * occupies the slot.
     */
    private void posarIconaEstemAbertis() {
        if (sortida_ == null) {
            mBoxSortides.setVisibility(View.GONE);
            mBoxNoAbertis.setVisibility(View.VISIBLE);
        } else {
            mBoxNoAbertis.setVisibility(View.GONE);
            mBoxSortides.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Builds a new list of IncidenciaGeneral items in their original order, leaving the input list
     * untouched.
     */
    private LinkedList<Item> filter(LinkedList<Item> items) {
        LinkedList<Item> ret = new LinkedList<Item>();

        for (Item item : items) {
            if (item instanceof IncidenciaGeneral) {
                ret.add(item);
            }
        }
        return ret;
    }

    /**
     * A municipality takes precedence over subtravels, and only the first subtravel is shown. With
     * neither, the fields keep whatever they held, which novaLlista has already blanked.
     */
    private void printTemps(List<Subtravel> subtravels, String municipio) {
        if (municipio != null) {
            printMunicipio_(municipio);
        } else {
            if (ListUtils.isNotEmpty(subtravels) && subtravels.size() > 0) {
                Subtravel subtravel = subtravels.get(0);
                printTemps_(subtravel);
            }
        }
    }

    /**
     * Shows the first subtravel. The origin is hidden when null or empty, and time is preferred
     * over distance.
     */
    private void printTemps_(Subtravel subtravel) {
        mTiemposIconMunicipìo.setVisibility(View.GONE);

        String origin = subtravel.getOrigin();
        if (origin != null && !origin.isEmpty()) {
            mTempsRecorregutOrigen.setText(origin);
            mTempsRecorregutOrigen.setVisibility(View.VISIBLE);
        } else {
            mTempsRecorregutOrigen.setVisibility(View.GONE);
        }
        String destination = subtravel.getDestination();
        mTempsRecorregutDesti.setText(destination);

        Integer time = subtravel.getTime();
        Integer distance = subtravel.getDistance();
        if (time != null) {
            mTempsRecorregutTempsMin.setText(time.toString());
            mTempsRecorregutTempsMinTemps.setText(" min");

        } else if (distance != null) {
            // Distance is in metres, shown in km with at most one decimal using the default
            // locale's separator. For example, 1500 gives "1.5" and 2000 gives "2".
            float d = distance / 1000.f;
            String distanceS = new DecimalFormat("#.#").format(d);
            mTempsRecorregutTempsMin.setText(distanceS);
            mTempsRecorregutTempsMinTemps.setText(" Km");
        } else {
            mTempsRecorregutTempsMin.setText("");
            mTempsRecorregutTempsMinTemps.setText("");
        }

        // Hands the number view to the subtravel object.
        subtravel.setTextView(mTempsRecorregutTempsMin);
    }

    /**
     * Shows the municipality in the destination field with its icon, hides the origin and blanks
     * the number and unit.
     */
    private void printMunicipio_(String municipio) {
        mTiemposIconMunicipìo.setVisibility(View.VISIBLE);

        mTempsRecorregutOrigen.setVisibility(View.GONE);
        mTempsRecorregutDesti.setText(municipio);
        mTempsRecorregutTempsMin.setText("");
        mTempsRecorregutTempsMinTemps.setText("");
    }

    /**
     * Places only items that have a simplified layout. The first visible Sortida and the first
     * visible other item fill their slots, and the later ones are skipped because the slots are
     * taken.
     */
    private void printItems(LinkedList<Item> items) {
        try {
            if (ListUtils.isNotEmpty(items)) {
                for (Item item : items) {
                    if (item.getLinearLayoutVS() != null) {
                        printItem(item);
                    }
                }
            }
            posarIconaEstemAbertis();
            // Runs after placement so the placeholder appears only if no other item was found.
            setAltresLayout();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Resets the box to the placeholder when no other item was placed and no radar is being
     * displayed.
     */
    private void setAltresLayout() {
        if (altresItems_ == null && (mEnRuta.getRadarEnRuta() == null || !mEnRuta.isShowRadar)) {
            mAltresItemsBox.removeAllViews();
            altresItemsEmpty();
        }
    }

    /**
     * Appends a centered "no data" text without clearing the box, so callers that need exactly one
     * child clear it first.
     */
    private void altresItemsEmpty() {
        if (altresItems_ == null) {
            LinearLayout linearLayoutAltresItemEmpty = LinearLayoutFactory.create(getActivity(), LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
            linearLayoutAltresItemEmpty.setGravity(Gravity.CENTER);
            linearLayoutAltresItemEmpty.addView(TextViewFactory.create(getActivity(),
                    getString(R.string.msg_no_hay_datos), getResources().getDimension(R.dimen.lletra_normal_vs_sp)));
            mAltresItemsBox.addView(linearLayoutAltresItemEmpty);
        }
    }

    /**
     * Routes one item. A Sortida fills the exit slot, and a non-incident, non-panel item fills the
     * other slot but is attached to the box only when no radar is active. Incidents and panels are
     * only made clickable. Whatever the type, the item's layout opens DetailsItemDialog when
     * tapped.
     */
    private void printItem(final Item item) {
        Log.i(TAG, "printItem " + item.getTitle());
        LinearLayout linearLayoutVS = item.getLinearLayoutVS();
        if (item instanceof Sortida) {
            if (sortida_ == null) {
                if (linearLayoutVS != null && linearLayoutVS.getVisibility() != View.GONE) {
                    // An Android view can have only one parent, so the layout is detached from any
                    // previous box before addView.
                    removeParent(item);
                    mBoxSortides.addView(linearLayoutVS);
                    sortida_ = item;
                    if (Action.NOVA_LLISTA.equals(action) || Action.REMOVE_ITEM.equals(action)) {
                        mEnRuta.speakItem(item);
                    }
                }
            }
        } else if (!(item instanceof IncidenciaGeneral) && !(item instanceof PanellInformacio)) {
            if (altresItems_ == null) {
                if (linearLayoutVS != null && linearLayoutVS.getVisibility() != View.GONE) {
                    if (mEnRuta.getRadarEnRuta() == null) {
                        removeParent(item);
                        mAltresItemsBox.removeAllViews();
                        mAltresItemsBox.addView(linearLayoutVS);
                        mAltresItemsBox.recomputeViewAttributes(linearLayoutVS);
                    }
                    // Recorded even when the radar keeps the box, so the item can be restored once
                    // the radar goes away.
                    altresItems_ = item;
                    if (Action.NOVA_LLISTA.equals(action)) {
                        mEnRuta.speakItem(item);
                    }
                }
            }
        }
        linearLayoutVS.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                DetailsItemDialog dialog = new DetailsItemDialog(getActivity(), item);
                dialog.show();
            }
        });

    }

    private void removeParent(Item item) {
        if (item.getLinearLayoutVS() != null) {
            LinearLayout linearLayout = (LinearLayout) item.getLinearLayoutVS().getParent();
            if (linearLayout != null) {
                linearLayout.removeView(item.getLinearLayoutVS());
            }
        }
    }

    @Override
    public boolean isPrintItem(Item item) {
        if (item instanceof IncidenciaGeneral) {
            return mAdapter.isPrint(item);
        }
        return true;
    }

    @Override
    public void onRemoveItem(Item item) {
        action = Action.REMOVE_ITEM;
        if (item instanceof IncidenciaGeneral) {
            mAdapter.removeItem(item);
        } else {
            item.getLinearLayoutVS().setVisibility(View.GONE);
            listItems_.remove(item);

            boolean removed = false;

            if (sortida_ != null && sortida_.equals(item)) {
                removed = true;
            } else if (altresItems_ != null && altresItems_.equals(item)) {
                removed = true;
            }
            if (removed) {

                // The exit slot is checked first; if the item is not the exit, it must be the
                // other item.
                if (sortida_ != null && sortida_.equals(item)) {
                    sortida_ = null;
                } else {
                    altresItems_ = null;
                }

                printItems(listItems_);
            }
        }
    }

    @Override
    public void posarVelocitat(Integer velocitat) {
        if (!badAccuracy) {
            Integer velocitatMostrar = (velocitat == null
                    || velocitat < 0) ? 0 : velocitat;
            try {
                textViewVelocitat.setText(velocitatMostrar.toString());
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    @Override

    public void putVelocitatSobrepasada(Boolean sobrepasada) {
        if (!badAccuracy) {

            if (textViewVelocitat != null) {
                if (sobrepasada != null && sobrepasada) {
                    textViewVelocitat.setTextColor(getActivity().getResources().getColor(R.color.Red));
                } else {
                    textViewVelocitat.setTextColor(getResources().getColor(R.color.textColorApp));
                    TextView km = (TextView) getActivity().findViewById(R.id.info_velocitat_kmh);
                    km.setTextColor(getResources().getColor(R.color.textColorApp));
                }
            }
        } else {
            textViewVelocitat.setTextColor(getResources().getColor(R.color.Grey));
            TextView km = (TextView) getActivity().findViewById(R.id.info_velocitat_kmh);
            km.setTextColor(getResources().getColor(R.color.Grey));
        }
    }

    @Override
    public void estemAbertis() {
        try {
            ((TextView) getView().findViewById(R.id.msg_fora_abertis)).setVisibility(View.GONE);
            ((TextView) getView().findViewById(R.id.msg_dintre_abertis)).setVisibility(View.VISIBLE);
            ((ImageView) getView().findViewById(R.id.icon_estic_abertis)).setColorFilter(getResources().getColor(R.color.LimeGreen));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onItemHide(Item item) {
        // Only records the event, which keeps printItem from speaking items placed afterwards.
        action = Action.HIDE_ITEM;
    }

    @Override
    public void onItemShow(Item item) {
        // Only incidents are forwarded to the slider; other types need nothing here.
        if (item instanceof IncidenciaGeneral) {
            mAdapter.onItemShow(item);
        }
    }

    @Override
    public void onRadarDetect(RadarEnRuta radarEnRuta) {
        Log.i(TAG, "onRadarDetect " + (radarEnRuta == null ? "null" : radarEnRuta.getTitle()));
        try {
            if (radarEnRuta != null && mEnRuta.isShowRadar) {
                showEmptyTitle();

                iconaVelocitat.setImageDrawable(getResources().getDrawable(R.drawable.ic_radares));
                mAltresItemsBox.setVisibility(View.VISIBLE);
                mAltresItemsBox.removeAllViews();

                removeParent(radarEnRuta);
                mAltresItemsBox.addView(radarEnRuta.getLinearLayoutVS());

                posarBoxAltresRadar();

                mEnRuta.speakItem(radarEnRuta);
            } else {
                iconaVelocitat.setImageDrawable(getResources().getDrawable(R.drawable.ic_velocity_icon));
                mAltresItemsBox.removeAllViews();

                if (mEnRuta.ESTIC_ABERTIS
                        ||
                        (altresItems_ != null)
                        ) {
                    if (altresItems_ != null) {
                        removeParent(altresItems_);
                        mAltresItemsBox.addView(altresItems_.getLinearLayoutVS());
                    } else {
                        altresItemsEmpty();
                    }

                } else {
                    hideAltresItemsBox();
                    showEmptyTitle();
                }
                // Only inside the network does the box go back to its normal full size here.
                if (mEnRuta.ESTIC_ABERTIS) {
                    posarBoxAltresRadarNormal();
                }
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onItemForaAbertis(List<Item> items) {
        if (!mEnRuta.ESTIC_ABERTIS) {
            try {
                Log.i(TAG, "onItemForaAbertis (size: " + items.size() + ")");
                action = Action.ITEM_NO_ABERTIS;
                Item old_lAltresItems = altresItems_;
                altresItems_ = null;

                if (items != null && ListUtils.isNotEmpty(items)) {
                    boolean pintat = false;

                    for (Item item : items) {

                        if (
                                (item instanceof IncidenciaGeneral)
                                        || (item instanceof Sortida)
                                        || !mEnRuta.isShowAreaServei
                                ) {
                            if (item.getLinearLayoutVS() != null) {
                                printItem(item);
                            }
                        } else {
                            if (mEnRuta.getRadarEnRuta() == null) {
                                if (!pintat) {
                                    // The view is redrawn only when the item differs from the one
                                    // shown before; the slot is recorded either way.
                                    if ((old_lAltresItems == null ||
                                            !old_lAltresItems.equals(item))) {
                                        mAltresItemsBox.removeAllViews();
                                        printItem(item);
                                    }
                                    altresItems_ = item;
                                    pintat = true;
                                }
                            }
                        }
                    }
                }
                // Nothing filled the slot and no municipality exists, so the box collapses to its
                // normal layout.
                if (mEnRuta.getRadarEnRuta() == null && altresItems_ == null
                        && (mEnRuta.municipio == null || mEnRuta.municipio.isEmpty())) {
                    hideAltresItemsBox();
                    showEmptyTitle();
                    mAltresItemsBox.removeAllViews();
                    posarBoxAltresRadarNormal();
                    if (old_lAltresItems != null) {
                        // The previous other item's VC layout is hidden.
                        old_lAltresItems.getLinearLayoutVC().setVisibility(View.GONE);
                    }
                } else {
                    mAltresItemsBox.setVisibility(View.VISIBLE);
                    showEmptyTitle();
                    posarBoxAltresRadar();// el cas de que hi hagi dades
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void avisPeatgeSortida(String sortida, Boolean peatge) {
    }

    @Override
    public void avisPeatge() {
    }

    /**
     * Reads the boxes' current visibility, so callers set the three boxes before calling it.
     */
    private void showEmptyTitle() {
        // Missatge sense informació quan cap caixa és visible
        if (mTempsRecorregutBox.getVisibility() == View.GONE
                &&
                mIncidenciesBox.getVisibility() == View.GONE
                &&
                mAltresItemsBox.getVisibility() == View.GONE) {
            mMissatgeNoInfo.setVisibility(View.VISIBLE);
        } else {
            mMissatgeNoInfo.setVisibility(View.GONE);
        }
    }

    @Override
    public void onBadAccuracyGPS(boolean badAccuracy) {

        try {
            this.badAccuracy = badAccuracy;
            if (this.badAccuracy) {
                iconaVelocitat.setVisibility(View.GONE);
                getActivity().findViewById(R.id.icon_bad_gps).setVisibility(View.VISIBLE);

                textViewVelocitat.setTextColor(getResources().getColor(R.color.Grey));

                TextView km = (TextView) getActivity().findViewById(R.id.info_velocitat_kmh);
                km.setTextColor(getResources().getColor(R.color.Grey));
            } else {
                getActivity().findViewById(R.id.icon_bad_gps).setVisibility(View.GONE);
                iconaVelocitat.setVisibility(View.VISIBLE);

                textViewVelocitat.setTextColor(getResources().getColor(R.color.textColorApp));

                TextView km = (TextView) getActivity().findViewById(R.id.info_velocitat_kmh);
                km.setTextColor(getResources().getColor(R.color.textColorApp));
                posarVelocitat(mEnRuta.getVelocitat());
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void showRecorridos(boolean isChecked) {

    }

    /**
     * Gives the other-item box full size with the standard top margin. It asks the activity to
     * re-check speed against the radar, and adds the placeholder when the box has no child.
     */
    private void posarBoxAltresRadarNormal() {
        LinearLayoutFactory.changeWidthAndHeight(mAltresItemsBox, LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
        int topMargin = (int) getActivity().getResources().getDimension(R.dimen.dimen_entre_box_sp);
        LinearLayoutFactory.setMargin_(getActivity(), mAltresItemsBox, 0, topMargin, 0, 0);
        try {
            mEnRuta.comprovarVelocitatPerRadar();
        } catch (Exception ignore) {
        }
        try {
            if (mAltresItemsBox.getChildCount() > 0) {
                mAltresItemsBox.recomputeViewAttributes(mAltresItemsBox.getChildAt(0));
            } else {
                altresItemsEmpty();
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Normal sizing applies when both the time and incidents boxes are visible. Outside the
     * network, normal sizing also applies when both the other-item and time boxes are visible;
     * otherwise a fixed height from resources is used. Inside the network without both boxes
     * visible, the layout is left as it is.
     */
    private void posarBoxAltresRadar() {
        if (mTempsRecorregutBox.getVisibility() != View.GONE && mIncidenciesBox.getVisibility() != View.GONE) {
            posarBoxAltresRadarNormal();
        } else if (!mEnRuta.ESTIC_ABERTIS) {
            if (mAltresItemsBox.getVisibility() == View.VISIBLE && mTempsRecorregutBox.getVisibility() == View.VISIBLE) {
                posarBoxAltresRadarNormal();
            } else {
                float height = (int) getActivity().getResources().getDimension(R.dimen.BoxAltresRadarNoAbertis);
                LinearLayoutFactory.changeWidthAndHeight(mAltresItemsBox, LinearLayout.LayoutParams.MATCH_PARENT, height);
                int topMargin = (int) (getActivity().getResources().getDimension(R.dimen.dimen_entre_box_sp));
                LinearLayoutFactory.setMargin_(getActivity(), mAltresItemsBox, 0, topMargin, 0, 0);
                try {
                    if (mAltresItemsBox.getChildCount() > 0) {
                        mAltresItemsBox.recomputeViewAttributes(mAltresItemsBox.getChildAt(0));
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Operations an incident slider exposes; their names match the calls this fragment makes on
     * mAdapter.
     */
    public interface AdapterIncidenciesSlider {
        void novaLlista(LinkedList<Item> items);

        Item getItemSelected();

        void onItemHide(Item item);

        void onItemShow(Item item);

        void removeItem(Item item);

        void setUp();

        boolean isPrint(Item item);
    }

    /**
     * Events recorded in action; only NOVA_LLISTA and REMOVE_ITEM let printItem speak.
     */
    private enum Action {
        NOVA_LLISTA,
        REMOVE_ITEM,
        HIDE_ITEM,
        NOTHING,
        ITEM_NO_ABERTIS
    }
}
