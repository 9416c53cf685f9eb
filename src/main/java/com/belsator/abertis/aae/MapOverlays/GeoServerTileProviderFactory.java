/*
 * Builds WMS tile providers of 512 by 512 PNG tiles for three overlays: service levels, HD traffic
 * flow and road restrictions. Each factory method fills a request template whose BBOX ends in four
 * %f slots, and returns an anonymous GeoServerTileProvider whose getTileUrl asks getBounds for the
 * tile's box and formats it into those slots. The restrictions method first turns a map of vehicle
 * and time limits into a LAYERS list and extra query parameters. All providers share one
 * SharedPreferences handle, read only to log a zoom value.
 */
package com.belsator.abertis.aae.MapOverlays;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import com.belsator.abertis.aae.R;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.Locale;
import java.util.Map;
import java.util.Random;

public class GeoServerTileProviderFactory {

    /**
     * Static and opened once from the first context given; contexts passed to later calls do not
     * replace it.
     */
    static private SharedPreferences sharedPreferences;
    static private Random random = new Random(System.currentTimeMillis());

    static private void initSharedPreferences(Context context) {
        if (sharedPreferences == null) {
            sharedPreferences = context.getSharedPreferences(context.getString(R.string.prefsMap), Context.MODE_PRIVATE);
        }
    }

    /**
     * Service-level overlay: the ACESA layer from the urlCercaliaWMS base string.
     */
    static public GeoServerTileProvider getGeoServerTileProviderNivelesServicio(Context context) {
        initSharedPreferences(context);
        final String URL_STRING = context.getString(R.string.urlCercaliaWMS) +
                "map=/usr/nexus/acesa/acesa_wms.map&amp;&VERSION=1.1.1&REQUEST=GetMap&FORMAT=image/png&SRS=EPSG:4326&SERVICE=WMS&WIDTH=512&HEIGHT=512&" +
                "LAYERS=ACESA&TRANSPARENT=TRUE&BGCOLOR=0x00FFFF&STYLES=&BBOX=%f,%f,%f,%f";

        // The 512 by 512 size matches WIDTH=512&HEIGHT=512 in the request template.
        return new GeoServerTileProvider(512, 512) {
            // synchronized, so one provider instance builds a single tile URL at a time.
            @Override
            public synchronized URL getTileUrl(int x, int y, int zoomLevel) {
                // The stored float zoom, falling back to zoomLevel, appears only in log messages;
                // the bounding box is computed from zoomLevel.
                float zoom = sharedPreferences.getFloat("currentFloatMapZoom", (float) zoomLevel);
                // Zoom levels 3 and below get a null URL, meaning no tile is requested there.
                if (zoomLevel <= 3) {
                    return null;
                }
                try {
                    double[] bbox = getBounds(x, y, (float) zoomLevel);
                    // Locale.US keeps the decimal point as a dot, so 2.5 is written 2.500000 and
                    // never 2,500000 as some locales would format it.
                    String tileUrl = String.format(Locale.US, URL_STRING,
                            bbox[0], bbox[1], bbox[2], bbox[3]);
                    Log.d("GeoServerTileProviderFactory - NivelesServicio", "URL[" + x + "," + y + "," + zoom + "]=" + tileUrl);
                    URL url;
                    try {
                        url = new URL(tileUrl);
                    } catch (MalformedURLException e) {
                        // A malformed URL becomes an AssertionError, which is an Error, so the
                        // RuntimeException handler below neither logs nor catches it.
                        throw new AssertionError(e);
                    }
                    return url;
                } catch (RuntimeException e) {
                    Log.d("GeoServerTileProviderFactory - NivelesServicio", "getTile x=" + x + ", y=" + y + ", zoomLevel=" + zoom + " raised an exception", e);
                    throw e;
                }
            }
        };
    }

