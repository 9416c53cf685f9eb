/*
 * Proximity advert: a Publicitat with its own x, y and radius plus a list of Poi points. Its two
 * code methods append one point's x, y and radius to the inherited code, picking the point by
 * index. The list is only set through setPois, so it must be filled before either code method is
 * called with an index.
 */
package com.belsator.abertis.aae.Model.Drupal;

import com.belsator.abertis.aae.Model.impl.WithXYImpl;

import java.io.Serializable;
import java.util.List;

public class PublicitatProximity extends Publicitat implements WithXYImpl, Serializable {

    private List<Poi> pois;

    private Double x;
    private Double y;
    private Integer radi;

    public PublicitatProximity() {
    }


    public PublicitatProximity(Integer id, String codi, Double x, Double y, Integer radi) {
        super(id, codi);
        this.x = x;
        this.y = y;
        this.radi = radi;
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

    public List<Poi> getPois() {
        return pois;
    }

    public void setPois(List<Poi> pois) {
        this.pois = pois;
    }

    /**
     * Appends pipe-separated x, y and radius of pois[i]; throws if pois is null or i is out of
     * range.
     */
    public String getCodi(Integer i) {
        return super.getCodi() + "|" + pois.get(i).getX() + "|" + pois.get(i).getY() + "|" + pois.get(i).getRadi();
    }

    @Override
    public String getCode(Integer id, int types, String... params) {
        // -1 means no index was given, so no point data is appended; only params[0] is read, and a
        // non-numeric value makes parseInt throw NumberFormatException.
        Integer idx = -1;
        if (params != null && params.length > 0) { //solo 1
            idx = Integer.parseInt(params[0]);
        }
        // For example params {"2"} yields the inherited code followed by "|x|y|radi" of the third
        // point.
        return super.getCode(id, types, params)
                + (idx != -1 ?
                ("|" + pois.get(idx).getX() + "|" + pois.get(idx).getY() + "|" + pois.get(idx).getRadi())
                : "");
    }
}
