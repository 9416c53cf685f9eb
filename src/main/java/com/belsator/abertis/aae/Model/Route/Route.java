/*
 * Serializable model of one planned route: its endpoints and optional waypoint with names, text
 * costs and times, WKT shape, map-layer visibility flags, POIs, restrictions and an error message.
 * Coordinates are held as plain doubles. Getters rebuild them into a new LatLng on each call or
 * join them into a "lat,lng" string. The waypoint flag is fixed by the constructor, and the
 * optimal flag can only be switched on.
 */
package com.belsator.abertis.aae.Model.Route;

import com.google.android.gms.maps.model.LatLng;
import com.belsator.abertis.aae.Model.Poi;

import java.io.Serializable;
import java.util.Date;
import java.util.List;
import java.util.Map;

public class Route implements Serializable{

	// Restricciones
	  public enum Restriccions {weight, eweightAxl, height, length, maxvel, rimp, width};	  
	  
	// Identificador del trayecto
	  private String id;
	  
	// Rutas optimas
	  private boolean optima = false;
	  /**
	   * Has no initializer, so it starts false until setSaved is called.
	   */
	  private boolean saved;
	  
	// Fecha de creación
	  private Date 	dateCreated = new Date();
	  
	// Extremos de la ruta
	  private String origenName;
	  /**
	   * Stored as primitive doubles and not as a LatLng; the LatLng getters rebuild one from these
	   * pairs.
	   */
	  private double origenLat;
	  private double origenLng;
	  private String destiName;
	  private double destiLat;
	  private double destiLng;
	  /**
	   * True only when the constructor received a non-null waypoint LatLng; no setter changes it.
	   */
	  private boolean puntPas = false;
	  private String puntPasName; 
	  /**
	   * Left at 0.0 when no waypoint was given.
	   */
	  private double puntPasLat;
	  private double puntPasLng;
	  
	// Costes y tiempos
	  private String realtime;
	  /**
	   * Held as strings exactly as set; nothing in this class parses or checks them.
	   */
	  private String time;
	  private String dist;
	  private String cost1;
	  private String cost2;
	  private String cost3;
	  
	// Ruta WKT
	  private WktGeometry WKT;
	  
	// Visibilidad de elementos del itinerario en mapa
	  private boolean rutaTurismo;
	  private boolean markersServicios;
	  private boolean markersIncidencias;
	  private boolean markersPIT;
	  private boolean markersRestaurantes;
	  private boolean markersHoteles;
	  
	// lista de POIs de esa ruta
	  private List<Poi> lPois;
	  
	// lista de Restricciones
	  private Map<Restriccions, String> restrictions;
	  
	// Mensaje de error
	  private String error;
	  
	  /**
	   * origenLatLng and destiLatLng must not be null, because their fields are read directly. A
	   * null puntPasLatLng means there is no waypoint, and puntPasName is then ignored. The
	   * restrictions map is stored by reference, not copied.
	   */
	  public Route(String origenName, LatLng origenLatLng, String destiName, LatLng destiLatLng, String puntPasName, LatLng puntPasLatLng, Map<Restriccions, String> restrictions) {
		  this.origenName = origenName;
		  this.origenLat = origenLatLng.latitude;
		  this.origenLng = origenLatLng.longitude;
		  
		  this.destiName = destiName;
		  this.destiLat = destiLatLng.latitude;
		  this.destiLng = destiLatLng.longitude;
		  
		  if(puntPasLatLng != null){
			  puntPas = true;
			  this.puntPasName = puntPasName;
			  this.puntPasLat = puntPasLatLng.latitude;
			  this.puntPasLng = puntPasLatLng.longitude;
		  }
		  
		  // Every map layer starts hidden; the enable and disable methods below toggle them one by
		  // one.
		  this.rutaTurismo = false;
		  this.markersServicios = false;
		  this.markersIncidencias = false;
		  this.markersPIT = false;
		  this.markersRestaurantes = false;
		  this.markersHoteles = false;
		  
		  this.restrictions = restrictions;
	  }
	  
	  public String getOrigenName() {
		  return origenName;
	  }
	  
	  public void setOrigenName(String origenName) {
		  this.origenName = origenName;
	  }
	  
	  /**
	   * Returns a fresh LatLng on each call, so the stored doubles are not shared with the caller.
	   */
	  public LatLng getOrigenLatLng() {
		  return new LatLng(origenLat, origenLng);
	  }

	  /**
	   * Joins with a comma using Java double formatting: 41.38 and 2.17 give "41.38,2.17", but a
	   * value such as 0.0001 prints as 1.0E-4.
	   */
	  public String getOrigenLatLngString() {
		  return origenLat+","+origenLng;
	  }
	  
	  public void setOrigenLatLng(LatLng origenLatLng) {
		  this.origenLat = origenLatLng.latitude;
		  this.origenLng = origenLatLng.longitude;
	  }
	  
	  public String getDestiName() {
		  return destiName;
	  }
	  
