/*
 * Incidencia subclass that supplies its own ICON to the icon-taking parent constructor and
 * forwards every other argument unchanged, adding no state.
 */
package com.belsator.abertis.aae.Model.EnRutaItems;

import android.widget.LinearLayout;

import com.belsator.abertis.aae.R;
import com.belsator.abertis.aae.layout.TextViewDistancia;

public class IncidenciaObjecte extends Incidencia {

    public static final int ICON = R.drawable.ic_objeto_calzada;

    public IncidenciaObjecte(String codi, Double x, Double y, Integer id, String title, String descTrams,
                              String datainici, String datafi, TextViewDistancia distancia, LinearLayout layoutDistance,
                              TextViewDistancia distanciaFita, LinearLayout layoutDistanceFita) {
        super(codi, ICON, x, y, id, title, descTrams, datainici, datafi, distancia, layoutDistance,
                distanciaFita, layoutDistanceFita);
    }

    /**
     * Checks for IncidenciaObjecte before the inherited chain, so a plain Incidencia or another
     * subclass never equals it.
     */
    @Override
    public boolean equals(Object o) {
        if (o instanceof IncidenciaObjecte) {
            return (super.equals(o));
        } else {
            return false;
        }
    }
}