    static public GeoServerTileProvider getGeoServerTileProviderHDFlow(Context context) {
        initSharedPreferences(context);
        // Same request shape as the service-level provider, but against the urlCercaliaHDWMS base
        // and the TTHDFLOW layer.
        final String URL_STRING = context.getString(R.string.urlCercaliaHDWMS) +
                "&VERSION=1.1.1&REQUEST=GetMap&FORMAT=image/png&SRS=EPSG:4326&SERVICE=WMS&WIDTH=512&HEIGHT=512&" +
                "LAYERS=TTHDFLOW&TRANSPARENT=TRUE&BGCOLOR=0x00FFFF&STYLES=&BBOX=%f,%f,%f,%f";

        return new GeoServerTileProvider(512, 512) {
            @Override
            public synchronized URL getTileUrl(int x, int y, int zoomLevel) {
                float zoom = sharedPreferences.getFloat("currentFloatMapZoom", (float) zoomLevel);
                // Same cut-off as above: zoom 3 and below yield no tile.
                if (zoomLevel <= 3) {
                    return null;
                }
                try {
                    double[] bbox = getBounds(x, y, (float) zoomLevel);
                    String tileUrl = String.format(Locale.US, URL_STRING,
                            bbox[0], bbox[1], bbox[2], bbox[3]);
                    Log.d("GeoServerTileProviderFactory-HDFlow", "URL[" + x + "," + y + "," + zoom + "]=" + tileUrl);
                    URL url;
                    try {
                        url = new URL(tileUrl);
                    } catch (MalformedURLException e) {
                        throw new AssertionError(e);
                    }
                    Log.d("GeoServerTileProviderFactory-HDFlow", "URL[" + x + "," + y + "," + zoom + "]=" + url);
                    return url;
                } catch (RuntimeException e) {
                    Log.d("GeoServerTileProviderFactory-HDFlow", "getTile x=" + x + ", y=" + y + ", zoomLevel=" + zoom + " raised an exception", e);
                    throw e;
                }
            }
        };
    }

