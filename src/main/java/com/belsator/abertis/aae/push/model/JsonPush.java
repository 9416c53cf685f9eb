/*
 * Serializable envelope for one push, holding its parsed alert, custom payload, badge and sound.
 * It is passed to NotificationBuilder and sent as a broadcast extra.
 */
package com.belsator.abertis.aae.push.model;

import java.io.Serializable;

public class JsonPush implements Serializable {
	
	Alert alert;
	
	Custom custom;
	
	Integer badge;
	
	String sound;
	
	public JsonPush() {
		super();
	}
	
	public JsonPush(Alert alert, Custom custom, Integer badge, String sound) {
		super();
		this.alert = alert;
		this.custom = custom;
		this.badge = badge;
		this.sound = sound;
	}

	public Alert getAlert() {
		return alert;
	}

	public Custom getCustom() {
		return custom;
	}

	public Integer getBadge() {
		return badge;
	}

	public String getSound() {
		return sound;
	}
}
