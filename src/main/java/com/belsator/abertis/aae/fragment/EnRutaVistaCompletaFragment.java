/*
 * Shows the full-screen view of en-route alerts for the hosting EnRutaActivity and redraws it
 * whenever the activity reports a change through EnRutaActivity.EnRutaListener. The panels are
 * speed, GPS accuracy, radar, toll, travel times and incidents. onAttach stores the activity, and
 * onViewCreated looks up the panels and replays the activity's current state: lists, speed, radar
 * and off-network items. Each Item supplies its own LinearLayout, which is moved into a container.
 * Four ListItems record which service areas, panels, exits and truck parks have been checked, so
 * that only the first one of each kind is shown. The flags badAccuracy and hihaRadar_, together
 * with the activity's lists, decide whether the initial message is visible.
 */
package com.belsator.abertis.aae.fragment;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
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
import com.belsator.abertis.aae.Dialog.DialogTiempos;
import com.belsator.abertis.aae.Model.EnRutaItems.Accident;
import com.belsator.abertis.aae.Model.EnRutaItems.AreaServei;
import com.belsator.abertis.aae.Model.EnRutaItems.Incidencia;
import com.belsator.abertis.aae.Model.EnRutaItems.Item;
import com.belsator.abertis.aae.Model.EnRutaItems.ListItems;
import com.belsator.abertis.aae.Model.EnRutaItems.Obra;
import com.belsator.abertis.aae.Model.EnRutaItems.PanellInformacio;
import com.belsator.abertis.aae.Model.EnRutaItems.RadarEnRuta;
import com.belsator.abertis.aae.Model.EnRutaItems.Retencio;
import com.belsator.abertis.aae.Model.EnRutaItems.Sortida;
import com.belsator.abertis.aae.Model.EnRutaItems.TruckPark;
import com.belsator.abertis.aae.Model.Subtravel;
import com.belsator.abertis.aae.R;
import com.belsator.abertis.aae.layout.EventLayout;
import com.belsator.abertis.aae.layout.TiempoLayout;
import com.belsator.abertis.aae.preferences.AppPreferences;
import com.belsator.abertis.aae.utils.AndroidUtils.TransationUtils;
import com.belsator.abertis.aae.utils.ListUtils;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

public class EnRutaVistaCompletaFragment extends Fragment implements EnRutaActivity.EnRutaListener{
	
	public LinearLayout mLinearLayoutPeatge;
	public LinearLayout mLinearLayouTotesIncidencies;
	public LinearLayout mLinearLayoutMissatgeInicialEnRuta;
	public LinearLayout mLinearLayoutContextTiempoRecorrido;
	public LinearLayout mLinearLinearLayoutRadars;
	/**
	 * Off-network items that have been added to the incident container; onItemForaAbertis
	 * reconciles this list against each list it receives.
	 */
	private ListItems listItemsForaAbertis_;
	private TextView info_velocitat;
	private LinearLayout mTiemposBoxWrapp;

	/**
	 * The radar currently drawn. onRadarDetect compares against it so that the same radar is not
	 * redrawn or spoken twice. It is cleared in onStop, so after a restart the same radar is drawn
	 * and spoken again.
	 */
	private RadarEnRuta radar_;

	/**
	 * Per-category history used by isPrintItem, which appends each checked item and shows an item
	 * only while it is the first entry; removeItems replaces all four lists.
	 */
	private ListItems truckParkList_;
	private ListItems sortidaList_;
	private ListItems panellList_;
	private ListItems areaServeiList_;
	
