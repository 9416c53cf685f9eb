/*
 * Plain serializable point of interest holding x and y coordinates, a radius and a delta, all
 * boxed and so nullable. It satisfies WithXYImpl through getX and getY, and PublicitatProximity
 * keeps a list of these and reads the coordinates and radius when building its codes.
 */
package com.belsator.abertis.aae.Model.Drupal;

import com.belsator.abertis.aae.Model.impl.WithXYImpl;

import java.io.Serializable;

public class Poi implements WithXYImpl, Serializable {

    private Double x;
    private Double y;
    private Integer radi;
    private Integer delta;

    public Poi(Double x, Double y, Integer radi, Integer delta) {
        this.x = x;
        this.y = y;
        this.radi = radi;
        this.delta = delta;
    }

    /**
     * Leaves every field null, so getRadi and getDelta return null until the setters run.
     */
    public Poi() {
    }


    public Integer getRadi() {
        return radi;
    }

    public void setRadi(Integer radi) {
        this.radi = radi;
    }

    public void setX(Double x) {
        this.x = x;
    }

    public void setY(Double y) {
        this.y = y;
    }

    @Override
    public Double getX() {
        return x;
    }

    @Override
    public Double getY() {
        return y;
    }

    public Integer getDelta() {
        return delta;
    }

    public void setDelta(Integer delta) {
        this.delta = delta;
    }
}
