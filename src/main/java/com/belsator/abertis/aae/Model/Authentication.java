/*
 * Pairs a Boolean authentication value with a Dispositiu; the Boolean can be null, and unboxing it
 * in a condition then throws.
 */
package com.belsator.abertis.aae.Model;

import java.io.Serializable;

public class Authentication implements Serializable {

	private Boolean authentication;
	private Dispositiu dispositiu;

	public Boolean getAuthentication() {
		return authentication;
	}

	public void setAuthentication(Boolean authentication) {
		this.authentication = authentication;
	}

	public Dispositiu getDispositiu() {
		return dispositiu;
	}

	public void setDispositiu(Dispositiu dispositiu) {
		this.dispositiu = dispositiu;
	}

}
