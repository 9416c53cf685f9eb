/*
 * Carries a token, an expiration instant and a version code, with the nested Version class holding
 * the known version numbers.
 */
package com.belsator.abertis.aae.Model;

import java.io.Serializable;
import java.util.Date;

public class AuthResponse implements Serializable {

    private String token;
    /**
     * Kept as epoch milliseconds. The Date passed to the constructor or to setExpirationDate must
     * not be null, since both call getTime on it.
     */
    private Long expirationDate;
    private Integer versionCode;

    public AuthResponse() {
    }

    public AuthResponse(String token, Date expirationDate, Integer versionCode) {
        this.token = token;
        this.expirationDate = expirationDate.getTime();
        this.versionCode = versionCode;
    }

    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public void setExpirationDate(Date expirationDate) {
        this.expirationDate = expirationDate.getTime();
    }

    public Date getExpirationDate() {
        // Builds a new Date on each call, so changing the returned Date leaves the stored value
        // alone; returns null when no date was ever set.
        return expirationDate!=null?new Date(expirationDate):null;
    }

    public Integer getVersionCode() {
        return versionCode;
    }

    /**
     * Versionado de los responses
     */
    public static class Version {
        public static final Integer VERSIO_1 = 1;
        public static final Integer VERSIO_2 = 2;
    }
}
