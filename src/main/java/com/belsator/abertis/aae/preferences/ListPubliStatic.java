/*
 * Process-wide, mutable list of proximity ads shared through a public static field.
 */
package com.belsator.abertis.aae.preferences;

import com.belsator.abertis.aae.Model.Drupal.PublicitatProximity;

import java.util.List;

public class ListPubliStatic {
	public static List<PublicitatProximity> list;
}
