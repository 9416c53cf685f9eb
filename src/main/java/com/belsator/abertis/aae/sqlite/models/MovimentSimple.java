package com.belsator.abertis.aae.sqlite.models;

import java.io.Serializable;

/**
 * A movement detected on the network: its number, where (x longitude, y latitude) and when.
 */
public class MovimentSimple implements Serializable {

    private Integer id;
    private Double x;
    private Double y;
    public long timestamp;

    public Integer getId() {
        return id;
    }

    public void setId(Integer id) {
        this.id = id;
    }

    public Double getX() {
        return x;
    }

    public void setX(Double x) {
        this.x = x;
    }

    public Double getY() {
        return y;
    }

    public void setY(Double y) {
        this.y = y;
    }

    public long getTimestamp() {
        return timestamp;
    }

    public void setTimestamp(long timestamp) {
        this.timestamp = timestamp;
    }
}
