/*
 * Serializable point-of-interest record with id, name, info, x, y and type; there are no setters,
 * so values are fixed at construction.
 */
package com.belsator.abertis.aae.sqlite.models;

import java.io.Serializable;

public class Pois implements Serializable{

	private String id;
    private String nom;
    private String info;
    private double x;
    private double y;
    private String tipus;
    
    /**
     * Leaves every string null and both coordinates at 0.0.
     */
    public Pois(){ 	
    }
    
    public Pois(String id, String nom, String info, double x, double y, String tipus){
    	this.id = id;
    	this.nom = nom;
    	this.info = info;
    	this.x = x;
    	this.y = y;
    	this.tipus =  tipus;
    }

	public String getId() {
		return this.id;
	}
	
	public String getNom() {
		return this.nom;
	}

	public String getInfo() {
		return this.info;
	}	

	public double getX() {
		return this.x;
	}
	
	public double getY(){
		return this.y;
	}

	public String getTipus() {
		return tipus;
	}
}
