package com.belsator.abertis.aae.Model;

import java.io.Serializable;

/**
 * A variable-message sign (EstatTransit paneles) and its two text lines. x is the longitude, y the
 * latitude.
 */
public class Equipament implements Serializable {

    private String id;
    private String message1;
    private String message2;
    private Double x;
    private Double y;
    private Integer pk;
    private String road;
    private String direction;

    public String getId() {
        return id;
    }

    public String getMessage1() {
        return message1;
    }

    public String getMessage2() {
        return message2;
    }

    public Double getX() {
        return x;
    }

    public Double getY() {
        return y;
    }

    public Integer getPk() {
        return pk;
    }

    public String getRoad() {
        return road;
    }

    public String getDirection() {
        return direction;
    }
}
