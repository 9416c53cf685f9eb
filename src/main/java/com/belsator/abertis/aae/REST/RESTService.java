package com.belsator.abertis.aae.REST;

import android.app.IntentService;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.ResultReceiver;
import android.util.Log;

import com.belsator.abertis.aae.sqlite.models.LogAutopistas;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;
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
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 
 * This is the service that will perform REST operations on a remote host
 * asynchronously. <br>
 * It supports GET, POST, PUT, and DELETE requests. <br>
 * To call the service you should build an Intent with the following
 * information. <br>
 * Use the URI schema from the Uniform Resource Identifier (URI) scheme for this
 * Intent (mandatory): <br>
 * The data part of the Intent should contain a HTTP URL that points to a remote
 * host (mandatory). The extras of the Intent should contain the following: <br>
 * 1. The HTTP verb that should be used to call the remote URL, use one of the
 * values: GET, POST, PUT or DELETE (not required, default is GET) - use the
 * EXTRA_HTTP_VERB key 2. Parameters that will be added to the request (key,
 * value pairs) <br>
 * a. When doing a GET or DELETE the parameters will be added to the URL <br>
 * b. When doing a POST or PUT they will be sent as a Form element <br>
 * - use the EXTRA_PARAMS key <br>
 * 3. A result receiver that will contain the response (mandatory) - use the
 * EXTRA_RESULT_RECEIVER key <br>
 * 
 */
public class RESTService extends IntentService  {

    /**
     * These keys are the same strings as in RESTServiceTrustKit, so one intent's extras work with
     * either service.
     */
    public final static String EXTRA_HTTP_VERB =    "com.belsator.abertis.aae.EXTRA_HTTP_VERB";
    public final static String EXTRA_PARAMS =       "com.belsator.abertis.aae.EXTRA_PARAMS";
    public final static String EXTRA_RESULT_RECEIVER = "com.belsator.abertis.aae.EXTRA_RESULT_RECEIVER";
    public static final String REST_RESULT =        "com.belsator.abertis.aae.REST_RESULT";

    /**
     * These verb codes are also hard-coded in verbToString.
     */
    public final static int GET =    1;
    public final static int POST =   2;
    public final static int PUT =    3;
    public final static int DELETE = 4;

    private Logger LOG = LoggerFactory.getLogger(RESTService.class);

    private static final String TAG = RESTService.class.getName();

    /**
     * IntentService needs a no-argument constructor. TAG becomes the worker thread's name.
     */
    public RESTService() {
        super(TAG);
        Log.e("REST_SERVICE", "Create service.");
    }

