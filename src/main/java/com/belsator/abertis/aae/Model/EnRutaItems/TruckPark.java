/*
 * TruckPark is a plain Item drawn with the truck icon. Its equals requires the other object to be
 * a TruckPark before Item compares the data fields. Truck parks therefore never equal other item
 * types that hold the same data.
 */
package com.belsator.abertis.aae.Model.EnRutaItems;

import android.widget.LinearLayout;

import com.belsator.abertis.aae.R;
import com.belsator.abertis.aae.layout.TextViewDistancia;

public class TruckPark extends Item {
    public static final int ICON = R.drawable.ic_truck;

    public TruckPark(String id, Double x, Double y, Integer pk, String road, String direction, String title, String comentary, TextViewDistancia textViewDistanciaVC, LinearLayout linearLayoutVC, TextViewDistancia textViewDistanciaVS, LinearLayout linearLayoutVS) {
        super(id, ICON,x,y,pk,road,direction, title, comentary,textViewDistanciaVC, linearLayoutVC,textViewDistanciaVS, linearLayoutVS);
    }

    @Override
    public boolean equals(Object o) {
        // Any other type, or null, gives false.
        if(o instanceof TruckPark){
            return super.equals(o);
        }
        return false;
    }
}
