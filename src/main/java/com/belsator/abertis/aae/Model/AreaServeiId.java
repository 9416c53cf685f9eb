package com.belsator.abertis.aae.Model;

import java.io.Serializable;

/**
 * Key of a service area: its PK, its stretch and its kind.
 */
public class AreaServeiId implements Serializable {

    private Integer pk;
    private Integer subtramId;
    private String tipus;

    public Integer getPk() {
        return pk;
    }

    public Integer getSubtramId() {
        return subtramId;
    }

    public String getTipus() {
        return tipus;
    }
}
