/*
 * Holds TomTom traffic data for an incident and defines the sort order for incidents that carry
 * it. compareTo ranks two values by priority, then by delayMetre or delay, with the largest first.
 * The static comparator wraps this order for Incidencia, handles nulls and breaks ties by incident
 * id.
 */
package com.belsator.abertis.aae.Model;

import java.io.Serializable;
import java.util.Comparator;

public class TomTomInfo implements Serializable,Comparable<TomTomInfo> {

    /**
     * Null incidents sort last, and two incidents with the same id are equal. Incidents without
     * TomTomInfo come after those with it; otherwise TomTomInfo order applies, with the id as
     * tie-breaker. Example: equal priority and equal delays fall back to ids, so "A1" sorts before
     * "B2". Ids must be non-null or compareTo throws.
     */
    public static Comparator<Incidencia> comparator =  new Comparator<Incidencia>() {

        @Override
        public int compare(Incidencia lhs, Incidencia rhs) {
            if(lhs==null && rhs==null){
                return 0;
            }

            if(lhs==null){
                return 1;
            }

            if(rhs==null){
                return -1;
            }

            // Equal ids return 0 before TomTomInfo is read. A TreeSet using this comparator
            // therefore keeps only one of two incidents with the same id, even if their traffic
            // data differs.
            if(lhs.getId().compareTo(rhs.getId()) ==0 ){
                return 0;
            }
            TomTomInfo tomTomInfoIncidencia1 = lhs.getTomTomInfo() ;
            TomTomInfo tomTomInfoIncidencia2 = rhs.getTomTomInfo();

            if(tomTomInfoIncidencia1==null && tomTomInfoIncidencia2==null ){
                return lhs.getId().compareTo(rhs.getId());
            }

            if(tomTomInfoIncidencia1==null ){
                return 1;
            }

            if(tomTomInfoIncidencia2==null){
                return -1;
            }

            int value = tomTomInfoIncidencia1.compareTo(tomTomInfoIncidencia2);
            return value==0?lhs.getId().compareTo(rhs.getId()):value;
        }
    };

    /**
     * These fields are package-private, so other classes in the package can read and write them
     * directly. Each starts null except priority, which starts at 0.
     */
    String road =null;
    Integer pk =null;
    String longitud =null;
    String vMitjana =null;
    Integer delay=null;
    Double delayMetre = null;
    Coords xyInicial=null;
    Coords xyFinal=null;
    private Integer priority  = 0;

    public TomTomInfo() {

    }

    /**
     * Both coordinate strings go through new Coords, so after this constructor xyInicial and
     * xyFinal are never null.
     */
    public TomTomInfo(String road, Integer pk, String longitud, String vMitjana, Integer delay, Double delayMetre, String xyInicial, String xyFinal) {
        this.road = road;
        this.pk = pk;
        this.longitud = longitud;
        this.vMitjana = vMitjana;
        this.delay = delay;
        this.delayMetre = delayMetre;
        this.xyInicial = new Coords(xyInicial);
        this.xyFinal = new Coords(xyFinal);
    }

    public Double getDelayMetre() {
        return delayMetre;
    }

    public void setDelayMetre(Double delayMetre) {
        this.delayMetre = delayMetre;
    }

    public String getRoad() {
        return road;
    }

    public void setRoad(String road) {
        this.road = road;
    }

    public Integer getPk() {
        return pk;
    }

    public void setPk(Integer pk) {
        this.pk = pk;
    }

    public String getLongitud() {
        return longitud;
    }

    public void setLongitud(String longitud) {
        this.longitud = longitud;
    }

    public String getvMitjana() {
        return vMitjana;
    }

    public void setvMitjana(String vMitjana) {
        this.vMitjana = vMitjana;
    }

    public Integer getDelay() {
        return delay;
    }

    public void setDelay(Integer delay) {
        this.delay = delay;
    }

    public Coords getXyInicial() {
        return xyInicial;
    }

    public void setXyInicial(Coords xyInicial) {
        this.xyInicial = xyInicial;
    }

    public Coords getXyFinal() {
        return xyFinal;
    }

    public void setXyFinal(Coords xyFinal) {
        this.xyFinal = xyFinal;
    }

    public void setPriority(Integer priority) {
        this.priority = priority;
    }

    public Integer getPriority() {
        return priority;
    }

    // Higher priority first, then larger delay first; missing values sort last
    @Override
    public int compareTo(TomTomInfo another) {

        // Priority must be non-null here, because setPriority accepts null and Integer.compareTo
        // would then throw. Negating the result puts the higher priority first: 2 against 1 gives
        // 1, which is returned as -1.
        int i = this.getPriority().compareTo(another.getPriority());
        if(i!=0){
            return (i*-1);
        }

        // delay is compared only when neither side has delayMetre. If just one side has
        // delayMetre, that side sorts first.
        if(this.getDelayMetre()==null && another.getDelayMetre()==null) {
            if(this.getDelay()==null && another.getDelay()==null){
                return 0;
            }

            if(this.getDelay()==null){
                return 1;
            }

            if(another.getDelay()==null){
                return  -1;
            }

            i = this.getDelay().compareTo(another.getDelay());
        }else{
            if(this.getDelayMetre()==null){
                return 1;
            }

            if(another.getDelayMetre()==null){
                return  -1;
            }
            // Example: 300.0 against 120.0 gives 1, which is negated to -1, so the larger metre
            // delay comes first.
            i = this.getDelayMetre().compareTo(another.getDelayMetre());
        }
        return i*-1;
    }
}
