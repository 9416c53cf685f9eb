/*
 * Line geometry tagged LINE_STRING; its location strings are stored and returned as the same list,
 * not copied.
 */
package com.belsator.abertis.aae.Model.Route;

import java.util.ArrayList;

public final class LineString extends BaseGeometry{

	private final ArrayList<String> locations;
	
	public LineString(ArrayList<String> locations) {
		super(GeometryType.LINE_STRING);
		this.locations = locations;
	}
	
	public ArrayList<String> getLocations() {
		return locations;
	}

}
