/*
 * Sortida is an Item drawn with the exit icon. Its equals requires the other object to be a
 * Sortida before Item's field comparison runs. Exits therefore never equal other item types that
 * hold the same data.
 */
package com.belsator.abertis.aae.Model.EnRutaItems;

import android.widget.LinearLayout;

import com.belsator.abertis.aae.R;
import com.belsator.abertis.aae.layout.TextViewDistancia;

public class Sortida extends Item {
    public static final int ICON = R.drawable.ic_salida;
    public Sortida(String id, Double x, Double y, Integer pk, String road, String direction, String title, String comentary,TextViewDistancia textViewDistanciaVC, LinearLayout linearLayoutVC, TextViewDistancia textViewDistanciaVS, LinearLayout linearLayoutVS) {
        super(id, ICON,x,y,pk,road,direction, title, comentary, textViewDistanciaVC, linearLayoutVC,textViewDistanciaVS,  linearLayoutVS);
    }

    @Override
    public boolean equals(Object o) {
        // Any other type, or null, gives false.
        if(o instanceof Sortida){
            return super.equals(o);
        }
        return false;
    }
}
