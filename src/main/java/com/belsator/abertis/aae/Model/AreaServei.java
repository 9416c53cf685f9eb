/*
 * Holds one service area record: an AreaServeiId key, name and info, road and direction, x and y
 * values, three marca strings, an operador, amenity values stored as strings or Doubles, place
 * counts, opening-hour strings and four prices. road and direction have only getters; every other
 * field has a getter and a setter. setUpImageServices is the only method with behaviour. It turns
 * the string amenity values into booleans through the private is helpers and passes them, with the
 * marca values, operador, wc and ducha, to a static helper that receives the Android Context and
 * ViewGroup.
 */
package com.belsator.abertis.aae.Model;

import android.content.Context;
import android.view.ViewGroup;

import java.io.Serializable;

public class AreaServei implements Serializable {


     private AreaServeiId id;
     private String nom;
     private String info;
     private String road;
     private String direction;
     private Double x;
     private Double y;
     /**
      * marca1 to marca3 and operador are forwarded unchanged to the helper in setUpImageServices;
      * this class never inspects them.
      */
     private String marca1;
     private String marca2;
     private String marca3;
     /**
      * restau, cafete, tienda, nursery, wifi, hotel, truckpar, picnic and juegoext act as flags:
      * each is read as true only when it equals "Si" ignoring case, and null or any other text
      * counts as false.
      */
     private String restau;
     private String cafete;
     private String tienda;
     private String nursery;
     /**
      * wc and ducha are Doubles rather than flag strings and reach the helper as they are, null
      * included.
      */
     private Double wc;
     private Double ducha;
     private String wifi;
     private String hotel;
     private String operador;
     private String ministGasId;
     private String truckpar;
     private String picnic;
     private String juegoext;
     /**
      * nplazasl and nplazasp are stored as Doubles and are not passed to the helper.
      */
     private Double nplazasl;
     private Double nplazasp;
     private String hRest;
     private String hCafet;
     private String hTienda;
     private String hGasol;
     private String cercaliaGasId;
     private String cercaliaCat;
     private String cercaliaInfo;
     /**
      * Four price values; null means none was set, and no method in this class reads them.
      */
     private Double preu95;
     private Double preu98;
     private Double preuGas;
     private Double preuGasplus;

    public String getRoad() {
        return road;
    }

    public String getDirection() {
        return direction;
    }

    public AreaServeiId getId() {
        return this.id;
    }

    public void setId(AreaServeiId id) {
        this.id = id;
    }

    public String getNom() {
        return this.nom;
    }

    public void setNom(String nom) {
        this.nom = nom;
    }

    public String getInfo() {
        return this.info;
    }

    public void setInfo(String info) {
        this.info = info;
    }

     /**
      * x and y are nullable Doubles that no method here reads.
      */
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

    public String getMarca1() {
        return this.marca1;
    }

    public void setMarca1(String marca1) {
        this.marca1 = marca1;
    }

    public String getMarca2() {
        return this.marca2;
    }

    public void setMarca2(String marca2) {
        this.marca2 = marca2;
    }

    public String getMarca3() {
        return this.marca3;
    }

    public void setMarca3(String marca3) {
        this.marca3 = marca3;
    }

    public String getRestau() {
        return this.restau;
    }

    public void setRestau(String restau) {
        this.restau = restau;
    }

    public String getCafete() {
        return this.cafete;
    }

    public void setCafete(String cafete) {
        this.cafete = cafete;
    }

    public String getTienda() {
        return this.tienda;
    }

    public void setTienda(String tienda) {
        this.tienda = tienda;
    }

    public String getNursery() {
        return this.nursery;
    }

    public void setNursery(String nursery) {
        this.nursery = nursery;
    }

    public Double getWc() {
        return this.wc;
    }

    public void setWc(Double wc) {
        this.wc = wc;
    }

    public Double getDucha() {
        return this.ducha;
    }

    public void setDucha(Double ducha) {
        this.ducha = ducha;
    }

    public String getWifi() {
        return this.wifi;
    }

    public void setWifi(String wifi) {
        this.wifi = wifi;
    }

    public String getHotel() {
        return this.hotel;
    }

    public void setHotel(String hotel) {
        this.hotel = hotel;
    }

    public String getOperador() {
        return this.operador;
    }

    public void setOperador(String operador) {
        this.operador = operador;
    }

    public String getMinistGasId() {
        return this.ministGasId;
    }

    public void setMinistGasId(String ministGasId) {
        this.ministGasId = ministGasId;
    }

    public String getTruckpar() {
        return this.truckpar;
    }

