/*
 * Retencio is an IncidenciaGeneral drawn with the retentions icon. Its equals accepts only another
 * Retencio and then defers to the superclass comparison. A matching item of any other type is
 * therefore never equal to it.
 */
package com.belsator.abertis.aae.Model.EnRutaItems;

import android.widget.LinearLayout;

import com.belsator.abertis.aae.R;
import com.belsator.abertis.aae.layout.TextViewDistancia;

public class Retencio extends IncidenciaGeneral {
    public static final int ICON = R.drawable.ic_retencions;
    public Retencio(String id, Double x, Double y, Integer pk, String road, String direction, String title, String comentary,TextViewDistancia textViewDistanciaVC, LinearLayout linearLayoutVC, TextViewDistancia textViewDistanciaVS, LinearLayout linearLayoutVS) {
        super(id, ICON,x,y,pk,road,direction, title, comentary, textViewDistanciaVC, linearLayoutVC,textViewDistanciaVS,  linearLayoutVS);
    }

    @Override
    public boolean equals(Object o) {
        // Anything else, or null, gives false without a field comparison.
        if(o instanceof Retencio){
            return super.equals(o);
        }
        return false;
    }
}
