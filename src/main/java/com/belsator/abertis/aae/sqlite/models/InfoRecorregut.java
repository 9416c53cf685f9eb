/*
 * Holds one route's figures as a mutable bean: an origin and a destination string plus three
 * times, each read and set on its own, with no derived values and no checks between them.
 */
package com.belsator.abertis.aae.sqlite.models;

public class InfoRecorregut {

    private String origen;
    private String desti;
    /**
     * The three times are boxed Integer, so any of them may be null; the constructor stores them
     * as given, and nothing here requires the estimate or the delay to agree with the normal time.
     */
    private Integer tempsNormal;
    private Integer tempsEstimado;
    private Integer tempsDemora;

    public InfoRecorregut(String origen, String desti, Integer tempsNormal, Integer tempsEstimado, Integer tempsDemora){
        this.origen = origen;
        this.desti = desti;
        this.tempsNormal = tempsNormal;
        this.tempsEstimado = tempsEstimado;
        this.tempsDemora = tempsDemora;
    }

    public String getOrigen() {
        return origen;
    }

    public void setOrigen(String origen) {
        this.origen = origen;
    }

    public String getDesti() {
        return desti;
    }

    public void setDesti(String desti) {
        this.desti = desti;
    }

    public Integer getTempsNormal() {
        return tempsNormal;
    }

    public void setTempsNormal(Integer tempsNormal) {
        this.tempsNormal = tempsNormal;
    }

    public Integer getTempsEstimado() {
        return tempsEstimado;
    }

    public void setTempsEstimado(Integer tempsEstimado) {
        this.tempsEstimado = tempsEstimado;
    }

    public Integer getTempsDemora() {
        return tempsDemora;
    }

    public void setTempsDemora(Integer tempsDemora) {
        this.tempsDemora = tempsDemora;
    }
}
