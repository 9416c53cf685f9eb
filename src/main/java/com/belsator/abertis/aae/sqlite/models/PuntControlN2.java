/*
 * Control point extending Punt, with its own id, a pcn1_id string, a one-letter type, an order
 * number, a direction, a kilometre point and a NOTIFICAT flag. The link through pcn1_id is a plain
 * string, not an object reference. No method here checks that tipus is one of the listed letters.
 */
package com.belsator.abertis.aae.sqlite.models;

public class PuntControlN2 extends Punt {

	/**
	 * One-letter type codes; "N" is a real stored value, distinct from a null tipus.
	 */
	public static final String TIPUS_ENTRADA 	= "E";

	public static final String TIPUS_SORTIDA = "S";

	public static final String TIPUS_M = "M";

	public static final String TIPUS_L = "L";

	public static final String TIPUS_NULL = "N";

	public String id;

	public String pcn1_id;

	public String tipus;

	public Integer ordre;

	public String sentit;

	public Integer pk;

	/**
	 * Upper-case public field with the usual is/set pair; the no-arg constructor leaves it false.
	 */
	public boolean NOTIFICAT;

	/**
	 * Leaves every reference field null and NOTIFICAT false; the inherited Punt values come from
	 * Punt's no-arg constructor.
	 */
	public PuntControlN2() {

	}

	public PuntControlN2(String nom, double x, double y, long timestamp,
			String id, String pcn1_id, String tipus, Integer ordre, String info,
			String sentit, Integer pk, boolean NOTIFICAT) {
		super(nom, x, y, timestamp);
		this.id = id;
		this.pcn1_id = pcn1_id;
		this.tipus = tipus;
		this.ordre = ordre;
		this.sentit = sentit;
		this.pk = pk;
		this.NOTIFICAT = NOTIFICAT;
	}

	/**
	 * Prints only three fields: id "7", tipus "E" and pcn1_id "3" give "id:7 tipus: E pcn1_id: 3",
	 * and null fields print as "null".
	 */
	public String toString() {
		return "id:" + this.id + " tipus: " + this.tipus + " pcn1_id: "
				+ this.pcn1_id;
	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getPcn1_id() {
		return pcn1_id;
	}

	public void setPcn1_id(String pcn1_id) {
		this.pcn1_id = pcn1_id;
	}

	public String getTipus() {
		return tipus;
	}

	public void setTipus(String tipus) {
		this.tipus = tipus;
	}

	public Integer getOrdre() {
		return ordre;
	}

	public void setOrdre(Integer ordre) {
		this.ordre = ordre;
	}

	public String getSentit() {
		return sentit;
	}

	public void setSentit(String sentit) {
		this.sentit = sentit;
	}

	public Integer getPk() {
		return pk;
	}

	public void setPk(Integer pk) {
		this.pk = pk;
	}

	public boolean isNOTIFICAT() {
		return NOTIFICAT;
	}

	public void setNOTIFICAT(boolean nOTIFICAT) {
		NOTIFICAT = nOTIFICAT;
	}
	public static String getTipusEntrada() {
		return TIPUS_ENTRADA;
	}
	public static String getTipusSortida() {
		return TIPUS_SORTIDA;
	}
	public static String getTipusM() {
		return TIPUS_M;
	}
	public static String getTipusL() {
		return TIPUS_L;
	}
	public static String getTipusNull() {
		return TIPUS_NULL;
	}
}
