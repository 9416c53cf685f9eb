/*
 * Holds one position report: a usuari_id, a velocitat, a tram and a data time. Gson maps each
 * field to the JSON key of the same name, and each can be read or replaced through its getter and
 * setter.
 */
package com.belsator.abertis.aae.Model;

import com.google.gson.annotations.SerializedName;

import java.sql.Timestamp;

public class Posicio {
    @SerializedName("usuari_id")
    private Long usuari_id;

    @SerializedName("velocitat")
    private Integer velocitat;

    @SerializedName("tram")
    private String tram;

    /**
     * java.sql.Timestamp extends java.util.Date, so it also carries nanoseconds beyond the
     * millisecond time.
     */
    @SerializedName("data")
    private Timestamp data;

    public Posicio(Long usuari_id, Integer velocitat, String tram, Timestamp data) {
        this.usuari_id = usuari_id;
        this.velocitat = velocitat;
        this.tram = tram;
        this.data = data;
    }

    public Long getUsuari_id() {

        return usuari_id;
    }

    public void setUsuari_id(Long usuari_id) {
        this.usuari_id = usuari_id;
    }

    public Integer getVelocitat() {
        return velocitat;
    }

    public void setVelocitat(Integer velocitat) {
        this.velocitat = velocitat;
    }

    public String getTram() {
        return tram;
    }

    public void setTram(String tram) {
        this.tram = tram;
    }

    public Timestamp getData() {
        return data;
    }

    public void setData(Timestamp data) {
        this.data = data;
    }
}
