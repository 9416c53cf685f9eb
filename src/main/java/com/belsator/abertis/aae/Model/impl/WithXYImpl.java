/*
 * Serializable contract for objects exposing X and Y as boxed Double values.
 */
package com.belsator.abertis.aae.Model.impl;

import java.io.Serializable;

public interface WithXYImpl extends Serializable{

	public Double getX();
	public Double getY();
	
}
