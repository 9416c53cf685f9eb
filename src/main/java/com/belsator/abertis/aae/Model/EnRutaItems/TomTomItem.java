/*
 * TomTomItem is an IncidenciaGeneral that carries TomTomInfo with a start point and a final point.
 * On each location update, when the priority is 1 and a final point exists, it compares the
 * distances to both points with those from the previous qualifying call. When the start falls
 * behind and the end gets nearer, it sets the priority to 2 and aims both distance views at the
 * final point. It then asks both layouts to show the to-end text. Because the priority changes,
 * this switch happens once for each TomTomInfo.
 */
package com.belsator.abertis.aae.Model.EnRutaItems;

import android.location.Location;
import android.widget.LinearLayout;

import com.belsator.abertis.aae.Model.Coords;
import com.belsator.abertis.aae.Model.TomTomInfo;
import com.belsator.abertis.aae.layout.EventLayout;
import com.belsator.abertis.aae.layout.IncidenciaGeneralVSLayout;
import com.belsator.abertis.aae.layout.TextViewDistancia;

public class TomTomItem extends IncidenciaGeneral {

    TomTomInfo tomTomInfo;
    /**
     * Distances from the previous qualifying update, in the units Coords.distance returns; null
     * until the first one.
     */
    Double oldDistanciaInit = null;
    Double oldDistanciaFi = null;

    public TomTomItem(String id, int icon, Double x, Double y, Integer pk, String road, String direction, String title
            , String comentary, TomTomInfo tomTomInfo, TextViewDistancia textViewDistanciaVC, LinearLayout linearLayoutVC, TextViewDistancia textViewDistanciaVS, LinearLayout linearLayoutVS) {
        super(id, icon, x, y, pk, road, direction, title, comentary, textViewDistanciaVC, linearLayoutVC,textViewDistanciaVS, linearLayoutVS);
        this.tomTomInfo = tomTomInfo;
    }

    @Override
    public boolean equals(Object o) {
        if(o instanceof TomTomItem){
            return super.equals(o);
        }
        return false;
    }

    public TomTomInfo getTomTomInfo() {
        return tomTomInfo;
    }

    @Override
    public void updateDistancia(Location location) {
        super.updateDistancia(location);
        // Any exception, such as a null location or a missing VC or VS view at the switch, is
        // printed and swallowed, so the update simply ends early.
        try{
            Coords loc = new Coords(location.getLongitude(),location.getLatitude());
            // Once the priority becomes 2, this block no longer runs, so the baseline stops
            // updating.
            if(tomTomInfo!=null && tomTomInfo.getPriority() == 1 && tomTomInfo.getXyFinal()!=null) {
                Double distanciaIni = loc.distance(tomTomInfo.getXyInicial());
                Double distanciaFin = loc.distance(tomTomInfo.getXyFinal());
                // The first qualifying call only records the baseline and changes nothing on
                // screen.
                if (oldDistanciaInit == null) {
                    oldDistanciaInit = distanciaIni;
                    oldDistanciaFi = distanciaFin;
                } else if (distanciaIni > oldDistanciaInit
                        && distanciaFin < oldDistanciaFi) {
                    // Moving away from the start and towards the end: show distance to the end point
                    tomTomInfo.setPriority(2);
                    // Both views must exist here; if VC is missing, the exception fires after the
                    // priority has already been set to 2.
                    getTextViewDistanciaVC().setPosition(tomTomInfo.getXyFinal().getLon(), tomTomInfo.getXyFinal().getLat());
                    getTextViewDistanciaVS().setPosition(tomTomInfo.getXyFinal().getLon(), tomTomInfo.getXyFinal().getLat());
                    setShowDistanceTextToEnd(getLinearLayoutVC(), true);
                    setShowDistanceTextToEnd(getLinearLayoutVS(), true);
                }else{
                    oldDistanciaInit = distanciaIni;
                    oldDistanciaFi = distanciaFin;
                }
            }
        }catch (Exception e){e.printStackTrace();}
    }

    /**
     * The flag reaches only an EventLayout or an IncidenciaGeneralVSLayout, with EventLayout
     * checked first; null and other layout types are ignored.
     */
    private void setShowDistanceTextToEnd(LinearLayout layout, boolean showLayout) {
        if (layout != null && layout instanceof EventLayout) {
            ((EventLayout)layout).setShowDistanceTextToEnd(showLayout);
        }else if (layout != null && layout instanceof IncidenciaGeneralVSLayout){
            ((IncidenciaGeneralVSLayout)layout).setShowDistanceTextToEnd(showLayout);
        }
    }
}
