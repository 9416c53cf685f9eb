/*
 * Control point extending Punt, with an id, toll name, kilometre point and type. It also carries
 * movement fields (type, direction and the PuntControlN2 points detected) and queue fields. The
 * queue fields are a route id, an exit point waiting to be sent, a resend flag and an attempt
 * count. Four private slots hold PuntControlN2 references, reached only through their accessors.
 * The class only stores values; no method reads one field to update another.
 */
package com.belsator.abertis.aae.sqlite.models;

import java.util.ArrayList;

public class PuntControlN1 extends Punt {

	/**
	 * Values meant for tipus; the static getters below return these same constants, and setTipus
	 * does not restrict tipus to them.
	 */
	public static final String TIPUS_ACCES = "A";

	public static final String TIPUS_BARRERA = "B";

	public String id;

	public String nomPeatge;

	public Integer pk;

	public String tipus;

	/**
	 * Both constructors set valid to 0, so getValid returns 0 rather than null until setValid is
	 * called.
	 */
	private Integer valid;

	/**
	 * The slot names echo PuntControlN2's type letters, but no code here checks that a stored
	 * point's tipus agrees with its slot. Every slot starts null because neither constructor fills
	 * it.
	 */
	private PuntControlN2 PuntL;

	private PuntControlN2 PuntM;

	private PuntControlN2 PuntN;

	private PuntControlN2 PuntES;

	// Per a l'estructura de moviment

	public String tipus_moviment;

	public String sentit_moviment;

	/**
	 * The list passed in is kept as the same object, so changes made through either reference are
	 * seen through both.
	 */
	public ArrayList<PuntControlN2> puntsControlN2Detectats;

	// Per a la cua

	public String idRecorregut;

	/**
	 * Refers to another PuntControlN1, so a chain of pending exits can form; nothing here limits
	 * its length.
	 */
	public PuntControlN1 sortidaPendentEnviar;

	public boolean reenviar;

	/**
	 * A plain int with no bounds; setIntents accepts any value.
	 */
	public int intents;

	/**
	 * Punt's no-arg constructor runs implicitly, so the inherited name, position and timestamp
	 * hold whatever it sets.
	 */
	public PuntControlN1() {
		this.valid = 0;
	}

	/**
	 * The first four arguments go to Punt; the rest map onto fields in declaration order, and the
	 * four PuntControlN2 slots are not among them.
	 */
	public PuntControlN1(String nom, double x, double y, long timestamp,
			String id, String nomPeatge, Integer pk, String tipus,
			String tipus_moviment, String sentit_moviment,
			ArrayList<PuntControlN2> puntsControlN2Detectats,
			String idRecorregut, PuntControlN1 sortidaPendentEnviar,
			boolean reenviar, int intents) {
		super(nom, x, y, timestamp);

		this.valid = 0;

		this.id = id;
		this.nomPeatge = nomPeatge;
		this.pk = pk;
		this.tipus = tipus;
		this.tipus_moviment = tipus_moviment;
		this.sentit_moviment = sentit_moviment;
		this.puntsControlN2Detectats = puntsControlN2Detectats;
		this.idRecorregut = idRecorregut;
		this.sortidaPendentEnviar = sortidaPendentEnviar;
		this.reenviar = reenviar;
		this.intents = intents;
	}

	public Integer getValid() {
		return valid;
	}

	public void setValid(Integer valid) {
		this.valid = valid;
	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getNomPeatge() {
		return nomPeatge;
	}

	public void setNomPeatge(String nomPeatge) {
		this.nomPeatge = nomPeatge;
	}

	public Integer getPk() {
		return pk;
	}

	public void setPk(Integer pk) {
		this.pk = pk;
	}

	public String getTipus() {
		return tipus;
	}

	public void setTipus(String tipus) {
		this.tipus = tipus;
	}

	public String getTipus_moviment() {
		return tipus_moviment;
	}

	public void setTipus_moviment(String tipus_moviment) {
		this.tipus_moviment = tipus_moviment;
	}

	public String getSentit_moviment() {
		return sentit_moviment;
	}

	public void setSentit_moviment(String sentit_moviment) {
		this.sentit_moviment = sentit_moviment;
	}

	public ArrayList<PuntControlN2> getPuntsControlN2Detectats() {
		return puntsControlN2Detectats;
	}

	public void setPuntsControlN2Detectats(
			ArrayList<PuntControlN2> puntsControlN2Detectats) {
		this.puntsControlN2Detectats = puntsControlN2Detectats;
	}

	public String getIdRecorregut() {
		return idRecorregut;
	}

	public void setIdRecorregut(String idRecorregut) {
		this.idRecorregut = idRecorregut;
	}

	public PuntControlN1 getSortidaPendentEnviar() {
		return sortidaPendentEnviar;
	}

	public void setSortidaPendentEnviar(PuntControlN1 sortidaPendentEnviar) {
		this.sortidaPendentEnviar = sortidaPendentEnviar;
	}

	public boolean isReenviar() {
		return reenviar;
	}

	public void setReenviar(boolean reenviar) {
		this.reenviar = reenviar;
	}

	public int getIntents() {
		return intents;
	}

	public void setIntents(int intents) {
		this.intents = intents;
	}

	public PuntControlN2 getPuntM() {
		return PuntM;
	}
	public void setPuntM(PuntControlN2 punt) {
		this.PuntM = punt;
	}

	public PuntControlN2 getPuntES() {
		return PuntES;
	}

	public void setPuntES(PuntControlN2 punt) {
		this.PuntES = punt;
	}

	public PuntControlN2 getPuntN() {
		return PuntN;
	}
	public void setPuntN(PuntControlN2 punt) {
		this.PuntN = punt;
	}

	public PuntControlN2 getPuntL() {
		return PuntL;
	}
	public void setPuntL(PuntControlN2 punt) {
		this.PuntL = punt;
	}
	public static String getTipusAcces() {
		return TIPUS_ACCES;
	}

	public static String getTipusBarrera() {
		return TIPUS_BARRERA;
	}
}
