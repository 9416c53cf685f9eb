/*
 * Base point for radar data: a longitude, a latitude and a direction string, set once in the
 * constructor. The coordinates come from primitives, so after construction the getters' unboxing
 * always has a value.
 */
package com.belsator.abertis.aae.sqlite.models;

import java.io.Serializable;

public class ItemRadar implements Serializable {

    Double longitude;
    Double latitude;
    String sentit;

    public ItemRadar(double lon, double lat, String sentit) {
        this.longitude = lon;
        this.latitude = lat;
        this.sentit = sentit;
    }

    public double getLongitude() {
        return longitude;
    }

    public double getLatitude() {
        return latitude;
    }

    public String getSentit() {
        return sentit;
    }
}
