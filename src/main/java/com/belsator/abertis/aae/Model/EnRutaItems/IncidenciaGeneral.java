/*
 * Common base for incident items: it adds no state and passes every constructor argument,
 * including the icon id, straight to Item.
 */
package com.belsator.abertis.aae.Model.EnRutaItems;

import android.widget.LinearLayout;

import com.belsator.abertis.aae.layout.TextViewDistancia;

public class IncidenciaGeneral extends Item {

    public IncidenciaGeneral(String codi, int iconId, Double x, Double y, Integer id, String title, String descTrams,
                             String datainici, String datafi, TextViewDistancia distancia, LinearLayout layoutDistance,
                             TextViewDistancia distanciaFita, LinearLayout layoutDistanceFita) {
        super(codi, iconId, x, y, id, title, descTrams, datainici, datafi, distancia, layoutDistance,
                distanciaFita, layoutDistanceFita);
    }

    /**
     * Limits equality to IncidenciaGeneral and its subclasses, then uses Item's comparison; each
     * subclass adds a narrower instanceof test on top.
     */
    @Override
    public boolean equals(Object o) {
        if (o instanceof IncidenciaGeneral) {
            return (super.equals(o));
        } else {
            return false;
        }
    }
}
