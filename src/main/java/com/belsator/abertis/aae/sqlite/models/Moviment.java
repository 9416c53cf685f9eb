/*
 * Extends MovimentSimple with toll and control-point details of one movement: entry and exit point
 * ids, kilometre point, direction, toll and lane names, and several flags. It is a plain holder.
 * Every setter writes its own field directly, and no method reads one field to derive another.
 */
package com.belsator.abertis.aae.sqlite.models;

public class Moviment extends MovimentSimple {

    public String tipusPeatge;
    public boolean canviVia = false;

    public String entrada_pcn1;
    public String sortida_pcn1;
    public boolean estic_abertis;
    public Integer puntKm;
    public String sentit;
    public String nomPeatge;
    public String via_id;
    /**
     * These three flags are boxed Boolean initialised to false, so their getters return false
     * rather than null until a caller stores another value, null included.
     */
    public Boolean limit = false;
    public Boolean isAcces = false;
    public Boolean timeOut = false;

    public Boolean getTimeOut() {
        return timeOut;
    }

    public void setTimeOut(Boolean timeOut) {
        this.timeOut = timeOut;
    }

    public Boolean getIsAcces() {
        return isAcces;
    }

    public void setIsAcces(Boolean isAcces) {
        this.isAcces = isAcces;
    }

    public Boolean getLimit() {
        return limit;
    }

    public void setLimit(Boolean limit) {
        this.limit = limit;
    }


    public String getTipusPeatge() {
        return tipusPeatge;
    }

    public void setTipusPeatge(String tipusPeatge) {
        this.tipusPeatge = tipusPeatge;
    }

    public boolean isCanviVia() {
        return canviVia;
    }

    public void setCanviVia(boolean canviVia) {
        this.canviVia = canviVia;
    }

    public String getEntrada_pcn1() {
        return entrada_pcn1;
    }

    public void setEntrada_pcn1(String entrada_pcn1) {
        this.entrada_pcn1 = entrada_pcn1;
    }

    public String getSortida_pcn1() {
        return sortida_pcn1;
    }

    public void setSortida_pcn1(String sortida_pcn1) {
        this.sortida_pcn1 = sortida_pcn1;
    }

    public boolean isEstic_abertis() {
        return estic_abertis;
    }

    public void setEstic_abertis(boolean estic_abertis) {
        this.estic_abertis = estic_abertis;
    }

    public Integer getPuntKm() {
        return puntKm;
    }

    public void setPuntKm(Integer puntKm) {
        this.puntKm = puntKm;
    }

    public String getSentit() {
        return sentit;
    }

    public void setSentit(String sentit) {
        this.sentit = sentit;
    }

    public String getNomPeatge() {
        return nomPeatge;
    }

    public void setNomPeatge(String nomPeatge) {
        this.nomPeatge = nomPeatge;
    }

    public String getVia_id() {
        return via_id;
    }

    public void setVia_id(String via_id) {
        this.via_id = via_id;
    }

    /**
     * super() runs MovimentSimple's no-arg constructor first; the assignment to isBarreraDePass
     * matches the default a primitive boolean already has.
     */
    public Moviment() {
        super();
        this.isBarreraDePass = false;
    }

    /**
     * Unlike the other fields this one is private, so outside code reaches it only through
     * setIsBarreraDePass and isBarreraDePass.
     */
    private boolean isBarreraDePass;

    public void setIsBarreraDePass(boolean isBarreraDePass) {
        this.isBarreraDePass = isBarreraDePass;
    }

    public boolean isBarreraDePass() {
        return isBarreraDePass;
    }


}
