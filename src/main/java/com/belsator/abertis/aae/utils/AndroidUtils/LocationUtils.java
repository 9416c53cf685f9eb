package com.belsator.abertis.aae.utils.AndroidUtils;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;

public class LocationUtils {

	/**Get most accurate location from available loc providers
	* @param  context      A context for which to retrieve the location manager.
	* @return 		       Current most accurate Location
	*/
	public static Location getCurrentLocation(Context context){
		
		LocationManager locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE); 
        
        Location gpsLocation = locationManager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
        Location networkLocation = locationManager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
          // With only one fix available, that one is returned.
          if (networkLocation == null || gpsLocation == null)
        {
            if (gpsLocation != null)
            {
                return gpsLocation;
            }
            else
                return networkLocation;
        }
        // if we have both values get the more accurate one
        if (networkLocation.hasAccuracy() && gpsLocation.hasAccuracy())
        {
            // Accuracy is a radius in metres, so the smaller value is the better fix. Ties go to
            // network.
            if (gpsLocation.getAccuracy() < networkLocation.getAccuracy())
            {
                return gpsLocation;
            }
            else
            {
                return networkLocation;
            }
        }
        // at this point there is at least one without accuracy
        if (gpsLocation.hasAccuracy())
        {
            return gpsLocation;
        }
        else
        {
            return networkLocation;
        }
		
	}
	
}
