/*
 * Kilometre point extending Punt with a kilometre number, a direction and a heading. rumb has a
 * getter but no setter, so after construction it changes only through the public field.
 */
package com.belsator.abertis.aae.sqlite.models;

public class PuntKm extends Punt{
	
	public Integer pk;
	public String sentit;
	public Float rumb;
	
	public PuntKm(){
	}
	
	public PuntKm(String nom, double x, double y, long timestamp, Integer pk, String sentit,  Float rumb) {
		super(nom, x, y, timestamp);
		this.pk = pk;
		this.sentit = sentit;
		this.rumb = rumb;
	}

	public Integer getPk() {
		return pk;
	}

	public void setPk(Integer pk) {
		this.pk = pk;
	}

	public String getSentit() {
		return sentit;
	}

	public void setSentit(String sentit) {
		this.sentit = sentit;
	}

	public Float getRumb() {
		return rumb;
	}

}