	  public void setDestiName(String destiName) {
		  this.destiName = destiName;
	  }
	  
	  public LatLng getDestiLatLng() {
		  return new LatLng(destiLat, destiLng);
	  }

	  public String getDestiLatLngString() {
		  return destiLat+","+destiLng;
	  }
	  
	  public void setDestiLatLng(LatLng destiLatLng) {
		  this.destiLat = destiLatLng.latitude;
		  this.destiLng = destiLatLng.longitude;
	  }
	  
	  public boolean isPuntPas() {
		  return puntPas;
	  }
	  
	  public String getPuntPasName() {
		  return puntPasName;
	  }
	  
	  public void setPuntPasName(String puntPasName) {
		  this.puntPasName = puntPasName;
	  }
	  
	  /**
	   * Returns (0,0) when the route was built without a waypoint, so check isPuntPas first.
	   */
	  public LatLng getPuntPasLatLng() {
		  return new LatLng(puntPasLat, puntPasLng);
	  }

	  public String getPuntPasLatLngString() {
		  return puntPasLat+","+puntPasLng;
	  }
	  
	  /**
	   * Updates only the coordinates; puntPas keeps the value set by the constructor, so a route
	   * built without a waypoint still reports none.
	   */
	  public void setPuntPasLatLng(LatLng puntPasLatLng) {
		  this.puntPasLat = puntPasLatLng.latitude;
		  this.puntPasLng = puntPasLatLng.longitude;
	  }
	  
	  public String getId() {
		  return id;
	  }
	  
	  public void setId(String id) {
		  this.id = id;
	  }
	  
	  /**
	   * Fixed at construction time and has no setter; the stored Date object itself is returned.
	   */
	  public Date getDateCreated() {
		  return dateCreated;
	  }
	  
	  /**
	   * Null until setWKT is called.
	   */
	  public WktGeometry getWKT() {
		  return WKT;
	  }
	  
	  public void setWKT(WktGeometry WKT) {
		  this.WKT = WKT;
	  }
	  
	  public String getTime() {
		  return time;
	  }
	  
	  public String getRealtime() {
		  return realtime;
	  }
	  
	  public void setRealtime(String realtime) {
		  this.realtime = realtime;
	  }

	  public void setTime(String time) {
		  this.time = time;
	  }
	  
	  public String getDist() {
		  return dist;
	  }
	  
	  public void setDist(String dist) {
		  this.dist = dist;
	  }
	  
	  public String getCost1() {
		  return cost1;
	  }
	  
	  public void setCost1(String cost1) {
		  this.cost1 = cost1;
	  }
	  
	  public String getCost2() {
		  return cost2;
	  }
	  
	  public void setCost2(String cost2) {
		  this.cost2 = cost2;
	  }
	  
	  public String getCost3() {
		  return cost3;
	  }
	  
	  public void setCost3(String cost3) {
		  this.cost3 = cost3;
	  }
	  
	  public void enableServicios(){ markersServicios = true; }
	  /**
	   * The only way to set optima; nothing turns it back off.
	   */
	  public void enableOptioma(){ optima = true; }
	  public void disableServicios(){ markersServicios = false; }
	  public boolean isMarkersServicios() { return markersServicios; }
	  public void enableIncidencias(){ markersIncidencias = true; }
	  public void disableIncidencias(){ markersIncidencias = false; }
	  public boolean isMarkersIncidencias() { return markersIncidencias; }
	  public void enablePIT(){ markersPIT = true; }
	  public void disablePIT(){ markersPIT = false; }
	  public boolean isMarkersPIT() { return markersPIT; }
	  public void enableRestaurantes(){ markersRestaurantes = true; }
	  public void disableRestaurantes(){ markersRestaurantes = false; }
	  public boolean isMarkersRestaurantes() { return markersRestaurantes; }
	  public void enableHoteles(){ markersHoteles = true; }
	  public void disableHoteles(){ markersHoteles = false; }
	  public boolean isMarkersHoteles() { return markersHoteles; }
	  /**
	   * Null until setPois is called; the list is kept by reference.
	   */
	  public List<Poi> getPois() { return lPois; }
	  public void setPois(List<Poi> pois) { lPois = pois; }
	  public boolean isRutaTurismo() { return rutaTurismo; }
	  public void setRutaTurismo(boolean rutaTurismo) { this.rutaTurismo = rutaTurismo; }
	  public boolean isSaved() { return saved; }
	  public void setSaved(boolean saved) { this.saved = saved; }
	  
	  /**
	   * Keys are Restriccions values and the values are strings, in the map passed in at
	   * construction or through setRestrictions.
	   */
	  public Map<Restriccions, String> getRestrictions() { return restrictions; }
	  public void setRestrictions(Map<Restriccions, String> restrictions) { this.restrictions = restrictions; }
	  
	  public void setError(String error) { this.error = error; }
	  /**
	   * Null unless setError has been called.
	   */
	  public String getError() { return error; }
	  
	  public boolean isOptima() { return optima; }
}
