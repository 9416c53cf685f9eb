package com.belsator.abertis.aae.sqlite.models;

import java.io.Serializable;

/**
 * A point of the network read from the database: x is the longitude, y the latitude, timestamp
 * the moment it was detected.
 */
public class Punt implements Serializable {

	public String nom;
	public double x;
	public double y;
	public long timestamp;
	public String via_codi;

	public Punt() {
	}

	public Punt(String nom, double x, double y, long timestamp) {
		this.nom = nom;
		this.x = x;
		this.y = y;
		this.timestamp = timestamp;
	}

	public String getVia_codi() {
		return via_codi;
	}

	public void setVia_codi(String via_codi) {
		this.via_codi = via_codi;
	}

	public long getTimestamp() {
		return timestamp;
	}
}
