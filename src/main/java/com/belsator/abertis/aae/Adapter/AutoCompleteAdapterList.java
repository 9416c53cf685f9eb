/*
 * Backs an autocomplete list of geocoded addresses, each row showing the address lines joined by
 * commas. The caller supplies the Filter, and the list is filled through add, clear and
 * setItemByName. The chosen entry is tracked in selectedPosition, which getItem and getAddress
 * overwrite with whatever index they are asked for; current-location mode, switched on by
 * setLocActual, takes priority over it in getSelectedItem. Geocoder lookups run synchronously on
 * the calling thread.
 */
package com.belsator.abertis.aae.Adapter;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.TextView;
import android.widget.Toast;

import com.belsator.abertis.aae.R;
import com.belsator.abertis.aae.utils.AndroidUtils.LocationUtils;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class AutoCompleteAdapterList extends BaseAdapter implements Filterable {

	private Filter filter;
	private List<Address> addressList;
	private Activity activity;
	private LayoutInflater inflater;
	private boolean locActual;
	private Address locActualAddress;
	private SharedPreferences sharedPreferences;

	private static String TAG = "AutoCompleteAdapterList";
	private String name = TAG;
	private Geocoder geocoder;

	public AutoCompleteAdapterList(Activity activity, Filter filter, String name) {
		this.name = name;
		// The filter is stored as given and returned by getFilter; this adapter never builds one.
		this.filter = filter;
		addressList = new ArrayList<Address>();
		this.activity = activity;
		locActual = false;

		initSharedPreferences();

		// Geocoder results use the activity's current locale.
		geocoder = new Geocoder(activity, activity.getResources().getConfiguration().locale);
		
	}

	/**
	 * -1 means nothing chosen; isSeletedItem and getSelectedItem test it, and removeSelectedItem
	 * restores it.
	 */
	private int selectedPosition = -1; 
	@Override
	public int getCount() {
		return addressList.size();
	}

	@Override
	public String getItem(int position) {
		// Reading an item also selects it; an index out of range returns an empty string instead
		// of throwing.
		try {
			selectedPosition = position;
			return getAddressName(addressList.get(position));
		}
		catch (Exception e) {
			return "";
		}
	}

	public Address getAddress(int position) {
		try {
			selectedPosition = position;
			return addressList.get(position);
		}
		catch (Exception e) {
			return null;
		}
	}

	public Address getSelectedItem() {
		try {

			// Checked in order: current location, empty list, stale index, then the stored index.
			// Example: with three addresses and selectedPosition 2, after the list shrinks to two
			// the first address is returned.
			if (locActual && locActualAddress != null) {
				return locActualAddress;
			}

			if (addressList == null || addressList.isEmpty()) {
				return null;
			}
			
			//si despres d'un remove, no tenim seleccionat
			if(addressList.size() <= selectedPosition){
				return addressList.get(0);
			}

			return (selectedPosition >= 0 ? addressList.get(selectedPosition) : null);
		}
		catch (Exception e) {
			e.printStackTrace();
		}
		
		return null;
	}
	
	public void removeSelectedItem() {
		selectedPosition = -1;
	}
	public String getSelectedItemName() {
		// Needs a selection inside the list; with -1 or a stale index the get throws.
		return getAddressName(addressList.get(selectedPosition));
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	public void clear() {
		addressList.clear();
	}

	public void setItemByName(String addressString) {
		try {
			// Asks for at most one match; with none the current list and selection stay as they
			// were, and an I/O failure is only logged.
			List<Address> addressResultList = geocoder.getFromLocationName(addressString, 1);
			if (addressResultList.size() >= 1) {
				// Replaces the list object itself with the geocoder's result and selects its only
				// entry.
				addressList = addressResultList;
				selectedPosition =0;
				locActual = false;
			}
		}
		catch (IOException e) {
			e.printStackTrace();
			Log.e(TAG, e.getMessage());
		}
	}

	public void add(Address address) {
		addressList.add(address);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (inflater == null)
			inflater = (LayoutInflater)activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		if (convertView == null)
			convertView = inflater.inflate(R.layout.listitem_autocomplete_result, null);

		// Drawing any row turns current-location mode off, so getSelectedItem afterwards answers
		// from the list.
		locActual = false;
		String addressName = getAddressName(addressList.get(position));

		((TextView)convertView.findViewById(R.id.listItem_autocompleteResult_text)).setText(addressName);
		locActual = false;
		return convertView;
	}

	public static String getAddressName(Address address) {
		String addressName = "";
		if (address != null) {
			for (int i = 0; i <= address.getMaxAddressLineIndex(); i++) {
				addressName += address.getAddressLine(i)
						+ (address.getMaxAddressLineIndex() != i ? ", " : "");
			}
		}

		return addressName;
	}

	@Override
	public Filter getFilter() {
		return filter;
	}

	public boolean isSeletedItem() {
		return selectedPosition != -1;
	}

	private void initSharedPreferences() {
		if (sharedPreferences == null) {
			sharedPreferences = activity.getSharedPreferences(
					activity.getString(R.string.prefsName), Context.MODE_PRIVATE);
		}
	}

	public Address getMyLocation() {
		return locActualAddress;
	}

	public boolean isLocActual() {
		return locActual;
	}

	public void setLocActual(boolean locActual) {

		this.locActual = locActual;
		if (this.locActual) {
			Location loc = LocationUtils.getCurrentLocation(activity);

			// Without a fix the lookup runs at latitude 0, longitude 0, and any address found
			// there is kept as the current one.
			double latitude = 0;
			double longitude = 0;

			if (loc != null) {
				latitude = loc.getLatitude();
				longitude = loc.getLongitude();
			}

			try {
				// When the lookup returns nothing but a fix existed, the mode stays on with the
				// previous locActualAddress, which may be null.
				List<Address> addresses = geocoder.getFromLocation(latitude, longitude, 1);
				// With no result for an unknown location, current-location mode is turned off and
				// the user is told.
				if (addresses.size() >= 1) {
					locActualAddress = addresses.get(0);
				}
				else if (loc == null) {
					this.locActual = false;
					locActualAddress = null;
					Toast.makeText(activity, activity.getString(R.string.no_location), Toast.LENGTH_LONG).show();
				}
			}
			catch (IOException e) {
				e.printStackTrace();
				// On a lookup failure the mode is switched off but the old locActualAddress is
				// kept, so getMyLocation still returns it.
				this.locActual = false;
				Log.e(TAG, e.getMessage());
				Toast.makeText(activity, activity.getString(R.string.no_location), Toast.LENGTH_LONG).show();
			}
		}
	}

	
}
