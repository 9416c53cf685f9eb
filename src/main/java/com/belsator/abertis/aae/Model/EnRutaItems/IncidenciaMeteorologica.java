/*
 * Incidencia subclass that fixes the icon to its own ICON constant through the icon-taking parent
 * constructor and otherwise forwards every argument unchanged.
 */
package com.belsator.abertis.aae.Model.EnRutaItems;

import android.widget.LinearLayout;

import com.belsator.abertis.aae.R;
import com.belsator.abertis.aae.layout.TextViewDistancia;

public class IncidenciaMeteorologica extends Incidencia {

    public static final int ICON = R.drawable.ic_vehiculo_arcen;

    public IncidenciaMeteorologica(String codi, Double x, Double y, Integer id, String title, String descTrams,
                              String datainici, String datafi, TextViewDistancia distancia, LinearLayout layoutDistance,
                              TextViewDistancia distanciaFita, LinearLayout layoutDistanceFita) {
        super(codi, ICON, x, y, id, title, descTrams, datainici, datafi, distancia, layoutDistance,
                distanciaFita, layoutDistanceFita);
    }

    /**
     * Can only equal instances of its own class or subclasses; each parent level then repeats its
     * own instanceof test before Item compares.
     */
    @Override
    public boolean equals(Object o) {
        if (o instanceof IncidenciaMeteorologica) {
            return (super.equals(o));
        } else {
            return false;
        }
    }
}