    /**
     * Each restriction that is present, non-empty and, for the sizes, a number adds a layer name
     * and its parameter. Layer order is fixed: lweight, lweightaxl, lwidth, llength, lheight, rimp,
     * LTIMERESTRICTIONS.
     */
    static public GeoServerTileProvider getGeoServerTileProviderRestriccionsViaries(Context context, Map<String, String> restrictions) {
        initSharedPreferences(context);

        // LAYERS_PARAM collects comma-separated layer names and OPTIONS collects the matching
        // &NAME=value pairs appended after them.
        String URL_STRING = context.getString(R.string.urlCercaliaLogistics) ;
        String LAYERS_PARAM = "";
        String OPTIONS = "";

        //---WEIGHT---
        if (restrictions.containsKey("LWEIGHT") && restrictions.get("LWEIGHT") != null && !restrictions.get("LWEIGHT").isEmpty()) {
            LAYERS_PARAM += (LAYERS_PARAM.isEmpty() ? "" : "");
            LAYERS_PARAM += "lweight";
            OPTIONS += "&LWEIGHT=" + restrictions.get("LWEIGHT");
        }

        //---WEIGHTAXL---
        if (restrictions.containsKey("LWEIGHTAXL") && restrictions.get("LWEIGHTAXL") != null && !restrictions.get("LWEIGHTAXL").isEmpty()) {
            // A comma is added only when a layer already precedes, so the joined list never starts
            // with a comma.
            LAYERS_PARAM += (LAYERS_PARAM.isEmpty() ? "" : ",");
            LAYERS_PARAM += "lweightaxl";
            OPTIONS += "&LWEIGHTAXL=" + restrictions.get("LWEIGHTAXL");
        }

        //---WIDTH---
        if (restrictions.containsKey("LWIDTH") && restrictions.get("LWIDTH") != null && !restrictions.get("LWIDTH").isEmpty() && valueToCentimeters(restrictions.get("LWIDTH")) != null) {
            // Sizes are sent after valueToCentimeters; for example LWIDTH "2.5" adds layer lwidth
            // and &LWIDTH=250.
            LAYERS_PARAM += (LAYERS_PARAM.isEmpty() ? "" : ",");
            LAYERS_PARAM += "lwidth";
            OPTIONS += "&LWIDTH=" + valueToCentimeters(restrictions.get("LWIDTH"));
        }

        //---LENGTH---
        if (restrictions.containsKey("LLENGTH") && restrictions.get("LLENGTH") != null && !restrictions.get("LLENGTH").isEmpty() && valueToCentimeters(restrictions.get("LLENGTH")) != null) {
            LAYERS_PARAM += (LAYERS_PARAM.isEmpty() ? "" : ",");
            LAYERS_PARAM += "llength";
            OPTIONS += "&LLENGTH=" + valueToCentimeters(restrictions.get("LLENGTH"));
        }

        //---HEIGHT---
        if (restrictions.containsKey("LHEIGHT") && restrictions.get("LHEIGHT") != null && !restrictions.get("LHEIGHT").isEmpty() && valueToCentimeters(restrictions.get("LHEIGHT")) != null) {
            LAYERS_PARAM += (LAYERS_PARAM.isEmpty() ? "" : ",");
            LAYERS_PARAM += "lheight";
            OPTIONS += "&LHEIGHT=" + valueToCentimeters(restrictions.get("LHEIGHT"));
        }

        //---IMPARELL---
        if (restrictions.containsKey("RIMP")) {
            // RIMP needs only the key, even with a null or empty value, and adds a layer with no
            // parameter.
            LAYERS_PARAM += (LAYERS_PARAM.isEmpty() ? "" : ",");
            LAYERS_PARAM += "rimp";
        }

        //---DATE---
        if (restrictions.containsKey("LDATE") && restrictions.get("LDATE") != null && !restrictions.get("LDATE").isEmpty()) {
            // A date adds only the LDATE parameter and no layer.
            OPTIONS += "&LDATE=" + restrictions.get("LDATE");
        }

        //---TIME---
        if (restrictions.containsKey("LTIMESTART") && restrictions.get("LTIMESTART") != null && !restrictions.get("LTIMESTART").isEmpty()
                && restrictions.containsKey("LTIMEEND") && restrictions.get("LTIMEEND") != null && !restrictions.get("LTIMEEND").isEmpty()) {
            // Time restrictions need both a start and an end; either one alone adds nothing.
            LAYERS_PARAM += (LAYERS_PARAM.isEmpty() ? "" : ",");
            LAYERS_PARAM += "LTIMERESTRICTIONS";
            OPTIONS += "&LTIMESTART=" + restrictions.get("LTIMESTART");
            OPTIONS += "&LTIMEEND=" + restrictions.get("LTIMEEND");
        }

        // Example: LWEIGHT "12" and LWIDTH "2.5" give LAYERS=lweight,lwidth&LWEIGHT=12&LWIDTH=250;
        // with no usable entries LAYERS is left empty. The four %f slots remain for getTileUrl.
        final String URL_STRING_FINAL = URL_STRING
                + "&VERSION=1.1.1&REQUEST=GetMap&FORMAT=image/png&SRS=EPSG:4326&SERVICE=WMS&WIDTH=512&HEIGHT=512&"
                + "LAYERS="+ LAYERS_PARAM + OPTIONS
				+ "&TRANSPARENT=TRUE&BGCOLOR=0x00FFFF&STYLES=&BBOX=%f,%f,%f,%f";

        // Tile logic matches the other providers, using the template fixed at creation, so
        // different restrictions need a new provider.
        return new GeoServerTileProvider(512, 512) {

            @Override
            public synchronized URL getTileUrl(int x, int y, int zoomLevel) {

                float zoom = sharedPreferences.getFloat("currentFloatMapZoom", (float) zoomLevel);
                if (zoomLevel <= 3) {
                    return null;
                }

                try {
                    double[] bbox = getBounds(x, y, (float) zoomLevel);
                    String tileUrl = String.format(Locale.US, URL_STRING_FINAL,
                            bbox[0], bbox[1], bbox[2], bbox[3]);

                    Log.d("getGeoServerTileProviderRestriccionsViaries", "URL["+x+","+y+","+zoom+"]=" + tileUrl);
                    URL url;
                    try {
                        url = new URL(tileUrl);
                    } catch (MalformedURLException e) {
                        throw new AssertionError(e);
                    }
                    Log.d("getGeoServerTileProviderRestriccionsViaries", "URL["+x+","+y+","+zoom+"]=" + url);
                    return url;
                } catch (RuntimeException e) {
                    Log.d("getGeoServerTileProviderRestriccionsViaries", "getTile x=" + x + ", y=" + y + ", zoomLevel=" + zoom + " raised an exception", e);
                    throw e;
                }
            }
        };
    }

    /**
     * Returns the metres times 100, truncated, or null for null, empty or non-numeric input; for
     * example, "4.5" gives 450.
     */
    private static Integer valueToCentimeters(String value) {
        try {
            // Float.parseFloat also accepts forms such as "1e2", giving 10000, and the int cast
            // clamps values above about 21.4 million metres to Integer.MAX_VALUE.
            return (value != null && !value.isEmpty()) ? (int) (Float.parseFloat(value) * 100.0f) : null;
        } catch (Exception e) {}
        return null;
    }
}
