/*
 * Process-wide holder for the current list of proximity promotions, set and read through static
 * methods.
 */
package com.belsator.abertis.aae.preferences;

import com.belsator.abertis.aae.Model.Drupal.PublicitatProximity;

import java.util.ArrayList;
import java.util.List;

public class ListPromocionsStatic
{
	private static List<PublicitatProximity> list;
	
	private ListPromocionsStatic()
	{
		//Do Nothing
	}
	
	public static void setList(List<PublicitatProximity> data)
	{
		// The first call creates a placeholder list only so there is an object to lock on; data
		// then replaces the reference itself and is not copied.
		if (list == null)
		{
			list = new ArrayList<PublicitatProximity>();
		}
		
		synchronized (list)
		{
			list = data;
		}
	}
	
	public static List<PublicitatProximity> getList()
	{
		return list;
	}
}
