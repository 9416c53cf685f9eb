/*
 * Serializable, read-only view of one road access: it has only getters, and every field may be
 * null, the numbers included, since they are boxed.
 */
package com.belsator.abertis.aae.Model;

import java.io.Serializable;

/**
 * A motorway exit or entry (EstatTransit salidas). x is the longitude, y the latitude.
 */
public class Acces implements Serializable {

    private AccesId id;
    private String num;
    private String nom;
    /**
     * x and y are boxed Doubles; unboxing a null one to build a map point throws
     * NullPointerException.
     */
    private Double x;
    private Double y;
    private Integer pk;
    private String road;
    private String direction;

    public AccesId getId() {
        return id;
    }

    public String getNum() {
        return num;
    }

    public String getNom() {
        return nom;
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
