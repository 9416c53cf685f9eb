package com.belsator.abertis.aae.REST;

import android.app.IntentService;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.ResultReceiver;
import android.util.Log;

import com.datatheorem.android.trustkit.TrustKit;
import com.belsator.abertis.aae.sqlite.models.LogAutopistas;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

import javax.net.ssl.HttpsURLConnection;

import okhttp3.FormBody;
import okhttp3.HttpUrl;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

import org.apache.http.client.ClientProtocolException;
import org.apache.http.message.BasicNameValuePair;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 
 * This is the service that will perform REST operations on a remote host
 * asynchronously, using TrustKit for the SSL configuration. <br>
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
 * a. The parameters will be added to the URL query <br>
 * b. When doing a POST or PUT an empty form body is sent <br>
 * - use the EXTRA_PARAMS key <br>
 * 3. A result receiver that will contain the response (mandatory) - use the
 * EXTRA_RESULT_RECEIVER key <br>
 * 
 */
public class RESTServiceTrustKit extends IntentService  {

    /**
     * These keys are the same strings as in RESTService, so one intent's extras work with either
     * service.
     */
    public final static String EXTRA_HTTP_VERB =    "com.belsator.abertis.aae.EXTRA_HTTP_VERB";
    public final static String EXTRA_PARAMS =       "com.belsator.abertis.aae.EXTRA_PARAMS";
    public final static String EXTRA_RESULT_RECEIVER = "com.belsator.abertis.aae.EXTRA_RESULT_RECEIVER";
    public static final String REST_RESULT =        "com.belsator.abertis.aae.REST_RESULT";

    public final static int GET =    1;
    public final static int POST =   2;
    public final static int PUT =    3;
    public final static int DELETE = 4;

    private Logger LOG = LoggerFactory.getLogger(RESTServiceTrustKit.class);

    private static final String TAG = RESTServiceTrustKit.class.getName();

    public RESTServiceTrustKit() {
        super(TAG);
        Log.e("REST_SERVICE", "Create service.");
    }

    @Override
    protected void onHandleIntent(Intent intent) {

        if(intent != null) {
            Uri action = intent.getData();
            Bundle extras = intent.getExtras();

            // Without a URI, extras or receiver the intent is dropped without any reply to the
            // caller.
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

            params = extras.getParcelable(EXTRA_PARAMS);

            receiver = extras.getParcelable(EXTRA_RESULT_RECEIVER);

            Request request = null;

            try {
                OkHttpClient client ;

                switch(httpVerb) {

                    case GET: {
                        request = attachUriWithQuery(action, params);
                    }
                    break;

                    case DELETE: {
                        request = attachUriWithQuery(action, params);
                        if(request != null) {
                            request = request.newBuilder().delete().build();
                        }
                    }
                    break;

                    case POST: {
                        request = attachdataForm(action, params, "POST");
                    }
                    break;

                    case PUT: {
                        request = attachdataForm(action, params, "PUT");
                    }
                    break;
                }

                if(request!= null) {

                    // This runs on every intent, before any TrustKit.getInstance() call below.
                    TrustKitREST.init(this);

                    URL url = new URL(action.toString());
                    String host = url.getHost();

                    // Only https URLs pass this cast. A plain http URL throws ClassCastException,
                    // which the general catch turns into send(0, null).
                    HttpsURLConnection ssl = (HttpsURLConnection)url.openConnection();
                    ssl.setSSLSocketFactory(TrustKit.getInstance().getSSLSocketFactory(host));

                    // A new client is built per intent. It uses TrustKit's socket factory and
                    // trust manager chosen for this URL's host.
                    client = new OkHttpClient().newBuilder()
                            .sslSocketFactory(TrustKit.getInstance().getSSLSocketFactory(host), TrustKit.getInstance().getTrustManager(host))
                            .build();

                    Log.d(TAG, "Executing request: " + verbToString(httpVerb) + ": " + action.toString());
                    Log.d(TAG, "Executing request: " + request.url().toString());

                    // This blocks the IntentService worker thread until the response arrives.
                    final Response result = client.newCall(request).execute();

                    if(result!=null) {
                        result.header("Content-Type");
                    }

                    ResponseBody body = null;
                    String response = null;
                    if(result!=null) {
                        body = result.body();
                    }
                    int statusCode = 0;
                    if(result!=null) {
                        statusCode = result.code();
                    }
                    if(body!=null){
                        // string() reads the whole body into memory and closes it, so it can be
                        // read only once.
                        response = body.string();
                    }

                    // Any status with a body, including error statuses, is passed through as the
                    // result code. Code 0 with null data means no response body or an exception.
                    if(response != null && statusCode != 0) {

                        Log.d(TAG, "code: "+ statusCode + " response: "+ response);

                        Bundle resultData = new Bundle();
                        resultData.putString(REST_RESULT, response);
                        receiver.send(statusCode, resultData);
                    } else {
                        receiver.send(0, null);
                    }
                }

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

                try {
                    LOG.debug(LogAutopistas.format("REST_SERVICE", "General error"+e.toString(), 0f, 0f, 0f, "", ""));
                }
                catch (Exception e1){
                    LOG.debug(LogAutopistas.format("REST_SERVICE", "General error", 0f, 0f, 0f,"",""));
                }
                receiver.send(0, null);
                e.printStackTrace();
            }
        }
    }

    /**
     * Returns null when HttpUrl cannot parse the URI, for example when it is not http or https.
     * The caller then sends nothing and never calls the receiver.
     */
    private static Request attachUriWithQuery(Uri uri, Bundle params) {
        Request request = null;
        try {

            String url = "";
            HttpUrl.Builder httpBuiler = HttpUrl.parse(uri.toString()).newBuilder();

            if(params!=null) {
                for(BasicNameValuePair param : paramsToList(params)) {
                    String encodedValue;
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
                        encodedValue = null;
                    }
                    httpBuiler.addQueryParameter(param.getName(), encodedValue);
                }
            }
            url = httpBuiler.build().toString();
            request = new Request.Builder()
                    .url(url)
                    .build();

        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }

        return request;
    }

    /**
     * Returns null on any failure, for example an unparsable URI. The caller then skips the
     * request without notifying the receiver.
     */
    private static Request attachdataForm(Uri uri, Bundle params, String method) {
        try {

            FormBody.Builder formBuiler = new FormBody.Builder();
            Request request = null;

            Log.d(TAG, "url: "+uri.toString());
            HttpUrl.Builder httpBuiler = HttpUrl.parse(uri.toString()).newBuilder();

            if(params!=null){
                for(BasicNameValuePair param : paramsToList(params)) {
                    String encodedValue;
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
                        encodedValue = null;
                    }
                    // The URLEncoder output is passed as already encoded, so "a b" travels as
                    // "a+b" and "ä" as "%C3%A4".
                    httpBuiler.addEncodedQueryParameter(param.getName(), encodedValue);
                    Log.d(TAG, "url attach -> "+ param.getName()+": "+  encodedValue);
                }
            }

            // The parameters travel in the query string; the form body stays empty
            String stringUrl = httpBuiler.build().toString();
            request = new Request.Builder()
                    .url(stringUrl)
                    .method(method, formBuiler.build())
                    .build();

            return request;

        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }
    /**
     * Requires non-null params; both callers check first. Null values are skipped, and each value
     * is converted with toString().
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
     * Used only for log text. It must match the verb constants 1 to 4; an unknown verb gives "".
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
