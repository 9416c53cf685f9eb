/*
 * Feeds an expandable list of routes grouped under header strings, where each header is a group
 * and the map holds the routes under it. The constructor filters the headers so that every group
 * index maps to a key with a route list. getChild and getChildrenCount then resolve position to
 * header to list. Child rows reuse convertView, so getChildView resets the waypoint row and
 * destination icon before filling them for each route.
 */
package com.belsator.abertis.aae.Adapter;

import android.app.Activity;
import android.content.Context;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.belsator.abertis.aae.Model.Route.Route;
import com.belsator.abertis.aae.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class MisRutasListAdapter extends BaseExpandableListAdapter {

    private Activity context;
    private LayoutInflater inflater;
    /**
     * The caller's map is kept by reference. The header list is kept by reference too, unless the
     * constructor filtered it into a new list.
     */
    private HashMap<String, List<Route>> listDataChild;
    private List<String> listDataHeader;

    public MisRutasListAdapter(final Activity context, final List<String> listDataHeader, final HashMap<String, List<Route>> listDataChild) {
        this.context = context;
        this.listDataHeader = listDataHeader;
        this.listDataChild = listDataChild;

        // Headers without an entry in the map are dropped, keeping their order, so getChild and
        // getChildrenCount do not look up a missing key. This only runs when some header has no entry.
        if (!this.listDataChild.keySet().containsAll(this.listDataHeader)) {
            List<String> lAux = new ArrayList<>();

            for (String s : this.listDataHeader) if (this.listDataChild.containsKey(s)) lAux.add(s);

            this.listDataHeader = lAux;
        }
    }

    @Override
    public Route getChild(final int groupPosition, final int childPosititon) {
        // Two lookups: the header at groupPosition, then the route at childPosititon in that
        // header's list. Either index out of range throws.
        return this.listDataChild.get(this.listDataHeader.get(groupPosition)).get(childPosititon);
    }

    @Override
    public long getChildId(final int groupPosition, final int childPosition) {
        return childPosition;
    }

    @Override
    public View getChildView(final int groupPosition, final int childPosition, final boolean isLastChild, View convertView, final ViewGroup parent) {
        if (this.inflater == null) this.inflater = (LayoutInflater)
                this.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        // Rows are recycled, so every view touched conditionally below must be set on both
        // branches.
        if (convertView == null) convertView = this.inflater.inflate(R.layout.listitem_mis_rutas, null);

        final Route route = getChild(groupPosition, childPosition);

        ((TextView) convertView.findViewById(R.id.rutasGuardadas_origen)).setText(route.getOrigenName());
        ((TextView) convertView.findViewById(R.id.rutasGuardadas_desti)).setText(route.getDestiName());
        // Resetting the waypoint row and plain destination icon first keeps a recycled row from
        // showing the previous route's waypoint.
        convertView.findViewById(R.id.rutasGuardadas_puntPasView).setVisibility(View.GONE);
        ((ImageView) convertView.findViewById(R.id.rutasGuardadas_destiImage)).setImageResource(R.drawable.marker_desti);
        if (route.isPuntPas()) {
            ((TextView) convertView.findViewById(R.id.rutasGuardadas_puntPas)).setText(route.getPuntPasName());
            ((ImageView) convertView.findViewById(R.id.rutasGuardadas_destiImage)).setImageResource(R.drawable.marker_desti_c);
            convertView.findViewById(R.id.rutasGuardadas_puntPasView).setVisibility(View.VISIBLE);
        }
        ((TextView) convertView.findViewById(R.id.rutasGuardadas_temps)).setText(route.getTime());
        ((TextView) convertView.findViewById(R.id.rutasGuardadas_distancia)).setText(route.getDist() + " km");

        ((TextView) convertView.findViewById(R.id.rutasGuardadas_cost)).setText(route.getCost1()+"\u20ac");

        // Favourite icon reflects the route's saved flag, set on both branches for recycled rows.
        if (route.isSaved()) {
            ((ImageView) convertView.findViewById(R.id.rutasGuardadas_saved)).setImageResource(R.drawable.ic_favorita_on);
        } else {
            ((ImageView) convertView.findViewById(R.id.rutasGuardadas_saved)).setImageResource(R.drawable.ic_favorita_off);
        }

        return convertView;
    }

    @Override
    public int getChildrenCount(final int groupPosition) {
        // The empty-header check returns 0 before any lookup. Otherwise the group's list must
        // exist, which the constructor's filtering guarantees.
        if (this.listDataHeader.size() == 0)
            return 0;
        else
            return this.listDataChild.get(this.listDataHeader.get(groupPosition)).size();
    }

    @Override
    public Object getGroup(final int groupPosition) {
        return this.listDataHeader.get(groupPosition);
    }

    @Override
    public int getGroupCount() {
        return this.listDataHeader.size();
    }

    @Override
    public long getGroupId(final int groupPosition) {
        return groupPosition;
    }

    @Override
    public View getGroupView(final int groupPosition, final boolean isExpanded, View convertView, final ViewGroup parent) {
        if (this.inflater == null) this.inflater = (LayoutInflater)
                this.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        if (convertView == null) convertView = this.inflater.inflate(R.layout.listitem_mis_rutas_header, null);

        final String headerTitle = (String) getGroup(groupPosition);
        final TextView lblListHeader = (TextView) convertView.findViewById(R.id.lblListHeader);
        // Bold is applied on every bind, so recycled header views also get it.
        lblListHeader.setTypeface(null, Typeface.BOLD);
        lblListHeader.setText(headerTitle);

        return convertView;
    }

    @Override
    public boolean hasStableIds() {
        // Ids are plain positions, which change when the data changes, so they are not declared
        // stable.
        return false;
    }

    @Override
    public boolean isChildSelectable(final int groupPosition, final int childPosition) {
        return true;
    }
}
