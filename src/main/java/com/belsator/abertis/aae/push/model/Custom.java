/*
 * Serializable payload of a push's "custom" JSON, filled by Gson. typePush selects the handling in
 * GcmMessageHandler. The other fields hold optional advert, poll, alert and four lists of items,
 * each null when absent.
 */
package com.belsator.abertis.aae.push.model;

import com.belsator.abertis.aae.Model.Drupal.Poll;
import com.belsator.abertis.aae.Model.Drupal.Publicitat;

import java.io.Serializable;
import java.util.List;

public class Custom implements Serializable {

	AlertaCustom alerta;

	Publicitat publicitat;
	
	Poll poll;
	
	String typePush;
	
	List<ItemJson> retenciones, incidencias, accidentes, obras;
	
	/**
	 * The class has only the implicit no-argument constructor, so these initialisers run and keep
	 * "" and 0 when the JSON omits them.
	 */
	String time = "";
	
	Long delay = 0L;

	public String getTypePush() {
		return typePush;
	}

	public Publicitat getPublicitat() {
		return publicitat;
	}

	public AlertaCustom getAlerta() {
		return alerta;
	}

	public List<ItemJson> getRetenciones() {
		return retenciones;
	}

	public List<ItemJson> getIncidencias() {
		return incidencias;
	}

	public List<ItemJson> getAccidentes() {
		return accidentes;
	}

	public List<ItemJson> getObras() {
		return obras;
	}

	public Poll getPoll() {
		return poll;
	}

	public String getTime() {
		return time;
	}

	public Long getDelay() {
		return delay;
	}	
	
}
