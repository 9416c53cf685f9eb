/*
 * Shows a route's entry and exit points, each with an access name, a road and an hour, taken from
 * a ResponseABERTISGetRoutes. A side whose access name or road is empty is hidden. The constructor
 * only inflates the layout; print then attaches this view to the given parent, looks up the text
 * views through initObject and fills them.
 */
package com.belsator.abertis.aae.layout;

import android.content.Context;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.belsator.abertis.aae.Model.ResponseABERTISGetRoutes;
import com.belsator.abertis.aae.R;
import com.belsator.abertis.aae.utils.DateUtils;
import com.belsator.abertis.aae.utils.StringUtils;

import java.util.Date;

public class RecorregutLayout extends LinearLayout{

	/**
	 * Route data fixed at construction and read only by print.
	 */
	private final ResponseABERTISGetRoutes recorregut;
	
	private TextView mTextOrigenName;
	private TextView mTextOrigenDesc;
	private TextView mTextOrigenHora;
	
	private TextView mTextDestiName;
	private TextView mTextDestiDesc;
	private TextView mTextDestiHora;
	
	public RecorregutLayout(Context context, ResponseABERTISGetRoutes r) {
        super(context);
        recorregut = r;
        inflate(context, R.layout.layout_recorrido, this);
	}

	public void print(LinearLayout llParentExpandable){

		llParentExpandable.addView(this);
		
		// Must run before the setText calls below, because the text view fields stay null until
		// initObject assigns them.
		initObject();
		
		// A non-null entry time is turned into a Date from epoch milliseconds; a null time leaves
		// the Date null.
		Date dateEntrada = (recorregut.getEntradaDate() != null?new Date(recorregut.getEntradaDate()):null);
		Date dateSortida = (recorregut.getSortidaDate() != null?new Date(recorregut.getSortidaDate()):null);
		
		boolean origenEmpty = true;
		boolean desstiEmpty = true;
		
		// The origin block is filled only when both the access name and the road are non-empty. If
		// either is missing, the block is hidden even when an entry time exists.
		if (StringUtils.isNotEmpty(recorregut.getEntradaAccessName()) && StringUtils.isNotEmpty(recorregut.getEntradaRoad())){
			origenEmpty = false;
			mTextOrigenName.setText(recorregut.getEntradaAccessName());
			mTextOrigenDesc.setText(recorregut.getEntradaRoad());
			mTextOrigenHora.setText(DateUtils.getHour(dateEntrada));
		}
		
		if (StringUtils.isNotEmpty(recorregut.getSortidaAccessName()) && StringUtils.isNotEmpty(recorregut.getSortidaRoad())){
			desstiEmpty = false;
			mTextDestiName.setText(recorregut.getSortidaAccessName());
			mTextDestiDesc.setText(recorregut.getSortidaRoad());
			mTextDestiHora.setText(DateUtils.getHour(dateSortida));
		}
		
		// Each side is hidden only after both checks, so a route with only an exit shows just the
		// destination block.
		if (desstiEmpty)
			((LinearLayout)findViewById(R.id.recorrido_wrapp_desti)).setVisibility(View.GONE);
		
		if (origenEmpty)
			((LinearLayout)findViewById(R.id.recorrido_wrapp_origen)).setVisibility(View.GONE);
	}
	
	/*
	 * Inicialitza els camps
	 */
	private void initObject(){
		mTextOrigenName = (TextView)findViewById(R.id.recorrido_Origen_name);
		mTextOrigenDesc = (TextView)findViewById(R.id.recorrido_Origen_Desc);
		mTextOrigenHora = (TextView)findViewById(R.id.recorrido_Origen_Hour);
		
		mTextDestiName = (TextView)findViewById(R.id.recorrido_Desti_name);
		mTextDestiDesc = (TextView)findViewById(R.id.recorrido_Desti_Desc);
		mTextDestiHora = (TextView)findViewById(R.id.recorrido_Desti_Hour);
	}
}