	/**
	 * Set by infoTiempoRecorrido and read again by showRecorridos, so that the user's visibility
	 * toggle still needs data present before the panel is shown.
	 */
	private boolean hihaTiemposRecorridos;
	private EnRutaActivity mEnRuta;
	/**
	 * True while a radar is drawn; while it is set, setMissatgeInicialVisible and
	 * showMissatgeInicialEnRuta keep the initial message hidden.
	 */
	private boolean hihaRadar_;
	private DialogTiempos dialogTiempos;
	private View view;
	ImageView iconRadar;
	/**
	 * The last entry and exit toll names announced. Setting one resets the other, so alternating
	 * entry and exit tolls are announced again even if a name repeats.
	 */
	private  String ultimPeatgeEntrada_;
	private String ultimPeatgeSortida_;
	/**
	 * avisPeatge hides the toll panel after twice this value, that is 20000 ms.
	 */
	private static final int PEATGE_DELAY_MILIS = 10000;
	private static final int IC_PEATGE = R.drawable.ic_avis_info;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// Inflate the layout for this fragment
		if (view != null) {
			ViewGroup parent = (ViewGroup) view.getParent();
			if (parent != null)
				parent.removeView(view);
		}
		try {
			view = inflater.inflate(R.layout.fragment_en_ruta_vista_completa, container, false);
			try{
				// Analytics failures are caught separately so they cannot stop the inflated view
				// from being returned.
				FirebaseAnalytics mFirebaseAnalytics = FirebaseAnalytics.getInstance(getActivity());
				mFirebaseAnalytics.setCurrentScreen(getActivity(), "avisos en ruta:vista completa", null /* class override */);
			}catch (Exception e){
				e.printStackTrace();
			}

		} catch (InflateException e) {
			/*
			        View is already there, just return view as it is
			 */
			e.printStackTrace();
		}

		return view;
		
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		// Fresh category lists each time the view is created, so first-item state from an earlier
		// view cannot hide new items.
		truckParkList_ = new ListItems();
		sortidaList_ = new ListItems();
		panellList_ = new ListItems();
		areaServeiList_ = new ListItems();
		listItemsForaAbertis_ = new ListItems();
		
		// Must run before estemAbertis or noEstemAbertis, because noEstemAbertis uses the
		// initial-message layout and the incident container found here.
		initObjectsLayout();
		if(mEnRuta.ESTIC_ABERTIS){
			this.estemAbertis();
		}else{
			this.noEstemAbertis();
		}
		
		LinkedList<Item> listItems_ = mEnRuta.listItems_;
		List<Subtravel> listTiempos_ = mEnRuta.listTiempos_;
		String municipio = mEnRuta.municipio;
		
		if(ListUtils.isNotEmpty(listItems_) || ListUtils.isNotEmpty(listTiempos_)){
			novaLlista(listItems_, listTiempos_, municipio);
		}
		try{
			// Accuracy is read from preferences, where the default -1 counts as good. For example,
			// 250 gives bad accuracy and no speed is written; 150 gives good accuracy, so
			// onBadAccuracyGPS(false) writes getVelocitat() and the next line then writes
			// mEnRuta.velocitat.
			boolean hasBadAccuracy_ = AppPreferences.getAppPreferences(getActivity()).getInt("currentAccuracyGPS", -1) > 200;
			this.onBadAccuracyGPS(hasBadAccuracy_);
			if(!hasBadAccuracy_)	posarVelocitat(mEnRuta.velocitat);
		}catch(Exception e){
			e.printStackTrace();
		}
		// Replays the activity's current radar and lets it re-evaluate the speed against that
		// radar.
		if(mEnRuta.isShowRadar){
			this.onRadarDetect(mEnRuta.getRadarEnRuta());
			mEnRuta.comprovarVelocitatPerRadar();
		}
		// Off-network items are replayed only when off the network; onItemForaAbertis itself skips
		// them while a radar is shown.
		if(!mEnRuta.ESTIC_ABERTIS && mEnRuta.poisForaAbertis_!=null){
			onItemForaAbertis(mEnRuta.poisForaAbertis_);
		}
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// Stored here, before onViewCreated, which depends on it. A host that is not an
		// EnRutaActivity makes this cast throw ClassCastException.
		mEnRuta = (EnRutaActivity)activity;
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	@Override
	public void onStop() {
		super.onStop(); 
		radar_ = null;
	}
	
	@Override
	public void onDetach() {
		super.onDetach();
	}
	
	// ************************************************************************************
	// Métodos principales
	// ************************************************************************************
	
