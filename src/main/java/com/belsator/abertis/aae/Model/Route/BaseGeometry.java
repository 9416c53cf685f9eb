/*
 * Abstract serializable base for parsed route geometries; each subclass passes its kind to the
 * constructor, and the two checks compare against it.
 */
package com.belsator.abertis.aae.Model.Route;

import java.io.Serializable;

public abstract class BaseGeometry implements Serializable{

	protected enum GeometryType {
	    LINE_STRING, MULTILINE_STRING
	}
	
	private GeometryType geometryType;
	  
	/**
	 * geometryType must not be null, because both checks call equals on it.
	 */
	protected BaseGeometry(GeometryType geometryType){
	  this.geometryType = geometryType;
	}
	 
	public boolean isLineString(){
	  return geometryType.equals(GeometryType.LINE_STRING);
	}
	  
	public boolean isMultiLineString(){
		return geometryType.equals(GeometryType.MULTILINE_STRING);
	}
}
