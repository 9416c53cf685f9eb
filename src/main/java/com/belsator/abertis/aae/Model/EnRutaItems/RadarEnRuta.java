/*
 * RadarEnRuta is an Item drawn with the radar icon. It also carries velocitatMaxima, which is set
 * once in the constructor and read through its getter. equals requires the other object to be a
 * RadarEnRuta and then compares Item's fields.
 */
package com.belsator.abertis.aae.Model.EnRutaItems;

import android.widget.LinearLayout;

import com.belsator.abertis.aae.R;
import com.belsator.abertis.aae.layout.TextViewDistancia;

public class RadarEnRuta extends Item {
    public static final int ICON = R.drawable.ic_radares;

    /**
     * Not part of equals, so two radars that differ only in this value are equal.
     */
    private Integer velocitatMaxima;
    public RadarEnRuta(String id, Double x, Double y, Integer pk, String road, String direction, String title, String comentary, Integer velocitatMaxima, TextViewDistancia textViewDistanciaVC, LinearLayout linearLayoutVC, TextViewDistancia textViewDistanciaVS, LinearLayout linearLayoutVS) {
        super(id, ICON, x,y,pk,road,direction, title, comentary, textViewDistanciaVC, linearLayoutVC,textViewDistanciaVS,  linearLayoutVS);
        this.velocitatMaxima = velocitatMaxima;
    }
    @Override
    public boolean equals(Object o) {
        // Any other type, or null, gives false.
        if(o instanceof RadarEnRuta){
            return super.equals(o);
        }
        return false;
    }

    public Integer getVelocitatMaxima() {
        return velocitatMaxima;
    }
}