    @Override
    protected void onHandleIntent(Intent intent) {

        if(intent != null) {
            Uri action = intent.getData();
            Bundle extras = intent.getExtras();

            // Without a URI, extras or receiver the intent is dropped and no receiver is ever
            // called, so callers get no reply at all.
            if(extras == null || action == null || !extras.containsKey(EXTRA_RESULT_RECEIVER)) {
                // Extras contain our ResultReceiver and data is our REST action.
                // So without those, we can't do anything, so return immediately
                Log.e(TAG, "You did not pass extras or data with the Intent.");
                return;
            }

            // Default values
            int httpVerb = GET;
            Bundle params = null;
            ResultReceiver receiver = null;

            // Get parameters from intent
            httpVerb = extras.getInt(EXTRA_HTTP_VERB, GET);

            // Params may be null. GET and DELETE then use the bare URI, and POST and PUT send no
            // body.
            params = extras.getParcelable(EXTRA_PARAMS);

            receiver = extras.getParcelable(EXTRA_RESULT_RECEIVER);

            HttpRequestBase request = null;
            HttpClient client = null;

            try {
                switch(httpVerb) {

                    case GET: {
                        request = new HttpGet();
                        attachUriWithQuery(request, action, params);
                    }
                    break;

                    case DELETE: {
                        request = new HttpDelete();
                        attachUriWithQuery(request, action, params);
                    }
                    break;

                    case POST: {
                        request = new HttpPost();
                        request.setURI(new URI(action.toString()));
                        HttpPost postRequest = (HttpPost) request;

                        if(params != null) {
                            // Only params with non-null values become form fields. The entity is
                            // marked as UTF-8.
                            UrlEncodedFormEntity formEntity = new UrlEncodedFormEntity(paramsToList(params));
                            formEntity.setContentEncoding("UTF-8");
                            postRequest.setEntity(formEntity);
                        }
                    }
                    break;

                    case PUT: {
                        request = new HttpPut();
                        request.setURI(new URI(action.toString()));
                        HttpPut putRequest = (HttpPut) request;

                        if(params != null) {
                            UrlEncodedFormEntity formEntity = new UrlEncodedFormEntity(paramsToList(params));
                            formEntity.setContentEncoding("UTF-8");
                            putRequest.setEntity(formEntity);
                        }
                    }
                    break;
                }

                if(request != null) {
                    client = new DefaultHttpClient();
                    Log.d(TAG, "Executing request: "+ verbToString(httpVerb) +": " + action.toString());

                    // This is a blocking call. It is allowed here because IntentService runs
                    // onHandleIntent on its worker thread, one intent at a time.
                    HttpResponse result = client.execute(request);

                    Header contentType = result.getFirstHeader("Content-Type");
                    String encoding = "UTF-8";

                    if(contentType != null) {
                        contentType.getValue();
                    }

                    HttpEntity entity = result.getEntity();

                    // Get status code.
                    StatusLine status = result.getStatusLine();
                    // Status 0 is the failure code sent to the receiver. It is used when there is
                    // no entity or no status line, and in every catch below. Real HTTP codes are
                    // never 0.
                    int statusCode = 0;
                    if(status != null) {
                        statusCode = status.getStatusCode();
                    }

                    if(entity != null && statusCode != 0) {
                        if(EntityUtils.getContentCharSet(entity) != null){
                            encoding = EntityUtils.getContentCharSet(entity);
                        }

                        Bundle resultData = new Bundle();
                        // The body is decoded with the charset from the entity's Content-Type when
                        // present, otherwise as UTF-8. Error statuses with a body are
                        // delivered the same way as success.
                        resultData.putString(REST_RESULT, EntityUtils.toString(entity, encoding));
                        receiver.send(statusCode, resultData);
                    } else {
                        receiver.send(0, null);
                    }
                }

            } catch (URISyntaxException e) {

                receiver.send(0, null);
                LOG.debug(LogAutopistas.format("REST_SERVICE", "URI syntax was incorrect. "+ verbToString(httpVerb) +": " + action.toString(), 0f, 0f, 0f,"",""));
                Log.e(TAG, "URI syntax was incorrect. "+ verbToString(httpVerb) +": " + action.toString(), e);

            } catch (UnsupportedEncodingException e) {

                receiver.send(0, null);
                LOG.debug(LogAutopistas.format("REST_SERVICE", "A UrlEncodedFormEntity was created with an unsupported encoding.", 0f, 0f, 0f,"",""));
                Log.e(TAG, "A UrlEncodedFormEntity was created with an unsupported encoding.", e);

            } catch (ClientProtocolException e) {

                receiver.send(0, null);
                LOG.debug(LogAutopistas.format("REST_SERVICE", "There was a problem when sending the request.", 0f, 0f, 0f,"",""));
                Log.e(TAG, "There was a problem when sending the request.", e);

            } catch (IOException e) {
                receiver.send(0, null);
                LOG.debug(LogAutopistas.format("REST_SERVICE", "There was a problem when sending the request.", 0f, 0f, 0f,"",""));
                Log.e(TAG, "There was a problem when sending the request.", e);
            }catch (Exception e) {

                // If building the detailed log text throws, a plain message is logged instead, so
                // send(0, null) below is still reached.
                try {
                    LOG.debug(LogAutopistas.format("REST_SERVICE", "General error"+e.toString(), 0f, 0f, 0f, "", ""));
                }
                catch (Exception e1){
                    LOG.debug(LogAutopistas.format("REST_SERVICE", "General error", 0f, 0f, 0f,"",""));
                }
                receiver.send(0, null);
                e.printStackTrace();
            } finally {
                if(client != null) {
                    client.getConnectionManager().shutdown();
                }
            }
        }
    }

    /**
     * Sets the request URI, appending each non-null param as a query parameter. A
     * URISyntaxException is logged here and not rethrown.
     */
    private static void attachUriWithQuery(HttpRequestBase request, Uri uri, Bundle params) {
        try {
            if(params == null) {
                // No params were given
                request.setURI(new URI(uri.toString()));
            } else {
                Uri.Builder uriBuilder = uri.buildUpon();
                // Loop through our params and append them to the Uri.
                for(BasicNameValuePair param : paramsToList(params)) {
                    String encodedValue = null;
                    try {
                        if(param.getValue()!=null){
                            encodedValue = URLEncoder.encode(param.getValue(), "UTF-8");
                        }
                        else{
                            encodedValue = param.getValue();
                        }
                    }
                    catch(Exception e){
                        e.printStackTrace();
                    }
                    uriBuilder.appendQueryParameter(param.getName(), encodedValue);
                }
                uri = uriBuilder.build();
                request.setURI(new URI(uri.toString()));
            }
        } catch (URISyntaxException e) {
            Log.e(TAG, "URI syntax was incorrect: "+ uri.toString(), e);
        }
    }
    /**
     * Requires non-null params; both callers check first. Each value is converted with toString(),
     * and null values are skipped. An empty bundle gives an empty list.
     */
    private static List<BasicNameValuePair> paramsToList(Bundle params) {
        ArrayList<BasicNameValuePair> formList = new ArrayList<BasicNameValuePair>(params.size());
        for(String key : params.keySet()) {
            Object value = params.get(key);
            // Only parameters with a not null value will be added
            if(value != null) {
                formList.add(new BasicNameValuePair(key, value.toString()));
            }
        }
        return formList;
    }
    /**
     * Used only for log text. The numbers must match the verb constants above; an unknown verb
     * gives "".
     */
    private static String verbToString(int verb) {
        switch(verb) {
            case 1: return "GET";
            case 2: return "POST";
            case 3: return "PUT";
            case 4: return "DELETE";
        }
        return "";
    }
}
