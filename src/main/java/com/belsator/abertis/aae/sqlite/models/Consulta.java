package com.belsator.abertis.aae.sqlite.models;

/**
 * When and where (x longitude, y latitude; null without a fix) the last traffic request was made.
 */
public class Consulta {

    private Long timestampConsulta;
    private Double x;
    private Double y;

    public Consulta(long timestampConsulta, Double x, Double y) {
        this.timestampConsulta = timestampConsulta;
        this.x = x;
        this.y = y;
    }

    public Long getTimestampConsulta() {
        return timestampConsulta;
    }

    public Double getX() {
        return x;
    }

    public Double getY() {
        return y;
    }
}
