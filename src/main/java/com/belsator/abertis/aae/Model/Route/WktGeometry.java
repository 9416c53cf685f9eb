/*
 * Holds a WKT text and a tolerance string. The text is parsed into a LineString or MultiLineString
 * on first request, and that result is cached. The type checks read only the cached object.
 */
package com.belsator.abertis.aae.Model.Route;

import android.text.TextUtils;

import com.belsator.abertis.aae.utils.WKT.WKTReader;

import java.io.Serializable;

public final class WktGeometry <T extends BaseGeometry> implements Serializable{
	
	private String tolerance;
	private String valor;
	
	private BaseGeometry geometry;
	private T geometryObject;
	
	public WktGeometry(String tol, String val){
		tolerance=tol;
		valor=val;
  	}
	
	public String getTolerance() {
		  return tolerance;
	  }
	  
	  public void setTolerance(String tolerance) {
		  this.tolerance = tolerance;
	  }
	  
	  /**
	   * Parses only when nothing is cached. A null or empty text, or a result of neither kind,
	   * leaves the cache null, so each later call tries again.
	   */
	  public T getGeometry() {
		  if(geometryObject==null){
			  WKTReader reader = new WKTReader();
			  if (!TextUtils.isEmpty(valor)) {
				  	geometry=reader.read(valor);
				  	if(geometry.isLineString())
				  		geometryObject=(T) geometry;
				  	else if(geometry.isMultiLineString())
				  		geometryObject=(T) geometry;
			  }
		  }
		  
		  return geometryObject;
	  }
	  
	  /**
	   * Both checks return false until getGeometry has cached a geometry.
	   */
	  public boolean isLineString(){
		  return geometryObject instanceof LineString;
		}
		  
		public boolean isMultiLineString(){
			return geometryObject instanceof MultiLineString;
		}
}
