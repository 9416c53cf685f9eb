/*
 * Serializable map item: id, category id, text lines and a coordinate, all null when absent from
 * JSON.
 */
package com.belsator.abertis.aae.push.model;

import java.io.Serializable;
import java.util.List;

public class ItemJson implements Serializable {
	
	String id;
	
	String category_id;
	
	List<String> info;
	
	Cordenada coord;

	public String getCategory_id() {
		return category_id;
	}

	public String getId() {
		return id;
	}

	public List<String> getInfo() {
		return info;
	}

	public Cordenada getCoord() {
		return coord;
	}	
}