    public void setTruckpar(String truckpar) {
        this.truckpar = truckpar;
    }

    public String getPicnic() {
        return this.picnic;
    }

    public void setPicnic(String picnic) {
        this.picnic = picnic;
    }

    public String getJuegoext() {
        return this.juegoext;
    }

    public void setJuegoext(String juegoext) {
        this.juegoext = juegoext;
    }

    public Double getNplazasl() {
        return this.nplazasl;
    }

    public void setNplazasl(Double nplazasl) {
        this.nplazasl = nplazasl;
    }

    public Double getNplazasp() {
        return this.nplazasp;
    }

    public void setNplazasp(Double nplazasp) {
        this.nplazasp = nplazasp;
    }

    public String gethRest() {
        return hRest;
    }

    public void sethRest(String hRest) {
        this.hRest = hRest;
    }

    public String gethCafet() {
        return hCafet;
    }

    public void sethCafet(String hCafet) {
        this.hCafet = hCafet;
    }

    public String gethTienda() {
        return hTienda;
    }

    public void sethTienda(String hTienda) {
        this.hTienda = hTienda;
    }

    public String gethGasol() {
        return hGasol;
    }

    public void sethGasol(String hGasol) {
        this.hGasol = hGasol;
    }

    public String getCercaliaGasId() {
        return cercaliaGasId;
    }

    public void setCercaliaGasId(String cercaliaGasId) {
        this.cercaliaGasId = cercaliaGasId;
    }

    public String getCercaliaCat() {
        return cercaliaCat;
    }

    public void setCercaliaCat(String cercaliaCat) {
        this.cercaliaCat = cercaliaCat;
    }

    public String getCercaliaInfo() {
        return cercaliaInfo;
    }

    public void setCercaliaInfo(String cercaliaInfo) {
        this.cercaliaInfo = cercaliaInfo;
    }

    public Double getPreu95() {
        return preu95;
    }

    public void setPreu95(Double preu95) {
        this.preu95 = preu95;
    }

    public Double getPreu98() {
        return preu98;
    }

    public void setPreu98(Double preu98) {
        this.preu98 = preu98;
    }

    public Double getPreuGas() {
        return preuGas;
    }

    public void setPreuGas(Double preuGas) {
        this.preuGas = preuGas;
    }

    public Double getPreuGasplus() {
        return preuGasplus;
    }

    public void setPreuGasplus(Double preuGasplus) {
        this.preuGasplus = preuGasplus;
    }

    /**
     * The argument order must match the helper's parameter list, since several adjacent booleans
     * would still compile if swapped. The helper class shares this class's simple name, hence the
     * fully qualified call.
     */
    public void setUpImageServices(Context context, ViewGroup view, int id, int idOrderImage, int maxImages) {
        com.belsator.abertis.aae.Model.EnRutaItems.AreaServei.setUpImagesAreaServei(context, view, id, idOrderImage, maxImages,
                getOperador(), getMarca1(), getMarca2(), getMarca3(), isRestau(), isCafete(), isTienda(), isNursery(),
                isWifi(), isHotel(), isTruckpar(), isPicnic(), isJuegoext(), getWc(), getDucha());
    }

    /**
     * Every is helper follows the same rule: null gives false, and otherwise a case-insensitive
     * match with "Si" decides. "SI" and "si" give true; "Sí" with an accent, "Yes" or "1" give
     * false.
     */
    private boolean isJuegoext() {
        return getJuegoext()!=null?getJuegoext().equalsIgnoreCase("Si"):false;
    }

    private boolean isPicnic() {
        return getPicnic()!=null?getPicnic().equalsIgnoreCase("Si"):false;
    }

    private boolean isTruckpar() {
        return getTruckpar()!=null?getTruckpar().equalsIgnoreCase("Si"):false;
    }

    private boolean isWifi() {
        return getWifi()!=null?getWifi().equalsIgnoreCase("Si"):false;
    }

    private boolean isHotel() {
        return getHotel()!=null?getHotel().equalsIgnoreCase("Si"):false;
    }

    private boolean isNursery() {
        return getNursery()!=null?getNursery().equalsIgnoreCase("Si"):false;
    }

    private boolean isTienda() {
        return getTienda()!=null?getTienda().equalsIgnoreCase("Si"):false;
    }

    private boolean isCafete() {
        return getCafete()!=null?getCafete().equalsIgnoreCase("Si"):false;
    }

    private boolean isRestau() {
        return getRestau()!=null?getRestau().equalsIgnoreCase("Si"):false;
    }
}
