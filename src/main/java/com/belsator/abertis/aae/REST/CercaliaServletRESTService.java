package com.belsator.abertis.aae.REST;

import android.app.IntentService;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.os.ResultReceiver;
import android.util.Log;

import com.belsator.abertis.aae.R;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URI;
import java.net.URISyntaxException;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.StatusLine;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpDelete;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpPut;
import org.apache.http.client.methods.HttpRequestBase;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.util.EntityUtils;

/**
 * As an IntentService, requests run one at a time on a worker thread. Each executed request
 * reports back through the ResultReceiver, and failures are sent as status 0.
 */
public class CercaliaServletRESTService extends IntentService {

	private static final String TAG = CercaliaServletRESTService.class.getName();
	
	public static final int GET = 1;
    public static final int POST = 2;
    public static final int PUT = 3;
    public static final int DELETE = 4;
    
    public static final String EXTRA_HTTP_VERB = "com.belsator.abertis.aae.EXTRA_HTTP_VERB";
    public static final String EXTRA_PARAMS = "com.belsator.abertis.aae.EXTRA_PARAMS";
    public static final String EXTRA_RESULT_RECEIVER = "com.belsator.abertis.aae.EXTRA_RESULT_RECEIVER";
    
    /**
     * EXTRA_ZOOM carries the map zoom a request was issued for, and onHandleIntent compares it
     * with the stored currentMapZoom.
     */
    public static final String EXTRA_DEBUG_ID = "com.belsator.abertis.aae.EXTRA_ZOOM";
    public static final String EXTRA_ZOOM = "com.belsator.abertis.aae.EXTRA_DEBUG_ID";
    
    public static final String REST_RESULT = "com.belsator.abertis.aae.REST_RESULT";
    
    private SharedPreferences sharedPreferences;
    
    public CercaliaServletRESTService() {
        super(TAG);
    }
	
	/**
	 * Opened once per service instance. It must be ready before currentMapZoom is read.
	 */
	private void initSharedPreferences(){
    	if(sharedPreferences == null){
    		sharedPreferences = getSharedPreferences(getString(R.string.prefsMap), MODE_PRIVATE);      	      	  
    	}
    }
	
