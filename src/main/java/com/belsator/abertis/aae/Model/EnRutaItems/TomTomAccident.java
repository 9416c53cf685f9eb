/*
 * TomTomAccident is a TomTomItem drawn with the accidents icon, and it passes its TomTomInfo up
 * unchanged. Its equals requires another TomTomAccident before comparing fields in the superclass.
 * It is therefore kept apart from other TomTom types that hold the same data.
 */
package com.belsator.abertis.aae.Model.EnRutaItems;

import android.widget.LinearLayout;

import com.belsator.abertis.aae.Model.TomTomInfo;
import com.belsator.abertis.aae.R;
import com.belsator.abertis.aae.layout.TextViewDistancia;

public class TomTomAccident extends TomTomItem {
    public static final int ICON = R.drawable.ic_accidentes;
    public TomTomAccident(String id, Double x, Double y, Integer pk, String road, String direction, String title, String comentary, TomTomInfo tomTomInfo, TextViewDistancia textViewDistanciaVC, LinearLayout linearLayoutVC, TextViewDistancia textViewDistanciaVS, LinearLayout linearLayoutVS) {
        super(id, ICON,x,y,pk,road,direction, title, comentary, tomTomInfo, textViewDistanciaVC, linearLayoutVC, textViewDistanciaVS,  linearLayoutVS);
    }
    @Override
    public boolean equals(Object o) {
        // Any other type, or null, gives false.
        if(o instanceof TomTomAccident){
            return super.equals(o);
        }
        return false;
    }
}
