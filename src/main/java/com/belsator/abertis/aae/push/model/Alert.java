/*
 * Serializable localisation key plus arguments, filled by Gson from the push's "alert" JSON.
 */
package com.belsator.abertis.aae.push.model;

import java.io.Serializable;
import java.util.List;

public class Alert implements Serializable{

	String loc_key;
	
	List<String> loc_args;

	public String getLoc_key() {
		return loc_key;
	}

	public List<String> getLoc_args() {
		return loc_args;
	}	
}
