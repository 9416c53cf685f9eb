/*
 * Accident item on the route: extends IncidenciaGeneral directly, not Incidencia, and always
 * passes its own ICON instead of taking an icon argument.
 */
package com.belsator.abertis.aae.Model.EnRutaItems;

import android.widget.LinearLayout;

import com.belsator.abertis.aae.R;
import com.belsator.abertis.aae.layout.TextViewDistancia;

public class Accident extends IncidenciaGeneral {

    public static final int ICON = R.drawable.ic_accidentes;

    public Accident(String codi, Double x, Double y, Integer id, String title, String descTrams, String datainici,
                    String datafi, TextViewDistancia distancia, LinearLayout layoutDistance,
                    TextViewDistancia distanciaFita, LinearLayout layoutDistanceFita) {
        super(codi, ICON, x, y, id, title, descTrams, datainici, datafi,
                distancia, layoutDistance, distanciaFita, layoutDistanceFita);
    }

    /**
     * Anything that is not an Accident is rejected before the inherited comparison runs.
     */
    @Override
    public boolean equals(Object o) {
        if (o instanceof Accident) {
            return (super.equals(o));
        } else {
            return false;
        }
    }
}
