/*
 * Suggests addresses for an autocomplete field by calling a geocoding web service. The constructor
 * reads a search bounding box, the service URL and the key from resources. doInBackground sends
 * the field's current text to geocode, which builds the request with getGeocodeURL, runs an HTTP
 * GET and hands the JSON reply to parseAddress, capped at MAX_RESULTS addresses. onPostExecute, on
 * the UI thread, replaces the adapter's contents with those addresses and refreshes the dropdown.
 */
package com.belsator.abertis.aae.AsyncTask;

import android.content.Context;
import android.location.Address;
import android.os.AsyncTask;
import android.util.Log;
import android.widget.AutoCompleteTextView;

import com.belsator.abertis.aae.Adapter.AutoCompleteAdapterList;
import com.belsator.abertis.aae.R;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.StatusLine;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AutoCompleteAdapterTask extends AsyncTask<Void, Void, List<Address>> {

    private static final String TAG = "AutoCompleteAdapterTask";

    /**
     * Static, so each new task overwrites the URL and key shared by every instance of this class.
     */
    private static String URL;
    private static String KEY;
    /**
     * Status values the service can return; parseAddress compares only against OK, ignoring case.
     */
    private static final String OK = "OK";
    private static final String ZERO_RESULTS = "ZERO_RESULTS";
    private static final String OVER_QUERY_LIMIT = "OVER_QUERY_LIMIT";
    private static final String REQUEST_DENIED = "REQUEST_DENIED";
    private static final String INVALID_REQUEST = "INVALID_REQUEST";
    private static final int MAX_RESULTS = 5;

    private Context self;
    private AutoCompleteTextView auto;
    private AutoCompleteAdapterList adapter;
    /**
     * Box corners sent as the bounds parameter; if a resource fails to parse, the constructor just
     * logs it, and that field and those assigned after it keep their defaults (0.0 for the
     * corners).
     */
    private double SW_LNG;
    private double SW_LAT;
    private double NE_LNG;
    private double NE_LAT;

    public AutoCompleteAdapterTask(Context context, AutoCompleteTextView autoCompleteTextView, AutoCompleteAdapterList autoCompleteAdapterList) {
        try {
            auto = autoCompleteTextView;
            self = context;
            adapter = autoCompleteAdapterList;
            SW_LNG = Double.parseDouble(context.getResources().getString(R.string.BBOX_SW_LNG));
            SW_LAT = Double.parseDouble(context.getResources().getString(R.string.BBOX_SW_LAT));
            NE_LNG = Double.parseDouble(context.getResources().getString(R.string.BBOX_NE_LNG));
            NE_LAT = Double.parseDouble(context.getResources().getString(R.string.BBOX_NE_LAT));
            URL = self.getString(R.string.urlGeocode);
            KEY = self.getString(R.string.google_geocoder_key);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected List<Address> doInBackground(Void... params) {
        try {
            Log.i(TAG, "doInBackground");
            // Any exception yields null, which onPostExecute treats as no results.
            return geocode(auto.getText().toString(), MAX_RESULTS);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    @Override
    protected void onPostExecute(List<Address> result) {
        try {
            // Null or empty results leave the adapter's previous suggestions untouched and only
            // log a warning.
            if(null != result && result.size() > 0) {
                Log.i(TAG, "onPostExecute size = " + result.size());
                adapter.clear();
                for (Address address : result) {
                    adapter.add(address);
                    Log.i(TAG, address.toString());
                }
                adapter.notifyDataSetChanged();
                // The dropdown is re-shown only if it is already open, so new results never open a
                // closed list.
                if (auto.isPopupShowing()) {
                    auto.showDropDown();
                }
            } else {
                Log.w(TAG, "No results.");
            }
            super.onPostExecute(result);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns null when the response has no body or an exception occurs, and an empty list when
     * the reply's status is not OK. Each call builds its own client, whose connection manager is
     * shut down in finally whatever happens.
     */
    private List<Address> geocode(String address, int maxResults)  {
        HttpGet httpGet = new HttpGet();
        List<Address> addresses = null;
        DefaultHttpClient httpClient = new DefaultHttpClient();
        try {
            httpGet.setURI(new URI(getGeocodeURL(address)));
            HttpResponse response = httpClient.execute(httpGet);
            HttpEntity entity = response.getEntity();
            StatusLine statusLine = response.getStatusLine();
            // The status code is used only in the log line; a body is parsed whatever the code.
            int status = statusLine != null ? statusLine.getStatusCode() : 0;
            if (entity != null) {
                JSONObject result = new JSONObject(EntityUtils.toString(entity));
                addresses = parseAddress(result, maxResults);
            } else {
                Log.w(TAG, "Error. status code = " + status);
            }
        } catch (URISyntaxException e) {
            e.printStackTrace();
        } catch (ClientProtocolException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } catch (JSONException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            httpClient.getConnectionManager().shutdown();
        }
        return addresses;
    }

    private String getGeocodeURL(String address) {
        String path = null;
        try {
            // Bounds are written as SW_LAT,SW_LNG|NE_LAT,NE_LNG and URL-encoded along with the
            // address, both as UTF-8, while the key is appended as it stands.
            path = "?sensor=true" + "&bounds=" + URLEncoder.encode(SW_LAT + "," + SW_LNG + "|" + NE_LAT + "," + NE_LNG, "UTF-8") + "&address=" + URLEncoder.encode(address, "UTF-8") + "&key=" + KEY;
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        String url = URL + path;
        // The API key is left out of the logged URL
        int keyIndex = url.indexOf("&key=");
        Log.d(TAG, "URL = " + (keyIndex >= 0 ? url.substring(0, keyIndex) : url));
        return url;
    }

    private List<Address> parseAddress(JSONObject json, int maxResults) {
        List<Address> addresses = new ArrayList<Address>();
        try {
            if (json.has("status")) {
                String status = json.getString("status");
                if (status.compareToIgnoreCase(OK) == 0) {
                    if (json.has("results")) {
                        JSONArray jsonArray = json.getJSONArray("results");
                        JSONObject jsonObject = null;
                        Locale locale = self.getResources().getConfiguration().locale;
                        for (int i = 0; i < jsonArray.length(); i++) {
                            jsonObject = jsonArray.getJSONObject(i);
                            Address address = new Address(locale);
                            address.setAddressLine(0, jsonObject.getString("formatted_address"));
                            address.setLatitude(Double.parseDouble(jsonObject.getJSONObject("geometry").getJSONObject("location").getString("lat")));
                            address.setLongitude(Double.parseDouble(jsonObject.getJSONObject("geometry").getJSONObject("location").getString("lng")));
                            addresses.add(address);
                            // With maxResults 5 the break fires after i = 4, so at most five
                            // addresses are kept however long the array is.
                            if (i + 1 >= maxResults) break;
                        }
                    }
                } else {
                    Log.e(TAG, "Geocode error: " + status);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return addresses;
    }
}
