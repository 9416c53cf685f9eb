/*
 * Serializable pair of Double coordinates, null when absent from JSON.
 */
package com.belsator.abertis.aae.push.model;

import java.io.Serializable;

public class Cordenada implements Serializable {
	
	Double x, y;

	public Double getX() {
		return x;
	}

	public Double getY() {
		return y;
	}
}
