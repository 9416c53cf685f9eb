/*
 * Plain serializable record linking a User to a creation time, a pushKey, a telefon, a tipus and
 * two Boolean flags, sendPubli and sendPubliPartner.
 */
package com.belsator.abertis.aae.Model;

import java.io.Serializable;

public class Dispositiu implements Serializable {

	private Long dataCrea;
	private String pushKey;
	private String telefon;
	private String tipus;
	/**
	 * Holds the User object itself, so Java serialization of a Dispositiu also writes its User,
	 * which must then be serializable.
	 */
	private User usuari;
	/**
	 * Boolean wrappers: null is distinct from false, and unboxing null throws.
	 */
	private Boolean sendPubli;
	private Boolean sendPubliPartner;

	public Long getDataCrea() {
		return dataCrea;
	}

	public void setDataCrea(Long dataCrea) {
		this.dataCrea = dataCrea;
	}

	public String getPushKey() {
		return pushKey;
	}

	public void setPushKey(String pushKey) {
		this.pushKey = pushKey;
	}

	public String getTelefon() {
		return telefon;
	}

	public void setTelefon(String telefon) {
		this.telefon = telefon;
	}

	public String getTipus() {
		return tipus;
	}

	public void setTipus(String tipus) {
		this.tipus = tipus;
	}

	public User getUsuari() {
		return usuari;
	}

	public void setUsuari(User usuari) {
		this.usuari = usuari;
	}

	public Boolean getSendPubli() {
		return sendPubli;
	}

	public void setSendPubli(Boolean sendPubli) {
		this.sendPubli = sendPubli;
	}

	public Boolean getSendPubliPartner() {
		return sendPubliPartner;
	}

	public void setSendPubliPartner(Boolean sendPubliPartner) {
		this.sendPubliPartner = sendPubliPartner;
	}

}
