/*
 * Shows a flat list of routes, one recycled row each, with origin, destination, optional waypoint,
 * time, distance in km and cost. The waypoint row and destination icon are reset on every bind
 * before being set per route. The cost shows "--" unless getCost1 holds a usable value.
 */
package com.belsator.abertis.aae.Adapter;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.belsator.abertis.aae.Model.Route.Route;
import com.belsator.abertis.aae.R;

import java.util.List;

public class RutasGuardadasListAdapter extends BaseAdapter {

	private Activity activity;
	private LayoutInflater inflater;
	private List<Route> lroutes;
	
	public RutasGuardadasListAdapter(Activity activity, List<Route> lroutes) {
		this.activity = activity;
		this.lroutes = lroutes;
	}

	@Override
	public int getCount() {
		return lroutes.size();
	}

	@Override
	public Route getItem(int position) {
		return lroutes.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (inflater == null) inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// Recycled rows keep whatever the previous route set, hence the resets below.
		if (convertView == null) convertView = inflater.inflate(R.layout.listitem_rutas_guardadas, null);
		
		final Route mRoute = lroutes.get(position);

		((TextView)convertView.findViewById(R.id.rutasGuardadas_origen)).setText(mRoute.getOrigenName());
		((TextView)convertView.findViewById(R.id.rutasGuardadas_desti)).setText(mRoute.getDestiName());
		// Hide the waypoint row and restore the plain destination marker before the isPuntPas
		// check, which only turns them on.
		convertView.findViewById(R.id.rutasGuardadas_puntPasView).setVisibility(View.GONE);
		((ImageView)convertView.findViewById(R.id.rutasGuardadas_destiImage)).setImageResource(R.drawable.marker_desti);
		if (mRoute.isPuntPas()) {
			((TextView)convertView.findViewById(R.id.rutasGuardadas_puntPas)).setText(mRoute.getPuntPasName());
            ((ImageView)convertView.findViewById(R.id.rutasGuardadas_destiImage)).setImageResource(R.drawable.marker_desti_c);
			convertView.findViewById(R.id.rutasGuardadas_puntPasView).setVisibility(View.VISIBLE);
		}
		((TextView)convertView.findViewById(R.id.rutasGuardadas_temps)).setText(mRoute.getTime());
		((TextView)convertView.findViewById(R.id.rutasGuardadas_distancia)).setText(mRoute.getDist() + " km");
        //cost ke aparece
        String cost="--";
        // ""+null is the text "null", so both a null cost and a cost equal to "null" leave "--".
        if(mRoute.getCost1()!=null && !mRoute.getCost1().equals(""+null) ){
            cost =mRoute.getCost1()+"\u20ac";
        }
        ((TextView)convertView.findViewById(R.id.rutasGuardadas_cost)).setText(cost);
		return convertView;
	}
}
