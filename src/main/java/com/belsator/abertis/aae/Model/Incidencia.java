/*
 * Holds one incident record whose fields Gson fills from JSON, plus fields the program sets
 * afterwards: a distance, two TomTom flags and a TomTomInfo. TomTomInfo.comparator reads getId and
 * getTomTomInfo to order incidents, so id must be non-null for sorting.
 */
package com.belsator.abertis.aae.Model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class Incidencia  implements Serializable {
    /**
     * Fields without SerializedName are still read by Gson under their own field names, so the
     * JSON keys here are road, direction, x and y.
     */
    private String road;
    private String direction;
    private Double x;
    private Double y;

    @SerializedName("id")
    private String id;

    @SerializedName("title")
    private String title;

    @SerializedName("desc")
    private String desc;
    @SerializedName("level_number")
    private String level_number;
    @SerializedName("tipus")
    private String tipus;
    @SerializedName("pk")
    private Integer pk;


    /**
     * dist, the two flags and tomTomInfo are public and also have setters. The flags start false
     * and the other two start null until set.
     */
    public Integer dist;
    public boolean tomtom =false;
    public boolean tomtomByGeometry =false;
    public TomTomInfo tomTomInfo;

    public String getRoad() {
        return road;
    }

    public String getDirection() {
        return direction;
    }

    public Double getX() {
        return x;
    }

    public Double getY() {
        return y;
    }

    public String getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }

    public String getDesc() {
        return desc;
    }

    public String getLevel_number() {
        return level_number;
    }

    public String getTipus() {
        return tipus;
    }

    public Integer getPk() {
        return pk;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public Integer getDist() {
        return dist;
    }

    public void setDist(Integer dist) {
        this.dist = dist;
    }

    public boolean isTomtom() {
        return tomtom;
    }

    public void setTomtom(boolean tomtom) {
        this.tomtom = tomtom;
    }

    public TomTomInfo getTomTomInfo() {
        return tomTomInfo;
    }

    public void setTomTomInfo(TomTomInfo tomTomInfo) {
        this.tomTomInfo = tomTomInfo;
    }

    public boolean isTomtomByGeometry() {
        return tomtomByGeometry;
    }

    public void setTomtomByGeometry(boolean tomtomByGeometry) {
        this.tomtomByGeometry = tomtomByGeometry;
    }
}
