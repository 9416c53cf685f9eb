package com.belsator.abertis.aae.Model;

import java.io.Serializable;

/**
 * A mobile radar (EstatTransit radars). x is the longitude, y the latitude.
 */
public class RadarResponse implements Serializable {

    private String road;
    private Integer velocitatMaxima;
    private Double x;
    private Double y;

    public String getRoad() {
        return road;
    }

    public Integer getVelocitatMaxima() {
        return velocitatMaxima;
    }

    public Double getX() {
        return x;
    }

    public Double getY() {
        return y;
    }
}
