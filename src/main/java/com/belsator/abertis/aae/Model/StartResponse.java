/*
 * Extends Authentication with start-up data: an initial Publicitat, two lists of
 * PublicitatProximity (one for proximity items and one for promos) and a dbVersion number. Both
 * lists start empty, so their getters return a list rather than null unless setPublicitatProximity
 * is given null.
 */
package com.belsator.abertis.aae.Model;

import com.belsator.abertis.aae.Model.Drupal.Publicitat;
import com.belsator.abertis.aae.Model.Drupal.PublicitatProximity;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class StartResponse extends Authentication implements Serializable {

    public Publicitat publicitatInicial;
    public List<PublicitatProximity> publicitatProximity = new ArrayList<>();
    /**
     * promos has no setter, so callers can change it only by mutating the list that getPromos
     * returns.
     */
    public List<PublicitatProximity> promos = new ArrayList<>();
    public Integer dbVersion;

    public StartResponse() {
    }


    public Publicitat getPublicitatInicial() {
        return publicitatInicial;
    }

    public void setPublicitatInicial(Publicitat publicitatInicial) {
        this.publicitatInicial = publicitatInicial;
    }

    public List<PublicitatProximity> getPublicitatProximity() {
        return publicitatProximity;
    }

    public void setPublicitatProximity(List<PublicitatProximity> publicitatProximity) {
        this.publicitatProximity = publicitatProximity;
    }

    public List<PublicitatProximity> getPromos() {
        return promos;
    }

    public Integer getDbVersion() {
        return dbVersion;
    }

    public void setDbVersion(Integer dbVersion) {
        this.dbVersion = dbVersion;
    }
}
