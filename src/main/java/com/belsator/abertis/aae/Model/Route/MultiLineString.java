/*
 * Geometry made of several LineString parts, tagged MULTILINE_STRING; the part list is stored and
 * returned as given, without copying.
 */
package com.belsator.abertis.aae.Model.Route;

import java.util.ArrayList;

public final class MultiLineString extends BaseGeometry {

	private final ArrayList<LineString> lineStrings;
	
	public MultiLineString(ArrayList<LineString> lineStrings) {
		super(GeometryType.MULTILINE_STRING);
		this.lineStrings = lineStrings;
	}
	
	public ArrayList<LineString> getLineStrings() {
		return lineStrings;
	}
	

}
