package com.belsator.abertis.aae.Model;

import java.io.Serializable;

/**
 * The road found at the position (EstatTransit geocoding).
 */
public class GeocodingResponse implements Serializable {

    private String road;

    public String getRoad() {
        return road;
    }
}
