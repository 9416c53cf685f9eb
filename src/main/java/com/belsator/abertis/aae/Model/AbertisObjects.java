/*
 * Gathers several lists of model objects, a GeocodingResponse and a municipio string into one
 * Serializable holder that callers fill and read as a unit. Every field is public, so callers can
 * assign it directly or go through the accessors. The accessors return and store the same list
 * references without copying them. Java serialization of an instance also needs every element type
 * and GeocodingResponse to be serializable.
 */
package com.belsator.abertis.aae.Model;

import java.io.Serializable;
import java.util.LinkedList;
import java.util.List;

public class AbertisObjects implements Serializable {

    /**
     * Each list starts as an empty LinkedList, so a default-built instance reads empty lists
     * rather than null until something assigns null.
     */
    public List<Incidencia> incidencias = new LinkedList<>();
    public List<RadarResponse> radars = new LinkedList<>();
    /**
     * nivelServicios holds the same Incidencia type as incidencias, and parquesCamiones the same
     * AreaServei type as areasServicio, so the two lists in each pair are told apart only by the
     * field they sit in.
     */
    public List<Incidencia> nivelServicios = new LinkedList<>();
    public List<Acces> salidas = new LinkedList<>();
    public List<AreaServei> areasServicio = new LinkedList<>();
    public List<AreaServei> parquesCamiones = new LinkedList<>();
    public List<Equipament> paneles = new LinkedList<>();
    public List<Subtravel> tiempoRecorrido = new LinkedList<>();
    /**
     * radars and geocoding are set by neither the full constructor nor a setter, so they change
     * only through direct assignment to the public field.
     */
    public GeocodingResponse geocoding;
    public String municipio;

    public AbertisObjects () {

    }

    /**
     * Replaces eight fields with the given references, nulls included; radars keeps its empty list
     * and geocoding stays null.
     */
    public AbertisObjects(List<Incidencia> incidencias, List<Incidencia> nivelServicios, List<Acces> salidas, List<AreaServei> areasServicio, List<AreaServei> parquesCamiones, List<Equipament> paneles, List<Subtravel> tiempoRecorrido, String municipio) {
        this.incidencias = incidencias;
        this.nivelServicios = nivelServicios;
        this.salidas = salidas;
        this.areasServicio = areasServicio;
        this.parquesCamiones = parquesCamiones;
        this.paneles = paneles;
        this.tiempoRecorrido = tiempoRecorrido;
        this.municipio = municipio;
    }

    public List<AreaServei> getParquesCamiones() {
        return parquesCamiones;
    }

    public List<Incidencia> getIncidencias() {
        return incidencias;
    }

    public List<RadarResponse> getRadars() {
        return radars;
    }

    public void setIncidencias(List<Incidencia> incidencias) {
        this.incidencias = incidencias;
    }

    public List<Incidencia> getNivelServicios() {
        return nivelServicios;
    }

    public void setNivelServicios(List<Incidencia> nivelServicios) {
        this.nivelServicios = nivelServicios;
    }

    public List<Acces> getSalidas() {
        return salidas;
    }

    public void setSalidas(List<Acces> salidas) {
        this.salidas = salidas;
    }

    public List<AreaServei> getAreasServicio() {
        return areasServicio;
    }

    public void setAreasServicio(List<AreaServei> areasServicio) {
        this.areasServicio = areasServicio;
    }

    public List<Equipament> getPaneles() {
        return paneles;
    }

    public void setPaneles(List<Equipament> paneles) {
        this.paneles = paneles;
    }

    public List<Subtravel> getTiempoRecorrido() {
        return tiempoRecorrido;
    }

    public void setTiempoRecorrido(List<Subtravel> tiempoRecorrido) {
        this.tiempoRecorrido = tiempoRecorrido;
    }

    public GeocodingResponse getGeocoding() {
        return geocoding;
    }

    public String getMunicipio() {
        return municipio;
    }
}
