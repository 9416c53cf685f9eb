/*
 * Route incident built on IncidenciaGeneral with a default icon. One constructor takes an explicit
 * icon id, which the subclasses in this package use to pass their own ICON, while the other fills
 * in this class's ICON. equals narrows equality to Incidencia instances before deferring to the
 * parent chain.
 */
package com.belsator.abertis.aae.Model.EnRutaItems;

import android.widget.LinearLayout;

import com.belsator.abertis.aae.R;
import com.belsator.abertis.aae.layout.TextViewDistancia;

public class Incidencia extends IncidenciaGeneral {

    public static final int ICON = R.drawable.ic_incidentes;

    /**
     * Icon-taking constructor; IncidenciaMeteorologica, IncidenciaObjecte and
     * IncidenciaVehicleVorera all call this one with their own constant.
     */
    public Incidencia(String codi, int iconId, Double x, Double y, Integer id, String title, String descTrams,
                       String datainici, String datafi, TextViewDistancia distancia, LinearLayout layoutDistance,
                       TextViewDistancia distanciaFita, LinearLayout layoutDistanceFita) {
        super(codi, iconId, x, y, id, title, descTrams, datainici, datafi, distancia, layoutDistance,
                distanciaFita, layoutDistanceFita);
    }

    /**
     * Uses this class's ICON, for an incident with no more specific type.
     */
    public Incidencia(String codi, Double x, Double y, Integer id, String title, String descTrams, String datainici,
                      String datafi, TextViewDistancia distancia, LinearLayout layoutDistance,
                      TextViewDistancia distanciaFita, LinearLayout layoutDistanceFita) {
        super(codi, ICON, x, y, id, title, descTrams, datainici, datafi, distancia, layoutDistance,
                distanciaFita, layoutDistanceFita);
    }

    /**
     * Rejects anything that is not an Incidencia first; the parent then repeats its own
     * IncidenciaGeneral check before the Item comparison.
     */
    @Override
    public boolean equals(Object o) {
        if (o instanceof Incidencia) {
            return (super.equals(o));
        } else {
            return false;
        }
    }
}
