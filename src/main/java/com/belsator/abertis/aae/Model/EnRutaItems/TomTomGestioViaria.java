/*
 * TomTomGestioViaria is a TomTomItem drawn with the incidents icon, the same icon TomTomIncidencia
 * uses. Its equals accepts only another TomTomGestioViaria before comparing fields. The shared
 * icon therefore does not make the two types equal.
 */
package com.belsator.abertis.aae.Model.EnRutaItems;

import android.widget.LinearLayout;

import com.belsator.abertis.aae.Model.TomTomInfo;
import com.belsator.abertis.aae.R;
import com.belsator.abertis.aae.layout.TextViewDistancia;

public class TomTomGestioViaria extends TomTomItem {
    public static final int ICON = R.drawable.ic_incidentes;
    public TomTomGestioViaria(String id, Double x, Double y, Integer pk, String road, String direction, String title, String comentary, TomTomInfo tomTomInfo, TextViewDistancia textViewDistanciaVC, LinearLayout linearLayoutVC, TextViewDistancia textViewDistanciaVS, LinearLayout linearLayoutVS) {
        super(id, ICON,x,y,pk,road,direction, title, comentary, tomTomInfo, textViewDistanciaVC, linearLayoutVC, textViewDistanciaVS,  linearLayoutVS);
    }

    @Override
    public boolean equals(Object o) {
        // Any other type, or null, gives false.
        if(o instanceof TomTomGestioViaria){
            return super.equals(o);
        }
        return false;
    }
}