	@Override
	protected void onHandleIntent(Intent intent) {
		
		// Taken before any setup so the logged elapsed time covers the whole handling.
		long startTime=System.currentTimeMillis();
		
		initSharedPreferences();
		
		if (intent != null) {
            final Uri data = intent.getData();
            final Bundle extras = intent.getExtras();
            
            // We do not do any work if the intent didn't ask for any;
            // we also require the client gives us an ResultReceiver, so we can return the result.
            if (extras != null && data != null && extras.containsKey(EXTRA_RESULT_RECEIVER)) {
            	
            	// A missing verb falls back to GET.
            	int verb = extras.getInt(EXTRA_HTTP_VERB, GET);
                // A missing zoom extra reads as 0. That matches a stored zoom that was never
                // written, so such requests still run.
                int debugId = extras.getInt(EXTRA_ZOOM, 0);
                int currentZoom = sharedPreferences.getInt("currentMapZoom", 0);
                Bundle params = extras.getParcelable(EXTRA_PARAMS);
                ResultReceiver resultReceiver = extras.getParcelable(EXTRA_RESULT_RECEIVER);
  
                // Only requests issued for the current map zoom are executed
                if(debugId == currentZoom){
                	try {
	                    // An unknown verb leaves this null. Then nothing is sent and the receiver
	                    // is never called.
	                    HttpRequestBase request = null;
	                    // Depending on which method was sent in the Intent,
	                    // prepare the according kind of request.
	                    switch (verb) {
		                    case GET:
		                        request = new HttpGet();
		                        attachUriWithQuery(request, data, params);
		                        break;
		                    // POST and PUT send params as a form-encoded body. GET and DELETE put
		                    // them in the query string instead.
		                    case POST:
		                        request = new HttpPost();
		                        request.setURI(new URI(data.toString()));
		                        // If any parameters (key-value-pairs)
		                        // were passed with the Intent,
		                        // attach them to the POST request.
		                        if (params != null) {
		                            ((HttpPost) request).setEntity(new UrlEncodedFormEntity(paramsToList(params)));
		                        }
		                        break;
		                    case PUT:
		                        request = new HttpPut();
		                        request.setURI(new URI(data.toString()));
		                        // If any parameters (key-value-pairs)
		                        // were passed with the Intent,
		                        // attach them to the PUT request.
		                        if (params != null) {
		                            ((HttpPut) request).setEntity(new UrlEncodedFormEntity(paramsToList(params)));
		                        }
		                        break;
		                    case DELETE:
		                        request = new HttpDelete();
		                        attachUriWithQuery(request, data, params);
		                        break;
	                    }
	                    
	                    // If a valid request instance was created,
	                    // execute it and
	                    // send the result to our ResultReceiver.
	                    if (request != null) {
	                        // Create a new HttpClient.
	                        HttpClient httpClient = new DefaultHttpClient();
	                        try {
	                        // Logs the base URI only. Query parameters added for GET and DELETE
	                        // are not shown.
	                        Log.d(TAG, "Executing request: " + verbToString(verb) + ": " + data.toString());
	                        // Finally, execute the request
	                        
	                        HttpResponse response = httpClient.execute(request);
	                        
	                        HttpEntity entity = response.getEntity();
	                        StatusLine statusLine = response.getStatusLine();
	                        // UTF-8 is used when the entity's content type carries no charset.
	                        String charset = "UTF-8";
	                        
	                        if(entity != null && EntityUtils.getContentCharSet(entity) != null){
	                        	charset = EntityUtils.getContentCharSet(entity);
	                        }
	                        
	                        // Status stays 0 when there is no status line. Failures below also
	                        // send 0, so the receiver cannot tell these cases apart.
	                        int status = 0;
	                        if(statusLine != null){status = statusLine.getStatusCode();}
	                        
	                        // If not null, convert the response to a String
	                        if (entity != null) { 
		                        Bundle resultData = new Bundle();
		                        // The whole body is read into memory as one String under
		                        // REST_RESULT.
		                        resultData.putString(REST_RESULT, EntityUtils.toString(entity, charset));
		                        resultReceiver.send(status, resultData);	
	                        }else{
	                        	// With no body, the receiver gets the status with a null Bundle.
	                        	resultReceiver.send(status, null);
	                        }
	                        } finally {
	                        	httpClient.getConnectionManager().shutdown();
	                        }
	                    }
                    }catch (URISyntaxException e) {
                        Log.e(
                                TAG,
                                "URI syntax was incorrect. "
                                        + verbToString(verb) + ": "
                                        + data.toString(), e);
                        // Status 0 with no data signals failure. Runtime exceptions are not caught
                        // here.
                        resultReceiver.send(0, null);
                    } catch (UnsupportedEncodingException e) {
                        Log.e(TAG,
                                "A UrlEncodedFormEntity was created with an unsupported encoding.",
                                e);
                        resultReceiver.send(0, null);
                    } catch (ClientProtocolException e) {
                        Log.e(TAG,
                                "There was a problem when sending the request.", e);
                        resultReceiver.send(0, null);
                    } catch (IOException e) {
                        Log.e(TAG,
                                "There was a problem when sending the request.", e);
                        resultReceiver.send(0, null);
                    }
                }else{
                	// Requests for a zoom other than the current one are dropped, and the receiver
                	// gets no callback.
                	Log.d(TAG, "Request canceled.");
                }
                long time = System.currentTimeMillis()-startTime;
                Log.d(TAG,"Time elapsed REQUEST = "+time+"ms.");
            } else {
                // Without a receiver there is nobody to notify, so the problem is only logged.
                Log.e(TAG, "You did not pass extras or data with the Intent.");
            }
        }
	}
	
	/**
     * Since the operation in this class is totally stateless,
     * we help ourselves to a private method that builds a fully
     * qualified URI with query parameters from its arguments.
     */
    private static void attachUriWithQuery(HttpRequestBase request, Uri uri, Bundle params) {
        try {
            // With no params, the URI is used unchanged.
            if (params == null) {
                // No params were given or they have already been
                // attached to the uri.
                request.setURI(new URI(uri.toString()));
            } else {
                Uri.Builder b = uri.buildUpon();

                // Loop thru our params and append them to the Uri.
                for (BasicNameValuePair param : paramsToList(params)) {
                    b.appendQueryParameter(param.getName(), param.getValue());
                }

                uri = b.build();
                request.setURI(new URI(uri.toString()));
            }
        } catch (URISyntaxException e) {
            // On bad syntax the request is left without a URI.
            Log.e(TAG, "URI syntax was incorrect: " + uri.toString(), e);
        }
    }
	
    /**
     * Nothing special, just iterates thru the Bundle and creates a List for
     * the servers consumption.
     */
    private static List<BasicNameValuePair> paramsToList(Bundle params) {
        // Values of any type are sent through toString(). Null values are dropped, so the list can
        // be shorter than params.size().
        List<BasicNameValuePair> formList = new ArrayList<BasicNameValuePair>(
                params.size());
        for (String key : params.keySet()) {
            Object value = params.get(key);

            // We send out any parameter that can be turned into string,
            // all others will be ignored.
            if (value != null) {
                formList.add(new BasicNameValuePair(key, value.toString()));
            }
        }

        return formList;
    }
    
    /**
     * Simple mapping of int value to human readable String
     */
    private static String verbToString(int verb) {
        // An unknown verb maps to an empty string.
        String action = "";
        switch (verb) {
            case GET:
                action = "GET";
                break;
            case POST:
                action = "POST";
                break;
            case PUT:
                action = "PUT";
                break;
            case DELETE:
                action = "DELETE";
                break;
        }
        return action;
    }
	
	
}
