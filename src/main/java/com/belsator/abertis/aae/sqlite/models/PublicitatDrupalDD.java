package com.belsator.abertis.aae.sqlite.models;

/**
 * A row of DrupalDB: how many times the advert with this code has been shown.
 */
public class PublicitatDrupalDD {

	private String id;
	private String code;
	private String type;
	private int times;

	public PublicitatDrupalDD(String id, String code, String type, int times) {
		this.id = id;
		this.code = code;
		this.type = type;
		this.times = times;
	}

	public String getCode() {
		return code;
	}

	public int getTimes() {
		return times;
	}
}
