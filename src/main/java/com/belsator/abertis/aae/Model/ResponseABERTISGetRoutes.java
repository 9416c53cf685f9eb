/*
 * Describes one trip as an entry side and an exit side, prefixed entrada and sortida. Each side
 * has an access id, name and type, a date held as a Long, a direction and a road. The class is
 * serializable and read-only: values arrive only through the twelve-argument constructor, and the
 * getters just return them.
 */
package com.belsator.abertis.aae.Model;

import java.io.Serializable;

public class ResponseABERTISGetRoutes implements Serializable {

    private String entradaDirection;
    private Long entradaAccessId;
    private String entradaAccessName;
    private String entradaAccessType;
    /**
     * Entry and exit dates are boxed Longs and may be null.
     */
    private Long entradaDate;
    private String entradaRoad;
    private Long sortidaAccessId;
    private String sortidaAccessName;
    private String sortidaAccessType;
    private Long sortidaDate;
    private String sortidaDirection;
    private String sortidaRoad;

    /**
     * Leaves every field null, and no setter exists to fill them afterwards.
     */
    public ResponseABERTISGetRoutes() {

    }

    /**
     * Argument order differs from field order: sortidaDirection comes tenth and entradaDirection
     * eleventh, after the other entry and exit values, with sortidaRoad last. Callers must follow
     * this parameter order, not the field list.
     */
    public ResponseABERTISGetRoutes(Long entradaAccessId, String entradaAccessName, String entradaAccessType, Long entradaDate, String entradaRoad, Long sortidaAccessId, String sortidaAccessName, String sortidaAccessType, Long sortidaDate, String sortidaDirection, String entradaDirection, String sortidaRoad) {
        this.entradaAccessId = entradaAccessId;
        this.entradaAccessName = entradaAccessName;
        this.entradaAccessType = entradaAccessType;
        this.entradaDate = entradaDate;
        this.entradaRoad = entradaRoad;
        this.sortidaAccessId = sortidaAccessId;
        this.sortidaAccessName = sortidaAccessName;
        this.sortidaAccessType = sortidaAccessType;
        this.sortidaDate = sortidaDate;
        this.sortidaDirection = sortidaDirection;
        this.entradaDirection = entradaDirection;
        this.sortidaRoad = sortidaRoad;
    }


    public String getEntradaDirection() {
        return entradaDirection;
    }

    public Long getEntradaAccessId() {
        return entradaAccessId;
    }

    public String getEntradaAccessName() {
        return entradaAccessName;
    }

    public String getEntradaAccessType() {
        return entradaAccessType;
    }

    public Long getEntradaDate() {
        return entradaDate;
    }

    public String getEntradaRoad() {
        return entradaRoad;
    }

    public Long getSortidaAccessId() {
        return sortidaAccessId;
    }

    public String getSortidaAccessName() {
        return sortidaAccessName;
    }

    public String getSortidaAccessType() {
        return sortidaAccessType;
    }

    public Long getSortidaDate() {
        return sortidaDate;
    }

    public String getSortidaDirection() {
        return sortidaDirection;
    }

    public String getSortidaRoad() {
        return sortidaRoad;
    }


}
