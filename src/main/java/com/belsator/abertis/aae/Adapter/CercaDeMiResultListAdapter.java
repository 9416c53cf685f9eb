/*
 * Lists nearby points of interest and lets the user reorder them by proximity or by one fuel
 * price. Items of category "D00GAS" get the fuel-station row layout and all others get the plain
 * row. For categories "D00GAS" or "C001", the constructor shows the ordering controls and wires a
 * button that opens an ordering dialog holding this adapter and the current choice. onClickApply
 * takes a new choice, rebuilds lpois from the unsorted originalArray copy, sorts it and calls
 * notifyDataSetChanged. getView reads the same remembered choice to bold the price column being
 * sorted on.
 */
package com.belsator.abertis.aae.Adapter;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.graphics.Point;
import android.graphics.Typeface;
import android.os.Build;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver.OnGlobalLayoutListener;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.belsator.abertis.aae.Dialog.OpcionesOrdenarCercaDeMiDialog;
import com.belsator.abertis.aae.Model.Poi;
import com.belsator.abertis.aae.Model.PoiGAS;
import com.belsator.abertis.aae.R;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class CercaDeMiResultListAdapter extends ArrayAdapter<Poi> {

	private Activity activity;
	private LayoutInflater inflater;

	/**
	 * The list actually displayed. After the first reordering it is a new ArrayList, no longer the
	 * list handed to the ArrayAdapter constructor.
	 */
	private List<Poi> lpois;
	private List<Poi> originalArray;
	private DecimalFormat decimalFormat;
	private final String cat;
	private final View layout;
	private final View button;
	private final TextView tvOrderBy;
	private OpcionesOrdenarCercaDeMiDialog dialog;
	
	/**
	 * Current ordering choice: proximity, no price ordering, empty type. onClickApply overwrites
	 * these three fields, and each new dialog is seeded from them.
	 */
	boolean proximityOld=true;
	boolean priceOld=false;
	String typeOld="";
	
	public CercaDeMiResultListAdapter(Activity activity, List<Poi> lpois, String cat, View layout, View button, TextView tvOrderBy) {
		super(activity, R.layout.listitem_cerca_de_mi_result, lpois);

		this.activity = activity;
		// Copied before any sorting, so every reorder starts from the incoming order. Later
		// changes to the caller's list do not reach this copy.
		this.originalArray = new ArrayList<Poi>(lpois);
		this.lpois = lpois;

		// Two fixed decimals with no forced integer digit, used only for kilometres: a distance of
		// 1500 becomes 1.5 and is shown as "1.50".
		decimalFormat = new DecimalFormat("#.00");
		this.cat = cat;
		this.layout = layout;
		this.button = button;
		this.tvOrderBy = tvOrderBy;
		
		initAdapter();
	}
	
	private void initAdapter() {
		try{
			// Only these two categories get the ordering controls; for any other category the
			// whole layout is hidden and the button gets no listener.
			if("D00GAS".equalsIgnoreCase(cat) || "C001".equalsIgnoreCase(cat)){
				layout.setVisibility(View.VISIBLE);
				button.setOnClickListener(new View.OnClickListener() {
		      
		            @Override
		            public void onClick(View v) {
		            	try {
		    				// Dismiss the previous dialog before replacing the reference, or it would
		    				// stay on screen with nothing pointing to it.
		    				if(dialog!=null) dialog.dismiss();
		    				dialog = new OpcionesOrdenarCercaDeMiDialog(activity, CercaDeMiResultListAdapter.this, proximityOld, priceOld, typeOld);
		    				dialog.show();
		    			} catch (Exception e) {
		    				e.printStackTrace();
		    			}
		            }
				});
			}
			else{
				layout.setVisibility(View.GONE);
			}
		}catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * getCount and getItem read lpois rather than ArrayAdapter's own storage, because onClickApply
	 * swaps lpois for a new list that the superclass never sees.
	 */
	@Override
	public int getCount() {
		return lpois.size();
	}

	@Override
	public Poi getItem(int position) {
		return lpois.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}
	
	public List<Poi> getItems() {
		return lpois;
	}

	@SuppressLint("NewApi")
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (inflater == null) inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		
		// convertView is never reused: every call inflates a fresh row, so no per-row state such
		// as bold text carries over between items.
		Poi currentPoi = lpois.get(position);

		View viewcreate;
		if(currentPoi.getCategory().equalsIgnoreCase("D00GAS"))
			viewcreate = inflater.inflate(R.layout.listitem_cerca_de_mi_result_gasolineres, null);
		else
			viewcreate = inflater.inflate(R.layout.listitem_cerca_de_mi_result, null);
		
		((TextView)viewcreate.findViewById(R.id.listItem_cercaDeMiResult_title)).setText(currentPoi.getTitle());
		((TextView)viewcreate.findViewById(R.id.listItem_cercaDeMiResult_info)).setText(currentPoi.getInfo());
		
		if(currentPoi.getCategory().equalsIgnoreCase("D00GAS")){
			// Wraps the generic Poi so the fuel price, address and opening-hours fields can be
			// read from it.
			PoiGAS currentPoiGas = new PoiGAS(currentPoi);
			
			String gas98 = currentPoiGas.getPrecioGasolina98();
			((TextView)viewcreate.findViewById(R.id.precio_gasolina_98)).setText(parsePrice(gas98));
			
			((TextView)viewcreate.findViewById(R.id.precio_gasolina_95)).setText(parsePrice(currentPoiGas.getPrecioGasolina95()));
			((TextView)viewcreate.findViewById(R.id.precio_diesel_a)).setText(parsePrice(currentPoiGas.getPrecioGasoleoA()));
			((TextView)viewcreate.findViewById(R.id.precio_diesel_a_plus)).setText(parsePrice(currentPoiGas.getPrecioNuevoGasoleoA()));
			
			((TextView)viewcreate.findViewById(R.id.listItem_cercaDeMiResult_info)).setText(currentPoiGas.getDirecion());
			((TextView)viewcreate.findViewById(R.id.listItem_cercaDeMiResult_horario)).setText(currentPoiGas.getHorario());
			
			// Defers the choice between side-by-side and stacked price blocks until the row has
			// been measured.
			optimizeGasPrice(viewcreate);
			//check old filter
			if(priceOld){
				if(typeOld.equalsIgnoreCase("GAS95")){
					((TextView)viewcreate.findViewById(R.id.precio_gasolina_95)).setTypeface(null, Typeface.BOLD);
				}
				else if(typeOld.equalsIgnoreCase("GAS98")){
					((TextView)viewcreate.findViewById(R.id.precio_gasolina_98)).setTypeface(null, Typeface.BOLD);
				}
				else if(typeOld.equalsIgnoreCase("DIESEL_A")){
					((TextView)viewcreate.findViewById(R.id.precio_diesel_a)).setTypeface(null, Typeface.BOLD);
				}
				else if(typeOld.equalsIgnoreCase("DIESEL_A_PLUS")){
					((TextView)viewcreate.findViewById(R.id.precio_diesel_a_plus)).setTypeface(null, Typeface.BOLD);
				}
			}
		}
		
		// Distances of 1000 or more are divided by 1000 and shown in km with two decimals (2500
		// gives "2.50" km). Smaller values are shown through toString with "m".
		if(currentPoi.getDistance()>=1000){
			((TextView)viewcreate.findViewById(R.id.listItem_cercaDeMiResult_distance)).setText(decimalFormat.format(Double.valueOf(currentPoi.getDistance())/Double.valueOf(1000)));
			((TextView)viewcreate.findViewById(R.id.listItem_cercaDeMiResult_distance_units)).setText("km");
		}
		else{
			((TextView)viewcreate.findViewById(R.id.listItem_cercaDeMiResult_distance)).setText(currentPoi.getDistance().toString());
			((TextView)viewcreate.findViewById(R.id.listItem_cercaDeMiResult_distance_units)).setText("m");
		}
		return viewcreate;
	}
	
	private void optimizeGasPrice(View view){
		Display display = activity.getWindowManager().getDefaultDisplay();
		Point size = new Point();
		display.getSize(size);
		final int width = size.x;
		
		// One global layout listener is attached to each child of wrap_info_gas. Each listener
		// re-evaluates the same two wrappers.
		final LinearLayout parent = (LinearLayout) view.findViewById(R.id.wrap_info_gas);
		for(int i=0;i<parent.getChildCount();i++){
			final View child = parent.getChildAt(i);
			child.getViewTreeObserver().addOnGlobalLayoutListener(new OnGlobalLayoutListener() {

				// Lay the price blocks out side by side only when they fit with some margin
				@Override
				public void onGlobalLayout() {
					View wrap1 = parent.findViewById(R.id.wrap_info_gas1);
					View wrap2 = parent.findViewById(R.id.wrap_info_gas2);
					int parentWidth = parent.getWidth();
					int wrap1Width = wrap1.getWidth();
					int wrap2Width = wrap2.getWidth();
					// A zero width means the wrappers are not measured yet: the blocks stay
					// vertical and the listener stays registered so the check runs again on the
					// next layout pass.
					if(wrap1Width==0 || wrap2Width==0){
						parent.setOrientation(LinearLayout.VERTICAL);
					}else{
						// Side by side only with 30% spare room: wrappers of 200 and 150 px sum to
						// 350, so the parent must be wider than 455 px.
						if(parentWidth>(wrap1Width+wrap2Width)*1.3){
							parent.setOrientation(LinearLayout.HORIZONTAL);
						}else{
							parent.setOrientation(LinearLayout.VERTICAL);
						}
						removeListener();
					}
				}
				
				@SuppressWarnings("deprecation")
				private void removeListener(){
					// removeOnGlobalLayoutListener exists from API 16; older devices only have the
					// deprecated removeGlobalOnLayoutListener.
					if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.JELLY_BEAN){
						child.getViewTreeObserver().removeOnGlobalLayoutListener(this);
					}
					else{
						child.getViewTreeObserver().removeGlobalOnLayoutListener(this);
					}
				}
			});
			
		}
		
	}
	
	public void onClickApply(final boolean proximity, final boolean price,final String type) {
		
		boolean update = true;
		// A choice equal to the current one (type compared ignoring case) skips re-sorting and
		// refreshing, but the fields below are still stored.
		if((proximity == proximityOld) && (price == priceOld) && (type.equalsIgnoreCase(typeOld)))
			update=false;
		this.proximityOld = proximity;
		this.priceOld = price;
		this.typeOld = type;
		
		if(update){
			// Starting from the original order matters because Collections.sort is stable: items
			// that tie keep their incoming order instead of the previous sort's order.
			lpois = new ArrayList<Poi>(originalArray);
			if(proximity){
				// Uses Poi's own compareTo.
				Collections.sort(lpois);
				tvOrderBy.setText(activity.getResources().getString(R.string.Proximity));
			}
			else{
				tvOrderBy.setText(activity.getResources().getString(R.string.price));
				Collections.sort(lpois, new Comparator<Poi>() {

					@Override
					public int compare(Poi lhs, Poi rhs) {
						// Prices that fail to parse, or any type not matched below, leave null. A
						// null sorts after every number, and two nulls compare equal. For example
						// 1.52, missing and 1.48 order as 1.48, 1.52, missing.
						Float pl=null,pr=null;
						if(type.equalsIgnoreCase("GAS95")){
							pl = parseToFloat(new PoiGAS(lhs).getPrecioGasolina95());
							pr = parseToFloat(new PoiGAS(rhs).getPrecioGasolina95());
						}
						else if(type.equalsIgnoreCase("GAS98")){
							pl = parseToFloat(new PoiGAS(lhs).getPrecioGasolina98());
							pr = parseToFloat(new PoiGAS(rhs).getPrecioGasolina98());
						}
						else if(type.equalsIgnoreCase("DIESEL_A")){
							pl = parseToFloat(new PoiGAS(lhs).getPrecioGasoleoA());
							pr = parseToFloat(new PoiGAS(rhs).getPrecioGasoleoA());
						}
						else if(type.equalsIgnoreCase("DIESEL_A_PLUS")){
							pl = parseToFloat(new PoiGAS(lhs).getPrecioNuevoGasoleoA());
							pr = parseToFloat(new PoiGAS(rhs).getPrecioNuevoGasoleoA());
						}
						if(pl==null && pr==null)
							return 0;
						if(pl == null)
							return 1;
						if(pr == null)
							return -1;
						return pl.compareTo(pr);
					}
				});
			}
			notifyDataSetChanged();
		}
	}
	
	/**
	 * Returns null rather than throwing for text that is not a float; a null argument also ends
	 * here, since Float.parseFloat throws on it.
	 */
	private Float parseToFloat(String string){
		try{
			return Float.parseFloat(string);
		}
		catch(Exception e){
			e.printStackTrace();
		}
		return null;
	}

	/**
	 * Shows "-" for a non-numeric price. Otherwise it appends the eur string to the original text
	 * unchanged, so "1.459" keeps all its digits.
	 */
	public String parsePrice(String price){
		try{
			if(parseToFloat(price)==null)
				return "-";
			else
				price += activity.getResources().getString(R.string.eur);
		}catch (Exception e) {
			e.printStackTrace();
		}
		return price;
	}
}
