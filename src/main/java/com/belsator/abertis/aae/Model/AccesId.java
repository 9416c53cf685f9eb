/*
 * Two-part value key of an Integer id and a viaCodi string, with equals and hashCode both defined
 * over the pair so that equal pairs behave as the same key.
 */
package com.belsator.abertis.aae.Model;

import java.io.Serializable;

public class AccesId implements Serializable {


    private Integer id;
    private String viaCodi;

    public AccesId() {
    }
    public AccesId(Integer id, String viaCodi) {
        this.id = id;
        this.viaCodi = viaCodi;
    }

    public Integer getId() {
        return this.id;
    }

    public void setId(Integer id) {
        this.id = id;
    }

    public String getViaCodi() {
        return this.viaCodi;
    }

    public void setViaCodi(String viaCodi) {
        this.viaCodi = viaCodi;
    }

    public boolean equals(Object other) {

        // Each part matches when both are null, or when both are non-null and equal by equals;
        // null or another class gives false.
        if ( (this == other ) ) return true;
        if ( (other == null ) ) return false;
        if ( !(other instanceof AccesId) ) return false;

        AccesId castOther = ( AccesId ) other;
        return ((this.getId()==castOther.getId()) || ( this.getId()!=null && castOther.getId()!=null && this.getId().equals(castOther.getId())) ) && ((this.getViaCodi()==castOther.getViaCodi()) || ( this.getViaCodi()!=null && castOther.getViaCodi()!=null && this.getViaCodi().equals(castOther.getViaCodi()) ) );
    }

    public int hashCode() {

        // Example: id 5 with viaCodi null gives 17*37+5 = 634, then 634*37+0 = 23458. The setters
        // change both parts, so a key mutated while inside a hash set or map is no longer found
        // there.
        int result = 17;
        result = 37 * result + ( getId() == null ? 0 : this.getId().hashCode() );
        result = 37 * result + ( getViaCodi() == null ? 0 : this.getViaCodi().hashCode() );
        return result;
    }

}
