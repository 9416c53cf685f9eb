/*
 * Serializable id and alias pair; the no-argument constructor gives an empty instance to fill.
 */
package com.belsator.abertis.aae.push.model;

import java.io.Serializable;

public class AlertaCustom implements Serializable {
	
	Integer id;
	
	String alias;
	
	public AlertaCustom(Integer id, String alias) {
		super();
		this.id = id;
		this.alias = alias;
	}
 
	public AlertaCustom(){
		super();
	}
	
	public Integer getId() {
		return id;
	}
	
	public String getAlias() {
		return alias;
	}	
}
