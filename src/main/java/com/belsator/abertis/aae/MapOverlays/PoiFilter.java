/*
 * Provides static rules that decide which POIs and traffic features get drawn. show hides some
 * category ids when the POI name contains a code from abertisCodeRoad, or when its geo ids match a
 * region or municipality pattern; it reads these from the POI's JSON through isAbertisPoi,
 * isCataloniaPoi and isSpanishPoi. zoomFilter and the two feature checks gate markers by zoom,
 * with a different threshold for each type. Parsing failures lean toward showing: show then
 * returns true, and the helpers return false.
 */
package com.belsator.abertis.aae.MapOverlays;

import com.belsator.abertis.aae.Model.Poi;

import java.util.Arrays;
import java.util.List;

import org.json.JSONObject;

public class PoiFilter {
	
	/**
	 * The zoom check at the end of this class requires strictly more than this, so zoom 9 itself
	 * fails.
	 */
	public static final int MIN_ZOOM_TOMTOM = 9;
	
	/**
	 * Both hyphenated and plain forms are listed because matching is a case-sensitive substring
	 * test; for example, a name containing "AP-71" already matches "AP-7".
	 */
	public static final List<String> abertisCodeRoad = Arrays.asList(new String[]{"C-32", "C-33", "AP-2", "AP-7", "AP-4", "AP-71", "AP-6", "AP-61", "AP-51", "C32", "C33", "AP2", "AP7", "AP4", "AP71", "AP6", "AP61", "AP51"});
	
	public static boolean show(JSONObject jsob) {
        try {
            // A missing category_id throws, the exception is caught below, and the POI is shown.
            String id = jsob.getString("category_id");
            if ((id.equals("082A2") || id.equals("082A5") || id.equals("082A3")) && isAbertisPoi(jsob)) {
                return false;
            } else if ((id.equals("D00A2") || id.equals("D00A5") || id.equals("D00A3")) && (isAbertisPoi(jsob) || isCataloniaPoi(jsob))) {
                return false;
            }  else if (id.equalsIgnoreCase("C001")) {
				if(isSpanishPoi(jsob)) {
					return false;
				}
			}
        } catch (Exception e) {
            e.printStackTrace();
        }
        return true;
    }
	
	/**
	 * Each lookup has its own try, so a missing region still lets the municipality be checked. A
	 * missing field leaves its id empty, and an empty id matches none of the tests.
	 */
	public static boolean isCataloniaPoi(final JSONObject jsob){
		String regionId = "";
        String municipalityId = "";
        try{
        	regionId = jsob.getJSONObject("ge").getJSONObject("region").getString("id").toUpperCase();
        }catch(Exception e){}
        try{
        	municipalityId = jsob.getJSONObject("ge").getJSONObject("municipality").getString("id").toUpperCase();
        }catch(Exception e){}
        
        try{
        	// Municipality ids match by substring, so an id containing any of the four codes
        	// anywhere counts.
        	if("ESPCAT".equalsIgnoreCase(regionId)
            		|| municipalityId.contains("ESP08")
            		|| municipalityId.contains("ESP17")
            		|| municipalityId.contains("ESP25")
            		|| municipalityId.contains("ESP43")) {
            	return true;
            }
        }catch (Exception e){ e.printStackTrace(); }
        return false;
	}
	
	public static boolean isSpanishPoi(final JSONObject jsob){
		String regionId = "";
        String municipalityId = "";
        try{
        	regionId = jsob.getJSONObject("ge").getJSONObject("region").getString("id").toUpperCase();
        }catch(Exception e){}
        try{
        	municipalityId = jsob.getJSONObject("ge").getJSONObject("municipality").getString("id").toUpperCase();
        }catch(Exception e){}
        
        try{
        	// Any id containing ESP in either field counts.
        	if(regionId.contains("ESP")
            		|| municipalityId.contains("ESP")) {
            	return true;
            }
        }catch (Exception e){ e.printStackTrace(); }
        return false;
	}
	
	public static boolean isAbertisPoi(final JSONObject jsob){
		try{
			// The name is read from the nested "$valor" key. If that key is missing, the exception
			// is logged and the POI does not count.
			String name = jsob.getJSONObject("name").getString("$valor");
			for(String code : abertisCodeRoad){
				if( name.contains(code) ) {
					return true;
				}
			}
		}catch(Exception e){
			e.printStackTrace();
		}
		return false;
	}

    /**
     * Thresholds are strict and the first matching type wins. A red retention needs zoom 10 or
     * more and a yellow one 13 or more; POIs of unlisted types are always shown.
     */
    public static boolean zoomFilter(final int zoom, final Poi o) {
		if (o.isRetencio()) {
		    if (o.isBlackIcon()) {
		        return zoom > 6;
		    } else if (o.isRedIcon()) {
		        return zoom > 9;
		    } else if (o.isOrangeIcon()) {
		        return zoom > 10;
		    } else if (o.isYellowIcon()) {
		        return zoom > 12;
		    } else {
		        return zoom > 9;
		    }
		} else {
		    // Works, radar and accidents share the threshold of 8 and are checked before the
		    // general incidence type.
		    if (o.isObres() || o.isRadar() || o.isAccident()) {
		        return zoom > 8;
		    } else if (o.isIncidencia()){
		        return zoom > 9;
		    } else {
		        return true;
		    }
		}
    }
    
    /**
     * A null feature is always visible, while an unrecognised non-null feature is hidden at every
     * zoom.
     */
    public static boolean isFeatureRetencioTomTomVisible(final String feature, final int zoom){  	
		return feature == null ||
				(feature.equalsIgnoreCase("stationaryTraffic") && zoom > 9) ||
				(feature.equalsIgnoreCase("queueingTraffic") && zoom > 9) ||
				(feature.equalsIgnoreCase("slowTraffic") && zoom > 11);    	
    }
    
    /**
     * Every known feature needs zoom 12 or more: zoom 12 shows it and zoom 11 hides it.
     */
    public static boolean isFeatureIncidenciaTomTomVisible(final String feature, final int zoom){
    	return feature == null ||
    			(isCarreteraTancadaTomTomFeature(feature) && zoom > 11) ||
    			(isObresTomTomFeature(feature) && zoom > 11) ||
    			(isAccidentTomTomFeature(feature) && zoom > 11) ||
    			(isObstruccioTomTomFeature(feature) && zoom > 11);
    }
    
    private static boolean isCarreteraTancadaTomTomFeature(final String feature){
    	return feature.equalsIgnoreCase("NetworkManagement");
    }
    
    private static boolean isObresTomTomFeature(final String feature){
    	return feature.equalsIgnoreCase("MaintenanceWorks");
    }
    
    private static boolean isAccidentTomTomFeature(final String feature){
    	return feature.equalsIgnoreCase("Accident");
    }

    private static boolean isObstruccioTomTomFeature(final String feature){
    	return feature.equalsIgnoreCase("EnvironmentalObstruction") || feature.equalsIgnoreCase("GeneralObstruction") || feature.equalsIgnoreCase("VehicleObstruction");
    }

    /**
     * -1 is rejected explicitly, although it would also fail the greater-than test.
     */
    public static boolean isMinZoomForTomTomFeatures(final int zoom) {
    	return zoom != -1 && zoom > MIN_ZOOM_TOMTOM;
    }

}
