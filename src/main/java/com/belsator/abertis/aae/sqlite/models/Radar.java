/*
 * Radar position extending ItemRadar, with an id, a type, a road, a section id, a speed and its
 * list of PKsRadar entries. The constructor and setpKsRadars both sort a non-null list with
 * PKsRadar.compareTo before storing it. Equality and hashing use only id.
 */
package com.belsator.abertis.aae.sqlite.models;

import com.belsator.abertis.aae.utils.StringUtils;

import java.io.Serializable;
import java.util.Collections;
import java.util.List;

public class Radar extends ItemRadar implements Serializable {

    String id;
    String tipo;
    List<PKsRadar> pKsRadars;
    String via;
    String tramId;
    Float velocitat;

    /**
     * Static, so a single value is shared by every Radar instance; nothing in this class assigns
     * it.
     */
    public static Radar oposat ;

    public Radar(double lon, double lat, String sentit,String id,String tipo, String via,Float velocitat,String tramId, List<PKsRadar> pKsRadars) {
        super(lon, lat, sentit);
        this.id = id;
        this.tipo = tipo;
        // Collections.sort reorders the caller's list in place, and that same list is then stored;
        // null is stored without sorting.
        if(pKsRadars != null){
            Collections.sort(pKsRadars);
        }
        this.pKsRadars = pKsRadars;
        this.via = via;
        this.tramId = tramId;
        this.velocitat = velocitat;
    }


    @Override
    public boolean equals(Object o) {
        if (o instanceof Radar) {
            return StringUtils.equals(this.id, ((Radar) o).getId());
        } else {
            return false;
        }
    }

    @Override
    public int hashCode() {
        return id != null ? id.hashCode() : 0;
    }
    public String getTipo() {
        return tipo;
    }

    public String getId() {
        return id;
    }

    public List<PKsRadar> getpKsRadars() {
        return pKsRadars;
    }

    public void setpKsRadars(List<PKsRadar> pKsRadars) {
        if(pKsRadars != null){
            Collections.sort(pKsRadars);
        }
        this.pKsRadars = pKsRadars;
    }
    /**
     * velocitat is a boxed Float and may be null.
     */
    public Float getVelocitat() {
        return velocitat;
    }

    public String getVia() {
        return via;
    }

    public void setTramId(String tramId) {
        this.tramId = tramId;
    }

    public String getTramId() {
        return tramId;
    }

}
