/*
 * Item models one point shown along a road: coordinates, a kilometre point, road, direction and
 * text, plus up to two pairs of distance view and layout (VC and VS). The views hold the live
 * distance. updateDistancia passes each new location to them, getDistancia picks the nearer
 * reading, and compareTo sorts by the VC reading only. equals compares the data fields and ignores
 * the views, so ListItems can reject the same point arriving again with fresh views. The borrar
 * counter is set from outside, and isBorrar tests it against a threshold.
 */
package com.belsator.abertis.aae.Model.EnRutaItems;

import android.location.Location;
import android.widget.LinearLayout;

import com.belsator.abertis.aae.layout.TextViewDistancia;
import com.belsator.abertis.aae.utils.NumberUtils;
import com.belsator.abertis.aae.utils.StringUtils;

import java.io.Serializable;

public class Item implements Comparable<Item>, Serializable {
    private int icon;
    private String id;
    private Double x;
    private Double y;
    private Integer pk;
    private String road;
    private String direction;
    private String title;
    private String comentary;
    private TextViewDistancia textViewDistanciaVC;
    private LinearLayout linearLayoutVC;
    private TextViewDistancia textViewDistanciaVS;
    private LinearLayout linearLayoutVS;
    /**
     * Set only through setMinDistancia; no code in this class reads it.
     */
    private Float minDistancia;
    /**
     * Counter kept by callers; isBorrar turns true once it exceeds 2, e.g. at 3.
     */
    private  int borrar=0;

    public Item(String id,  int icon,Double x, Double y, Integer pk, String road, String direction, String title, String comentary,
                TextViewDistancia textViewDistanciaVC, LinearLayout linearLayoutVC, TextViewDistancia textViewDistanciaVS, LinearLayout linearLayoutVS) {
        this.icon = icon;
        this.id = id;
        this.x = x;
        this.y = y;
        this.pk = pk;
        this.road = road;
        this.direction = direction;
        this.title = title;
        this.comentary = comentary;
        this.textViewDistanciaVC = textViewDistanciaVC;
        this.linearLayoutVC = linearLayoutVC;
        this.textViewDistanciaVS = textViewDistanciaVS;
        this.linearLayoutVS = linearLayoutVS;
    }

    /**
     * Items without a VC view sort after those with one, and two such items compare equal.
     * Otherwise the VC distances decide: this at 120 m and o at 80 m gives a positive result, so o
     * comes first. The VS view is not considered here.
     */
    @Override
    public int compareTo(Item o) {
        if(o.getTextViewDistanciaVC() ==null && this.textViewDistanciaVC ==null  ) {
            return 0;
        }else  if(o.getTextViewDistanciaVC() ==null ) {
        return -1;
         }else  if(this.textViewDistanciaVC ==null ) {
            return 1;
        }else{
            return Float.valueOf(this.textViewDistanciaVC.getDistanceMeters()).compareTo(o.getTextViewDistanciaVC().getDistanceMeters());
        }
    }

    /**
     * Compares id, x, y, pk, road, direction, title and comentary. Icon, views, layouts,
     * minDistancia and borrar are left out, so the same data rebuilt with new views counts as
     * equal.
     */
    @Override
    public boolean equals(Object o) {
        if(!(o instanceof  Item)) return false;
        return StringUtils.equalsNull(this.id,((Item) o).getId())
                && NumberUtils.equals(this.x,((Item) o).getX())
                && NumberUtils.equals(this.y,((Item) o).getY())
                && NumberUtils.equals(this.pk,((Item) o).getPk())
                && StringUtils.equalsNull(this.road,((Item) o).getRoad())
                && StringUtils.equalsNull(this.direction,((Item) o).getDirection())
                && StringUtils.equalsNull(this.title,((Item) o).getTitle())
                && StringUtils.equalsNull(this.comentary,((Item) o).getComentary());
    }

    /**
     * Each non-null view gets the location, so later calls to getDistancia and compareTo use the
     * distances it produces.
     */
    public void updateDistancia(Location location){
        if(this.textViewDistanciaVC != null)
            this.textViewDistanciaVC.setLocation( location);
        if(this.textViewDistanciaVS != null)
            this.textViewDistanciaVS.setLocation( location);
    }

    public String getId() {
        return this.id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public int getIcon() {
        return this.icon;
    }

    public Double getX() {
        return this.x;
    }

    public void setX(Double x) {
        this.x = x;
    }

    public Double getY() {
        return this.y;
    }

    public void setY(Double y) {
        this.y = y;
    }

    public Integer getPk() {
        return this.pk;
    }

    public void setPk(Integer pk) {
        this.pk = pk;
    }

    public String getRoad() {
        return this.road;
    }

    public void setRoad(String road) {
        this.road = road;
    }

    public String getDirection() {
        return this.direction;
    }

    public void setDirection(String direction) {
        this.direction = direction;
    }

    public String getTitle() {
        return this.title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getComentary() {
        return this.comentary;
    }

    public void setComentary(String comentary) {
        this.comentary = comentary;
    }

    public TextViewDistancia getTextViewDistanciaVC() {
        return this.textViewDistanciaVC;
    }

    public void setTextViewDistanciaVC(TextViewDistancia textViewDistanciaVC) {
        this.textViewDistanciaVC = textViewDistanciaVC;
    }

    public LinearLayout getLinearLayoutVC() {
        return linearLayoutVC;
    }

    public void setLinearLayoutVC(LinearLayout linearLayoutVC) {
        this.linearLayoutVC = linearLayoutVC;
    }

    public TextViewDistancia getTextViewDistanciaVS() {
        return this.textViewDistanciaVS;
    }

    public void setTextViewDistanciaVS(TextViewDistancia textViewDistanciaVS) {
        this.textViewDistanciaVS = textViewDistanciaVS;
    }

    public LinearLayout getLinearLayoutVS() {
        return linearLayoutVS;
    }

    public void setLinearLayoutVS(LinearLayout linearLayoutVS) {
        this.linearLayoutVS = linearLayoutVS;
    }

    public Float getMinDistancia() {
        return minDistancia;
    }

    public void setMinDistancia(Float minDistancia) {
        this.minDistancia = minDistancia;
    }

    /**
     * Returns the smaller non-negative reading of the two views, or null when there is no view or
     * every reading is negative. VC 500 and VS 300 gives 300; VC -1 and VS 300 gives 300.
     */
    public Float getDistancia() {
        Float distancia = null;
        if(textViewDistanciaVC !=null) {
            float disV = textViewDistanciaVC.getDistanceMeters();
            if(disV>= 0){
                distancia = disV;
            }
        }
        if(textViewDistanciaVS !=null) {
            float disS = textViewDistanciaVS.getDistanceMeters();
            if(disS >= 0 && (distancia == null || disS < distancia)) {
                distancia = disS;
            }
        }
        return distancia;
    }

    public boolean isBorrar() {
        return borrar > 2;
    }

    public void setBorrar(int b) {
        this.borrar = b;
    }

    public int getBorrar(){
        return borrar;
    }

    /**
     * Passes the flag to each view that exists; a missing view is skipped.
     */
    public void setForceShowInMeters(boolean showInMeters){
        if(textViewDistanciaVC != null){
            textViewDistanciaVC.setForceShowInMeters(showInMeters);
        }
        if(textViewDistanciaVS != null){
            textViewDistanciaVS.setForceShowInMeters(showInMeters);
        }
    }

    /**
     * The check is on id, so a null id throws NullPointerException.
     */
    public boolean isAbertis(){
        return id.contains("ACESA");
    }

}