	/**
	 * Inicialitza tots els objectes del layout
	 */
	private void initObjectsLayout(){
		// Most panels are found in the activity's hierarchy, but iconRadar is looked up in
		// getView(), so this can only run once the fragment's view exists.
		info_velocitat = (TextView)getActivity().findViewById(R.id.info_velocitat);
		mTiemposBoxWrapp 	= (LinearLayout)mEnRuta.findViewById(R.id.enruta_tiempos_box_wrapp);
		
		mLinearLayoutPeatge = (LinearLayout)getActivity().findViewById(R.id.LinearLayout_nom_peatge);
		setTransition(mLinearLayoutPeatge);		
		
		mLinearLayoutContextTiempoRecorrido = (LinearLayout)getActivity().findViewById(R.id.LinearLayoutTiempos);
		setTransition(mLinearLayoutContextTiempoRecorrido);
		
		mLinearLayouTotesIncidencies = (LinearLayout)getActivity().findViewById(R.id.LinearLayoutTotesIncidencies);
		setTransition(mLinearLayouTotesIncidencies);
		
		mLinearLayoutMissatgeInicialEnRuta = (LinearLayout) getActivity().findViewById(R.id.LinearLayout_missatge_inicial_enruta);
		
		mLinearLinearLayoutRadars = (LinearLayout)getActivity().findViewById(R.id.LinearLayout_radars);
		
		iconRadar = (ImageView) getView().findViewById(R.id.icon_hiha_radar);
	}

	private void setTransition(LinearLayout linearLayout_) {
		// The two try blocks are separate, so a parent that is null or not a LinearLayout does not
		// stop the layout's own transition from being set.
		try{
			//Aplicamos la transición
			LinearLayout parent = (LinearLayout)linearLayout_.getParent();
			parent.setLayoutTransition(TransationUtils.getLayoutTransitionBasic(getActivity()));
		}catch(Exception e){
			e.printStackTrace();
		}
		try{
			//Aplicamos la transición
			linearLayout_.setLayoutTransition(TransationUtils.getLayoutTransitionBasic(getActivity()));
		}catch(Exception e){
			e.printStackTrace();
		}
	}
	
	/**
	 * Posa el layout segons que si estem fora d'Abertis o no
	 */
	@Override
	public void noEstemAbertis() {
		// Swaps the network indicator to "off", recomputes the initial message, then clears
		// incidents and travel times.
		ImageView estic_abertis_on = (ImageView)getView().findViewById(R.id.icon_estic_abertis_on);
		estic_abertis_on.setVisibility(View.GONE);
		ImageView estic_abertis_off = (ImageView)getView().findViewById(R.id.icon_estic_abertis_off);
		estic_abertis_off.setVisibility(View.VISIBLE);
		setMissatgeInicialVisible();
		removeAllEvents();
	}
	
	private void setMissatgeInicialVisible() {
		// Shows the message only when no radar is drawn and both activity lists are null or empty;
		// otherwise it hides it. The decision uses the activity's lists, not any list passed to
		// the caller.
		if(!hihaRadar_ && 
				((mEnRuta.listTiempos_ == null || mEnRuta.listTiempos_.isEmpty()) 
						&&(mEnRuta.listItems_ == null || mEnRuta.listItems_.isEmpty()))){
			showMissatgeInicialEnRuta();
		}else{
			mLinearLayoutMissatgeInicialEnRuta.setVisibility(View.GONE);
		}
	}

	/**
	 * Esborra les incidencies de la ruta pantalla
	 */
	public void removeAllEvents() {
		try {
			// Passing null to infoTiempoRecorrido empties the travel-time box and hides its panel.
			this.removeItems();
			this.infoTiempoRecorrido(null);
		} catch (Exception e) {
			e.printStackTrace();
		}	
	}
	
	/*
	 * Elimina las incidencias de la ruta
	 */
	private void removeItems() { 
		// The null check covers calls made before initObjectsLayout has found the container.
		if (mLinearLayouTotesIncidencies != null) {	
			this.truckParkList_ 	= new ListItems();
			this.sortidaList_ 		= new ListItems();
			this.panellList_ 		= new ListItems();
			this.areaServeiList_ 	= new ListItems();
			mLinearLayouTotesIncidencies.removeAllViews();
		}
	}
	
	
	// ************************************************************************************
	// Métodos del interface EnRutaListener
	// ************************************************************************************
	
