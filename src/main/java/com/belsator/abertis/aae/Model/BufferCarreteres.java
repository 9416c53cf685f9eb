/*
 * Plain serializable record of five fields, id, abertis, via_codi, telefon and cop, each null
 * until its setter runs.
 */
package com.belsator.abertis.aae.Model;

import java.io.Serializable;

public class BufferCarreteres implements Serializable {


    private Integer id;
    /**
     * abertis is an Integer, so unboxing it into an int or a condition throws when it was never
     * set.
     */
    private Integer abertis;
    private String via_codi;
    private String telefon;
    private String cop;

    public Integer getId() {
        return id;
    }

    public void setId(Integer id) {
        this.id = id;
    }

    public Integer getAbertis() {
        return abertis;
    }

    public void setAbertis(Integer abertis) {
        this.abertis = abertis;
    }

    public String getVia_codi() {
        return via_codi;
    }

    public void setVia_codi(String via_codi) {
        this.via_codi = via_codi;
    }

    public String getTelefon() {
        return telefon;
    }

    public void setTelefon(String telefon) {
        this.telefon = telefon;
    }

    public String getCop() {
        return cop;
    }

    public void setCop(String cop) {
        this.cop = cop;
    }
}