	/**
	 * Avisa de que hay una nueva lista de alertas
	 * Se posan las incidencias y el tiempo recorrido
	 */
	@Override
	public void novaLlista(LinkedList<Item> pListItems_, List<Subtravel> pList, String municipio) {
		try {
			// The screen is cleared first, so the new list replaces everything rather than being
			// appended.
			removeAllEvents();
			infoTiempoRecorrido(pList);
			printItems(pListItems_);
			if(!pListItems_.isEmpty() || !pList.isEmpty()){
				// setMissatgeInicialVisible reads the activity's lists, not these parameters.
				setMissatgeInicialVisible();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Callback para cuando se ordenan los tiempos
	 * Posamos los tiempos ordenandos 
	 */
	@Override
	public void tiemposOrdenados() {
		infoTiempoRecorrido(mEnRuta.listTiempos_);
	}

	/**
	 * Posem totes les incidencies a la view depenen si s'han de posar o no
	 * @param items 
	 */
	private void printItems(LinkedList<Item> items) {
		try {
			if(ListUtils.isNotEmpty(items)) {
				// Only a non-empty list clears the container; an empty or null list leaves it as
				// removeAllEvents left it.
				mLinearLayouTotesIncidencies.removeAllViews();
				for (Item item : items) 
					printItem(item);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Printa la incidencia a la view
	 * 		 
	 * @param item 
	 */
	private void printItem(Item item){
		try {
			// A view can have only one parent, so the item's layout is detached from wherever it
			// was before it is added here; otherwise addView would throw IllegalStateException.
			removeParent(item);
			LinearLayout linearLayout = item.getLinearLayoutVC();
			mLinearLayouTotesIncidencies.addView(linearLayout);
			// isPrintItem records the item in its category list as a side effect, so it is called
			// exactly once per printed item.
			if(!isPrintItem(item)){
				linearLayout.setVisibility(View.GONE);
			}else{
				linearLayout.setVisibility(View.VISIBLE);
				// Only visible items are spoken.
				mEnRuta.speakItem(item);
			}		
			linearLayout.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					
					new DetailsItemDialog(getActivity(), item ).show();
				}
			});
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Remove Parent
	 * @param item
	 */
	private void removeParent(Item item) {
		if(item.getLinearLayoutVC() != null) {
			LinearLayout parent = (LinearLayout) item.getLinearLayoutVC().getParent();
			if (parent != null) parent.removeView(item.getLinearLayoutVC());
		}
	}
		
	
	/**
	 * Mira si s'ha de printar o no la incidencia a la view en funcio del seu estat
	 * Les areaServei, panells y sortides només es posaran una vegada
	 * 
	 * @param item incidencia que s'ha de comprobar si s'ha de posar o no
	 * @return TRUE -> si s'ha de posar la incidencia || FALSE -> si no s'ha de posar
	 */	  
	@Override
	public boolean isPrintItem(Item item) {
		// Categories without history return the user's setting. For the tracked categories, take
		// exits A, B, C arriving in that order with exits enabled: A finds the list empty and is
		// shown, then B and C do not equal the first entry and are hidden. A repeated A is shown
		// again. Types not listed here return true.
		if((item instanceof Accident)){
			 return mEnRuta.isShowAccidents;
		}else if(item instanceof AreaServei){
			boolean printearNo = (mEnRuta.isShowAreaServei && (areaServeiList_.isEmpty() || item.equals(areaServeiList_.getFirst())));
			areaServeiList_.add(item);
			return printearNo;
		}else if(item instanceof Incidencia){
			 return mEnRuta.isShowIncidencies;
		}else if(item instanceof Obra){
			return mEnRuta.isShowObres;
		}else if(item instanceof PanellInformacio){	
			boolean printearNo = (mEnRuta.isShowPanells && (panellList_.isEmpty() || item.equals(panellList_.getFirst())));
			panellList_.add(item);
			return printearNo;			
		}else if(item instanceof RadarEnRuta){
			return mEnRuta.isShowRadar;
		}else if(item instanceof Retencio){
			return mEnRuta.isShowRetencions;
		}else if(item instanceof Sortida){
			boolean printearNo = (mEnRuta.isShowSortida && (sortidaList_.isEmpty() || item.equals(sortidaList_.getFirst())));
			sortidaList_.add(item);
			return printearNo;
		}else if(item instanceof TruckPark){
			boolean printearNo = (mEnRuta.isShowTruckPark && (truckParkList_.isEmpty() || item.equals(truckParkList_.getFirst())));
			truckParkList_.add(item);
			return printearNo;
		}
		return true;
	}
	
	/**
	 * Eliminem el item i el remove de la pantalla
	 * 
	 * @param item que ha de ser eliminat
	 */
	@Override
	public void onRemoveItem(Item item) {
		//Remove item from list		
		if(item instanceof TruckPark){	
			truckParkList_.remove(item, mEnRuta.isShowTruckPark);			
		}else if (item instanceof Sortida) {
			// The first exit is captured before removal, so that when the exit being shown is
			// removed the next one becomes first and is announced.
			Item first = sortidaList_.getFirst();
			sortidaList_.remove(item, mEnRuta.isShowSortida);
			if(first != null && first.equals(item) && sortidaList_.getFirst() != null)
				mEnRuta.speakItem(sortidaList_.getFirst());
		}else if(item instanceof PanellInformacio){
			panellList_.remove(item, mEnRuta.isShowPanells);
		}else if(item instanceof AreaServei){
			areaServeiList_.remove(item, mEnRuta.isShowAreaServei);
		}
		
		//Printem per pantalla el canvi
		if(item.getLinearLayoutVC() != null) item.getLinearLayoutVC().setVisibility(View.GONE);
	}
	
	/**
	 * Pone la velocidad actual en el cuadro de info
	 * 
	 * @param velocitat en Km/h
	 */
	@Override
	public void posarVelocitat(Integer velocitat) {
		// While accuracy is bad the previous text is left unchanged.
		if(badAccuracy) return;
		// A null or negative speed is shown as zero, for example -5 becomes "0 Km/h".
		if(velocitat == null || velocitat < 0) velocitat = 0;
		String linea = velocitat + " Km/h";
		this.putVelocitat(linea);

	}

	/**
	* Posamos amb color segons la velocitat 
	*@param sobrepassada si esta exedit el limit de velocitat
	*/		
	@Override
	public void putVelocitatSobrepasada(Boolean sobrepassada){
		try{
			// Bad accuracy forces grey regardless of the limit; a null flag leaves the current
			// colour as it is.
			if(badAccuracy) info_velocitat.setTextColor(getResources().getColor(R.color.Grey));
			else{
				if(sobrepassada == null) return;
				if(sobrepassada) info_velocitat.setTextColor(getResources().getColor(R.color.Red_Love_red));
				else info_velocitat.setTextColor(getResources().getColor(R.color.White));
			}			
		}catch(Exception e){
			e.printStackTrace();
		}		
	}
	
	@Override
	public void estemAbertis() {
		// Only swaps the network indicator; unlike noEstemAbertis it leaves incidents and the
		// initial message untouched.
		ImageView estic_abertis_off = (ImageView)getView().findViewById(R.id.icon_estic_abertis_off);
		estic_abertis_off.setVisibility(View.GONE);
		ImageView estic_abertis_on = (ImageView)getView().findViewById(R.id.icon_estic_abertis_on);
		estic_abertis_on.setVisibility(View.VISIBLE);
	}
	

	// ************************************************************************************
	// Métodos relacionados con la velocidad y radares
	// ************************************************************************************
	@Override
	public void onRadarDetect(RadarEnRuta radar) {
		// There are three cases. A new radar that is enabled is drawn, stored and spoken. The same
		// radar reported again only recomputes the initial message. A null radar, or radars turned
		// off, removes the radar panel.
		if(mEnRuta.isShowRadar && radar != null && (radar_ == null || !radar_.equals(radar))){
			mLinearLinearLayoutRadars.removeAllViews();
			hihaRadar_ = true;
			putRadar(radar);
			// Stored after drawing, so the next identical report takes the second branch.
			radar_ = radar;
			mEnRuta.speakItem(radar);
		}else if(radar != null && mEnRuta.isShowRadar)
			setMissatgeInicialVisible();
		else{
			hihaRadar_ = false;
			removeRadars();
			radar_ = null;
			if (!mEnRuta.ESTIC_ABERTIS) {
				setMissatgeInicialVisible();
			}
		}
	}

	/**
	* Afegeix i treu de la vista els items fora d'Abertis segons la llista rebuda
	* @param listItemForaAbertis_
	*/
	@Override
	public void onItemForaAbertis(List<Item> listItemForaAbertis_) {
		// A radar that is being shown takes precedence, and the received list is ignored entirely.
		if(mEnRuta.isShowRadar && mEnRuta.getRadarEnRuta() != null) return;
		if(listItemForaAbertis_ != null && !listItemForaAbertis_.isEmpty()){
			if(this.listItemsForaAbertis_ == null) this.listItemsForaAbertis_ = new ListItems();
			mLinearLayoutMissatgeInicialEnRuta.setVisibility(View.GONE);
			// Si l'item no està ja a la llista, el posem
			for(Item i : listItemForaAbertis_) {
				if (!listItemsForaAbertis_.contains(i)) {
					listItemsForaAbertis_.add(i);
					// An item is visible only if service areas are enabled and it is the first
					// entry of the tracked list; later additions stay hidden.
					if(!mEnRuta.isShowAreaServei || !i.equals(listItemsForaAbertis_.getFirst())) {
						i.getLinearLayoutVC().setVisibility(View.GONE);
					}else{
						i.getLinearLayoutVC().setVisibility(View.VISIBLE);
					}
					removeParent(i);
					mLinearLayouTotesIncidencies.addView(i.getLinearLayoutVC());
				}				
			}
			// Items missing from the received list are collected first and removed after the loop
			// over getList() has finished.
			ArrayList<Item> borrar = new ArrayList<>(listItemsForaAbertis_.size());
			// Si l'item està a l'anterior llista però no a la rebuda, l'esborrem
			for (Item i : listItemsForaAbertis_.getList()) {
				if (!listItemForaAbertis_.contains(i)) {
					i.getLinearLayoutVC().setVisibility(View.GONE);
					borrar.add(i);
				}				
			}
			for(Item item : borrar){
				listItemsForaAbertis_.remove(item, true);
			}
		}else{
			showMissatgeInicialEnRuta();
			if(listItemsForaAbertis_ != null && !listItemsForaAbertis_.isEmpty()){
				// A snapshot copy is iterated, because items are removed from the tracked list
				// inside the loop.
				for(Item i : new ArrayList<>(listItemsForaAbertis_.getList())){
					i.getLinearLayoutVC().setVisibility(View.GONE);
					listItemsForaAbertis_.remove(i, true);
				}
			}
			// An empty or null list resets tracking, so items in the next list are added as new.
			listItemsForaAbertis_ = new ListItems();
		}
	}

	private void showMissatgeInicialEnRuta() {
		// Unlike setMissatgeInicialVisible, this only ever shows the message and never hides it.
		if(!hihaRadar_ && 
				((mEnRuta.listTiempos_ == null || mEnRuta.listTiempos_.isEmpty()) 
						&&(mEnRuta.listItems_ == null || mEnRuta.listItems_.isEmpty()))){
			mLinearLayoutMissatgeInicialEnRuta.setVisibility(View.VISIBLE);
		}
	}
	
	/** 
	 * Posem el estat del GPS, si la precisión es bona o no
	 */
	private boolean badAccuracy = false;
	/**
	 * Stores the accuracy flag read by posarVelocitat and putVelocitatSobrepasada. Recovering from
	 * bad accuracy restores white text and writes the activity's current speed.
	 */
	@Override	
	public void onBadAccuracyGPS(boolean hasBadAccuracy_) {
		try{
			badAccuracy = hasBadAccuracy_;
			if(badAccuracy){
				getActivity().findViewById(R.id.icon_bad_gps).setVisibility(View.VISIBLE);
				info_velocitat.setTextColor(getResources().getColor(R.color.Grey));
			}else{
				getActivity().findViewById(R.id.icon_bad_gps).setVisibility(View.GONE);
				info_velocitat.setTextColor(getResources().getColor(R.color.White));
				posarVelocitat(mEnRuta.getVelocitat());
			}				
		}catch(Exception e){
			e.printStackTrace();
		}

	}

	/**
	 * put Radar
	 * 
	 * @param radar
	 */
	private void putRadar(RadarEnRuta radar){			
		// Shows the radar icon, moves the radar's own layout into the radar container, and
		// recomputes the initial message now that hihaRadar_ is set.
		iconRadar.setVisibility(View.VISIBLE);
		removeParent(radar);
		mLinearLinearLayoutRadars.addView(radar.getLinearLayoutVC());
		mLinearLinearLayoutRadars.setVisibility(View.VISIBLE);		
		setMissatgeInicialVisible();
	}

	/**
	 * Remove Radar
	 */
	private void removeRadars() {
		try{
			// Hides the icon and the container, then recomputes the initial message; callers clear
			// hihaRadar_ first so the message can reappear.
			iconRadar.setVisibility(View.GONE);		
			mLinearLinearLayoutRadars.removeAllViews();
			mLinearLinearLayoutRadars.setVisibility(View.GONE);
			mLinearLinearLayoutRadars.removeAllViews();
			setMissatgeInicialVisible();
		}catch(Exception e){
			e.printStackTrace();
		}
	}
		
	/**
	 * Posem la velocitat al cuadre
	 */
	public void putVelocitat(String linea){
		// Text longer than 15 characters shrinks the font to 20 sp. "120 Km/h" is 8 characters and
		// keeps its size. Nothing here restores the size once it has been shrunk.
		if(linea != null && linea.length() > 15) info_velocitat.setTextSize(20);
		info_velocitat.setText(linea);
		 
	}

	/**
	 * S'encarrega de mostrar o ocultar el cuadre passat per paramatres
	 * @param userVisible
	 * @param view
	 * @param hasData
	 */
	private void show(boolean userVisible, ViewGroup view, boolean hasData) {
		// The panel is visible only when the user setting and the data flag are both true; any
		// other combination hides it.
		if(view != null && userVisible && hasData)view.setVisibility(View.VISIBLE);
		else if(view != null)view.setVisibility(View.GONE);
	}
	
	
	/**
	 * Posem la segona part (Tiempo a d'arribada a les sortides) del cuadre
	 */
	public void infoTiempoRecorrido(List<Subtravel> infoRecorregutList){
		// Returns before initObjectsLayout has run.
		if(mLinearLayoutContextTiempoRecorrido == null) return;
		mTiemposBoxWrapp.removeAllViews();
		boolean kilometros = false;
		if(ListUtils.isNotEmpty(infoRecorregutList)){			
			TextView tempsRecorregut;
						
			// At most the first two entries are drawn; DialogTiempos receives the whole list.
			for (int i = 0; i < infoRecorregutList.size() && i < 2; i++){
				Subtravel temps = infoRecorregutList.get(i);
								
				TiempoLayout tiempoLayout = new TiempoLayout(getActivity());
				
				Integer tiempo = temps.getTimeAcum();
				
				// An entry with no accumulated time is drawn with distance and coordinates
				// instead. A single such entry switches the title to kilometres, for example when
				// the first entry has a time and the second does not.
				if(tiempo!=null) {
					tempsRecorregut = tiempoLayout.print(mTiemposBoxWrapp,
							temps.getDestination(),
							tiempo);
				}
				else{
					kilometros = true ;
					tempsRecorregut = tiempoLayout.print(mTiemposBoxWrapp,
							temps.getDestination(),
							temps.getDistance(), temps.getX(), temps.getY());
				}
				// Each Subtravel is handed the TextView that was drawn for it.
				temps.setTextView(tempsRecorregut);
			}
		}
		
		if(ListUtils.isNotEmpty(infoRecorregutList)){
			hihaTiemposRecorridos = true;
			// The click listener captures the list passed to this call, so the dialog opens with
			// that list.
			mLinearLayoutContextTiempoRecorrido.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// Any dialog still open is dismissed first, so repeated taps do not stack
					// dialogs.
					if(dialogTiempos != null && dialogTiempos.isShowing())
						dialogTiempos.dismiss();
					dialogTiempos = new DialogTiempos(getActivity(), infoRecorregutList );
					dialogTiempos.show();
				}
			});
		}else{
			hihaTiemposRecorridos = false;
			mLinearLayoutContextTiempoRecorrido.setVisibility(View.GONE);
		}		

		if(kilometros){
			TextView titulo = (TextView)getView().findViewById(R.id.title_temps_recorreguts);
			if(titulo != null) titulo.setText(getResources().getString(R.string.tiempos_de_recorrido_kilometros));
			ImageView iconoTitulo = (ImageView)getView().findViewById(R.id.icon_temps_recorreguts);
			if(iconoTitulo != null) iconoTitulo.setImageDrawable(getResources().getDrawable(R.drawable.ic_avis_tiempo));
		}else{
			TextView titulo = (TextView)getView().findViewById(R.id.title_temps_recorreguts);
			if(titulo != null) titulo.setText(getResources().getString(R.string.tiempos_de_recorrido_minutos));
			ImageView iconoTitulo = (ImageView)getView().findViewById(R.id.icon_temps_recorreguts);
			if(iconoTitulo != null) iconoTitulo.setImageDrawable(getResources().getDrawable(R.drawable.ic_avis_tiempo));
		}
		show(mEnRuta.isShowTiemposRecorridos, mLinearLayoutContextTiempoRecorrido, hihaTiemposRecorridos);

	}
	
	
	/**
	 * Posem le nom del peatge, si n'hi ha la primera vegada
	 */
	@Override
	public void avisPeatge(){	
		// The entry toll name comes from the activity's last movement; a null movement means there
		// is no name.
		String peatgeEntrada = mEnRuta.ultimMoviment == null? null : mEnRuta.ultimMoviment.nomPeatge;
		// The toll is announced only on the network, only for a non-empty name, and only when that
		// name differs from the last entry announced.
		if(mEnRuta.ESTIC_ABERTIS 
				&& peatgeEntrada != null 
				&& !"".equals(peatgeEntrada)
				&& !peatgeEntrada.equals(ultimPeatgeEntrada_)){//ultimPeatgeEntrada_ = null -> la primera vegada quinsevol nom de peatgeEntrada es diferent a ultimPeatgeEntrada_
			setMissatgeInicialVisible();
			mLinearLayoutPeatge.removeAllViews();
			new EventLayout(getActivity())
				.print(mLinearLayoutPeatge, IC_PEATGE, peatgeEntrada, null, null);
			// Tolls of type "A" are spoken as an access and other types as a barrier; nothing is
			// spoken when the movement is marked as a limit.
			if (!mEnRuta.ultimMoviment.getLimit() && mEnRuta.ultimMoviment != null && "A".equals(mEnRuta.ultimMoviment.getTipusPeatge())) {
				mEnRuta.speakOut(getActivity().getString(R.string.acceso) + "  " + peatgeEntrada, null);
			}else if(!mEnRuta.ultimMoviment.getLimit()){
				mEnRuta.speakOut(getActivity().getString(R.string.barrera) + "  " + peatgeEntrada, null);
			}
			
			ultimPeatgeEntrada_ = peatgeEntrada; 
			ultimPeatgeSortida_ = null;
			mLinearLayoutPeatge.setVisibility(View.VISIBLE);
			try{
				// The Handler posts to the calling thread's looper and hides the panel 20000 ms
				// later; a thread without a looper makes the constructor throw, which is caught
				// here.
				Handler handler = new Handler();
				handler.postDelayed(new Runnable() {

					@Override
					public void run() {
						removePeatge();
					}
				}, PEATGE_DELAY_MILIS * 2);
			}catch(Exception e){
				e.printStackTrace();
			}
		}
	}
	
	public void removePeatge(){
		if(mLinearLayoutPeatge != null)mLinearLayoutPeatge.setVisibility(View.GONE);	
	}

	/** Posem el nom del peatge de sortida
	 */
	@Override
	public void avisPeatgeSortida(String peatgeSortida, Boolean sortidaLimit){
		// Compares against the raw name before hyphens are replaced. This method clears the toll
		// panel but draws nothing into it.
		if(peatgeSortida != null && !"".equals(peatgeSortida)  
				&& (ultimPeatgeSortida_ == null || !ultimPeatgeSortida_.equals(peatgeSortida))){
			mLinearLayoutPeatge.removeAllViews();
			ultimPeatgeSortida_ = peatgeSortida;
			ultimPeatgeEntrada_ = null;
			// Hyphens become spaces only for the spoken text.
			peatgeSortida = peatgeSortida.replace('-', ' ');
			if (!sortidaLimit && mEnRuta.ultimMoviment != null && "A".equals(mEnRuta.ultimMoviment.getTipusPeatge())) {
				mEnRuta.speakOut(getActivity().getString(R.string.acceso) + "  " + peatgeSortida, null);
			}else if(!sortidaLimit){
				mEnRuta.speakOut(getActivity().getString(R.string.barrera) + "  " + peatgeSortida, null);
			}
		}
	}

	@Override
	public void showRecorridos(boolean userVisible) {
		// Reuses the stored data flag, so turning the panel on while there are no travel times
		// keeps it hidden.
		this.show(userVisible, mLinearLayoutContextTiempoRecorrido, hihaTiemposRecorridos);
	}

	@Override
	public void onItemHide(Item item) {
		
	}

	@Override
	public void onItemShow(Item item) {
		
	}



	
	
}
