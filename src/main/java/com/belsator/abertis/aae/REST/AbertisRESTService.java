/*
 * Sends requests to the backend by starting RESTService with Intents, and hands each reply to a
 * ResultReceiver the caller supplies. Each static method builds the endpoint URL from the
 * urlWS_https string resource plus a path, adds an HTTP verb code and a params Bundle, and calls
 * startService. Every request's reply first passes through a ResultReceiverToken. On a code 200
 * reply it checks for token errors, asks TokenError for a new token when the old one has expired,
 * and relies on a per-call callback that sends the same request again with that token. It then
 * forwards the reply to the caller's receiver. Single-id service-area lookups are kept in a static
 * map until clearCache replaces it.
 */
package com.belsator.abertis.aae.REST;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.ResultReceiver;
import android.util.Log;
import android.widget.Toast;

import com.belsator.abertis.aae.R;
import com.belsator.abertis.aae.sqlite.models.LogAutopistas;
import com.belsator.abertis.aae.utils.StringUtils;

import java.util.HashMap;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Holds only static request methods, with no instance state. Every call returns at once, and
 * results arrive later on the thread whose Looper backs the receivers.
 */
public class AbertisRESTService {

    /**
     * Tag for the android Log lines in the single-id service-area lookup, which report cache hits,
     * fetches and saves.
     */
    private static final String TAG = "AbertisRESTService";

    /**
     * slf4j logger used by each request method's catch block; a request that throws while being
     * built or started is only logged here, and the caller's receiver is never called for it.
     */
    private static Logger LOG = LoggerFactory.getLogger(AbertisRESTService.class);

    /**
     * Result code compared with the code RESTService delivers; only replies with this code are
     * checked for token errors or stored in the area cache, and any other code is passed on
     * untouched.
     */
    public static final int RESULT_OK = 200;

    /**
     * Wraps the caller's receiver: on a token error it asks for a new token and
     * retries through the callback, then always forwards the result.
     */
    public static class ResultReceiverToken {
        /**
         * Needed at reply time to read the IS_DEBUG flag and token_blocked string, show toasts and
         * hand to TokenError.
         */
        private final Context context;
        /**
         * Per-request callback that reissues the original request; it is handed to
         * TokenError.newToken only when the reply shows an expired token.
         */
        private final TokenError.CallbackOnTokeError callback;
        /**
         * Caller's receiver; it may be null, and in that case replies are checked for token errors
         * but not forwarded.
         */
        private ResultReceiver resultReciverCall;
        /**
         * Defaults to true; it only suppresses the blocked-token toast, and expired-token renewal
         * runs either way.
         */
        private boolean showError = true;

        /**
         * Constructor for the usual case, where the blocked-token toast is shown.
         */
        ResultReceiverToken(Context context, ResultReceiver resultReciverCall, TokenError.CallbackOnTokeError callback){
            this.context = context;
            this.resultReciverCall = resultReciverCall;
            this.callback = callback;
        }

        /**
         * Takes show_error for callers that must not toast a blocked token; in this class only
         * checkPoint passes false.
         */
        ResultReceiverToken(Context context, ResultReceiver resultReciverCall, TokenError.CallbackOnTokeError callback, boolean show_error){
            this.context = context;
            this.resultReciverCall = resultReciverCall;
            this.callback = callback;
            this.showError = show_error;
        }

        /**
         * Returns the same receiver on each call, and that receiver is what goes into the Intent's
         * EXTRA_RESULT_RECEIVER extra for RESTService.
         */
        public ResultReceiver getResultReciverCheckToken(){
            return resultReciverCheckToken;
        }

        /**
         * Created while the enclosing object is constructed, so new Handler() binds to the Looper
         * of the constructing thread, and replies are delivered there. If that thread has no
         * Looper, the Handler constructor throws, and the request method's catch block logs it
         * without starting the service.
         */
        private final ResultReceiver resultReciverCheckToken = new ResultReceiver(new Handler()) {
            protected void onReceiveResult(int resultCode, Bundle resultData) {
                // Only code 200 replies are inspected; the reply body is read as a String from the
                // REST_RESULT key.
                if(resultCode == RESULT_OK){
                    try {
                        String result = resultData.getString("com.belsator.abertis.aae.REST_RESULT");
                        // Tests in two steps. A general token error is checked first, then whether
                        // it is the expired kind (which leads to renewal) or the blocked kind
                        // (which only shows a toast when showError is set).
                        if(TokenError.isTokenError(context, result)){
                            if(TokenError.isTokenExpiredError(context, result)) {
                                // The re-new toast appears only when the IS_DEBUG boolean resource
                                // is true.
                                if(context.getResources().getBoolean(R.bool.IS_DEBUG)) {
                                    Toast.makeText(context, "[Token] re-new token", Toast.LENGTH_LONG).show();
                                }
                                // TokenError is given the callback for a retry with a new token
                                // and an OnError that shows the blocked message if renewal fails.
                                // A renewed request reports to the same caller receiver, so the
                                // caller gets this error reply now and the retry's reply later.
                                TokenError.newToken(context, callback, new TokenError.OnError() {
                                    @Override
                                    public void onError() {
                                        Toast.makeText(context, "[Token] " + context.getString(R.string.token_blocked), Toast.LENGTH_LONG).show();
                                    }
                                });
                            } else if(showError && TokenError.isTokenBlockedError(context, result)) {
                                Toast.makeText(context, context.getString(R.string.token_blocked), Toast.LENGTH_LONG).show();
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                // Forwarding happens for every code and after any token handling, with the
                // original code and Bundle unchanged.
                if(resultReciverCall != null) {
                    resultReciverCall.send(resultCode, resultData);
                }
            }
        };
    }

    /**
     * Sends device and token to the Auth endpoint with verb code 1. On an expired token it calls
     * itself again with the same device and receiver and the new token.
     */
    public static void getAuth(final Context context, final String device, final String token, final ResultReceiver resultReciver){
        try {
            Intent intent = new Intent(context, RESTService.class);
            // The endpoint is the base URL resource plus a path with no separator added, so the
            // resource has to supply any trailing slash.
            intent.setData(Uri.parse(context.getResources().getString(R.string.urlWS_https) + "Auth"));
            intent.putExtra("com.belsator.abertis.aae.EXTRA_HTTP_VERB", 1);
            Bundle params = new Bundle();
            params.putString("device", device);
            params.putString("token", token);
            intent.putExtra("com.belsator.abertis.aae.EXTRA_PARAMS", params);
            // The callback captures every argument, so a retry repeats the request exactly except
            // for the token.
            ResultReceiverToken token_check = new ResultReceiverToken(context, resultReciver, new TokenError.CallbackOnTokeError() {
                @Override
                public void onTokenError(final String newToken) {
                    getAuth(context, device, newToken, resultReciver);
                }
            });
            intent.putExtra("com.belsator.abertis.aae.EXTRA_RESULT_RECEIVER", token_check.getResultReciverCheckToken());
            context.startService(intent);
        } catch (Exception e){
            // LogAutopistas.format is passed zeros and empty strings for its position-related
            // arguments, since no location applies here.
            LOG.debug(LogAutopistas.format("REST_SERVICE", "ERROR REST: "+e.toString(), 0f, 0f, 0f, "", ""));
        }
    }


    /**
     * Static cache from area id to raw reply string, filled only by the single-id getAreaServei on
     * a code 200 reply. It is public and mutable, and it lasts until clearCache swaps in a new
     * map.
     */
    public static HashMap<String, String> cacheMapAreaServei = new HashMap<String, String>();

    /**
     * Looks up one service area by id. On a cache hit it replies straight away with code 200 and
     * the cached string under REST_RESULT. On a miss it fetches through the array overload and
     * stores the result before passing it on.
     */
    public static void getAreaServei(final Context context, final String token, final String lang, final String deviceId, final String id, final ResultReceiver resultReciver){
        try {

            if(cacheMapAreaServei.containsKey(id)){
                Log.i(TAG, "area servicio in cache: "+id);
                Bundle data = new Bundle();
                data.putString("com.belsator.abertis.aae.REST_RESULT", cacheMapAreaServei.get(id));
                // ResultReceiver.send on a receiver built with a Handler posts to that Handler, so
                // even a cache hit arrives asynchronously on the caller's Looper thread.
                resultReciver.send(RESULT_OK, data);
            } else {
                Log.i(TAG, "fetch areaservei: "+id);
                // Wraps the id in a one-element array for the multi-id request. The inner receiver
                // becomes the caller receiver of that request's ResultReceiverToken, so it sees
                // replies after the token check.
                getAreaServei(context, token, lang, deviceId, new String[]{id}, new ResultReceiver(new Handler()) {
                    protected void onReceiveResult(int resultCode, Bundle resultData) {
                        if (resultCode == RESULT_OK) {
                            try {
                                Log.i(TAG, "save areaservei: "+id+" in cache");
                                String result = resultData.getString("com.belsator.abertis.aae.REST_RESULT");
                                // The cache field is read when the reply arrives, so a fetch still
                                // running when clearCache is called stores into the new map. A
                                // second lookup for the same id made before the first reply
                                // arrives misses the cache and fetches again.
                                cacheMapAreaServei.put(id, result);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                        // Every reply is forwarded to the caller whatever its code; only the
                        // caching depends on code 200.
                        resultReciver.send(resultCode, resultData);
                    }
                });
            }
        } catch (Exception e){
            // Failures here are only printed and not logged through LOG, unlike the other request
            // methods.
            e.printStackTrace();
        }
    }


    /**
     * Requests service areas for zero or more ids from GetAreasServei with verb code 1. Unlike the
     * single-id version, it neither reads nor writes the cache.
     */
    public static void getAreaServei(final Context context, final String token, final String lang, final String deviceId, final String[] ids, final ResultReceiver resultReciver){
        try {
            Intent intent = new Intent(context, RESTService.class);
            intent.setData(Uri.parse(context.getResources().getString(R.string.urlWS_https) + "GetAreasServei"));
            intent.putExtra("com.belsator.abertis.aae.EXTRA_HTTP_VERB", 1);
            Bundle params = new Bundle();
            params.putString("token", token);
            params.putString("lang", lang);
            // When ids is null or empty, the id parameter is left out. Otherwise the ids go
            // through StringUtils.convert with a comma separator, so two ids such as "3" and "7"
            // become one id parameter.
            if(ids != null && ids.length > 0){
                params.putString("id", StringUtils.convert(ids, ","));
            }
            intent.putExtra("com.belsator.abertis.aae.EXTRA_PARAMS", params);
            ResultReceiverToken token_check = new ResultReceiverToken(context, resultReciver, new TokenError.CallbackOnTokeError() {
                @Override
                public void onTokenError(final String newToken) {
                    // The retry passes the same ids array, so the retry's request repeats the same
                    // id selection.
                    getAreaServei(context, newToken, lang, deviceId, ids, resultReciver);
                }
            });
            intent.putExtra("com.belsator.abertis.aae.EXTRA_RESULT_RECEIVER", token_check.getResultReciverCheckToken());
            context.startService(intent);
        } catch (Exception e){
            LOG.debug(LogAutopistas.format("REST_SERVICE", "ERROR REST: "+e.toString(), 0f, 0f, 0f, "", ""));
        }
    }


    /**
     * Sends the current position, road, kilometre point, direction, speed and language to
     * EstatTransit with verb code 1. The boxed rumb, tomtom and entry arguments let callers leave
     * those fields out by passing null.
     */
    public static void getEstatTransit(final Context context, final String token, final String user, final String road, final String pk, final String direction, final String lon, final String lat, final String speed, final String lang, final String deviceId, final Boolean entry, final Float rumb, final Boolean tomtom, final ResultReceiver resultReciver){
        try {
            Intent intent = new Intent(context, RESTService.class);
            intent.setData(Uri.parse(context.getResources().getString(R.string.urlWS_https) + "EstatTransit"));
            intent.putExtra("com.belsator.abertis.aae.EXTRA_HTTP_VERB", 1);
            Bundle params = new Bundle();
            params.putString("token", token);
            params.putString("user", user);
            params.putString("road", road);
            params.putString("direction", direction);
            params.putString("pk", pk);
            params.putString("lon", lon);
            params.putString("lat", lat);
            params.putString("speed", speed);
            params.putString("lang", lang);
            // Only non-null optional values are added, so for example a null rumb means no rumb
            // key at all rather than a zero value.
            if(rumb != null) {
                params.putFloat("rumb", rumb);
            }
            if(tomtom != null) {
                params.putBoolean("tomtom", tomtom);
            }
            if (entry != null) {
                params.putBoolean("entry", entry);
            }
            intent.putExtra("com.belsator.abertis.aae.EXTRA_PARAMS", params);
            // The callback is built first and then passed to the three-argument constructor, so
            // blocked-token toasts stay enabled for this request.
            TokenError.CallbackOnTokeError callback = new TokenError.CallbackOnTokeError() {
                @Override
                public void onTokenError(final String newToken) {
                    getEstatTransit(context, newToken, user, road, pk, direction, lon, lat, speed, lang, deviceId, entry, rumb, tomtom, resultReciver);
                }
            };

            ResultReceiverToken token_check = new ResultReceiverToken(context, resultReciver, callback);
            intent.putExtra("com.belsator.abertis.aae.EXTRA_RESULT_RECEIVER", token_check.getResultReciverCheckToken());
            context.startService(intent);
        } catch (Exception e){
            LOG.debug(LogAutopistas.format("REST_SERVICE", "ERROR REST: "+e.toString(), 0f, 0f, 0f, "", ""));
        }
    }

    /**
     * Posts a checkpoint event (access, type, road, direction, timestamp) to Checkpoint with verb
     * code 2. It is the only request built with showError false, so a blocked token shows no toast
     * here, while an expired token is still renewed and the request retried.
     */
    public static void checkPoint(final Context context, final String token, final String user, final String access, final String type, final String road, final String direction, final String timestamp, final String deviceId, final ResultReceiver resultReciver){
        try {
            Intent intent = new Intent(context, RESTService.class);
            intent.setData(Uri.parse(context.getResources().getString(R.string.urlWS_https) + "Checkpoint"));
            intent.putExtra("com.belsator.abertis.aae.EXTRA_HTTP_VERB", 2);
            Bundle params = new Bundle();
            params.putString("token", token);
            params.putString("road", road);
            params.putString("access", access);
            params.putString("type", type);
            params.putString("direction", direction);
            params.putString("timestamp", timestamp);
            intent.putExtra("com.belsator.abertis.aae.EXTRA_PARAMS", params);
            ResultReceiverToken token_check = new ResultReceiverToken(context, resultReciver, new TokenError.CallbackOnTokeError() {
                @Override
                public void onTokenError(final String newToken) {
                    checkPoint(context,
                            newToken,
                            user,
                            access,
                            type,
                            road,
                            direction,
                            timestamp,
                            deviceId,
                            resultReciver);
                }
            }, false);
            intent.putExtra("com.belsator.abertis.aae.EXTRA_RESULT_RECEIVER", token_check.getResultReciverCheckToken());
            context.startService(intent);
        } catch (Exception e){
            LOG.debug(LogAutopistas.format("REST_SERVICE", "ERROR REST: "+e.toString(), 0f, 0f, 0f, "", ""));
        }
    }

    /**
     * Asks GetRoutes for routes between dateStart and dateEnd. This seven-argument overload
     * differs from the five-argument one by its endpoint as well as its parameters.
     */
    public static void getRoutes(final Context context, final String token, final String user, final String dateStart, final String dateEnd, final String deviceId, final ResultReceiver resultReciver){
        try {
            Intent intent = new Intent(context, RESTService.class);
            intent.setData(Uri.parse(context.getResources().getString(R.string.urlWS_https) + "GetRoutes"));
            intent.putExtra("com.belsator.abertis.aae.EXTRA_HTTP_VERB", 1);
            Bundle params = new Bundle();
            params.putString("token", token);
            params.putString("dateStart", dateStart);
            params.putString("dateEnd", dateEnd);
            intent.putExtra("com.belsator.abertis.aae.EXTRA_PARAMS", params);
            ResultReceiverToken token_check = new ResultReceiverToken(context, resultReciver, new TokenError.CallbackOnTokeError() {
                @Override
                public void onTokenError(final String newToken) {
                    // The retry goes back to this same seven-argument overload because the
                    // argument list matches it, not to the GetRoutesAcum variant.
                    getRoutes(context, newToken, user, dateStart, dateEnd, deviceId, resultReciver);
                }
            });
            intent.putExtra("com.belsator.abertis.aae.EXTRA_RESULT_RECEIVER", token_check.getResultReciverCheckToken());
            context.startService(intent);
        } catch (Exception e){
            LOG.debug(LogAutopistas.format("REST_SERVICE", "ERROR REST: "+e.toString(), 0f, 0f, 0f, "", ""));
        }
    }

    /**
     * Five-argument overload that queries GetRoutesAcum for the same date range. Its retry
     * resolves to this overload again.
     */
    public static void getRoutes(final Context context, final String token, final String dateStart, final String dateEnd, final ResultReceiver resultReciver){
        try {
            Intent intent = new Intent(context, RESTService.class);
            intent.setData(Uri.parse(context.getResources().getString(R.string.urlWS_https) + "GetRoutesAcum"));
            intent.putExtra("com.belsator.abertis.aae.EXTRA_HTTP_VERB", 1);
            Bundle params = new Bundle();
            params.putString("token", token);
            params.putString("dateStart", dateStart);
            params.putString("dateEnd", dateEnd);
            intent.putExtra("com.belsator.abertis.aae.EXTRA_PARAMS", params);
            ResultReceiverToken token_check = new ResultReceiverToken(context, resultReciver, new TokenError.CallbackOnTokeError() {
                @Override
                public void onTokenError(final String newToken) {
                    getRoutes(context, newToken, dateStart, dateEnd, resultReciver);
                }
            });
            intent.putExtra("com.belsator.abertis.aae.EXTRA_RESULT_RECEIVER", token_check.getResultReciverCheckToken());
            context.startService(intent);
        } catch (Exception e){
            LOG.debug(LogAutopistas.format("REST_SERVICE", "ERROR REST: "+e.toString(), 0f, 0f, 0f, "", ""));
        }
    }

    /**
     * Fetches alerts from GetAlerts, sending only the token. The user value is kept only so a
     * retry can pass it back in.
     */
    public static void getAlertes(final Context context, final String token, final long user, final ResultReceiver resultReciver){
        try {
            Intent intent = new Intent(context, RESTService.class);
            intent.setData(Uri.parse(context.getResources().getString(R.string.urlWS_https) + "GetAlerts"));
            intent.putExtra("com.belsator.abertis.aae.EXTRA_HTTP_VERB", 1);
            Bundle params = new Bundle();
            params.putString("token", token);
            intent.putExtra("com.belsator.abertis.aae.EXTRA_PARAMS", params);
            ResultReceiverToken token_check = new ResultReceiverToken(context, resultReciver, new TokenError.CallbackOnTokeError() {
                @Override
                public void onTokenError(final String newToken) {
                    getAlertes(context, newToken, user, resultReciver);
                }
            });
            intent.putExtra("com.belsator.abertis.aae.EXTRA_RESULT_RECEIVER", token_check.getResultReciverCheckToken());
            context.startService(intent);
        } catch (Exception e){
            LOG.debug(LogAutopistas.format("REST_SERVICE", "ERROR REST: "+e.toString(), 0f, 0f, 0f, "", ""));
        }
    }

    /**
     * Fetches one alert from GetAlert. The int id is stored with putLong, so RESTService finds it
     * as a long value under alertId.
     */
    public static void getAlerta(final Context context, final String token, final int alertId, final ResultReceiver resultReciver){
        try {
            Intent intent = new Intent(context, RESTService.class);
            intent.setData(Uri.parse(context.getResources().getString(R.string.urlWS_https) + "GetAlert"));
            intent.putExtra("com.belsator.abertis.aae.EXTRA_HTTP_VERB", 1);
            Bundle params = new Bundle();
            params.putString("token", token);
            // The int is widened to long, so a reader calling getLong gets the same number. A
            // getInt on this key would not find an int value.
            params.putLong("alertId", alertId);
            intent.putExtra("com.belsator.abertis.aae.EXTRA_PARAMS", params);
            ResultReceiverToken token_check = new ResultReceiverToken(context, resultReciver, new TokenError.CallbackOnTokeError() {
                @Override
                public void onTokenError(final String newToken) {
                    getAlerta(context, newToken, alertId, resultReciver);
                }
            });
            intent.putExtra("com.belsator.abertis.aae.EXTRA_RESULT_RECEIVER", token_check.getResultReciverCheckToken());
            context.startService(intent);
        } catch (Exception e){
            LOG.debug(LogAutopistas.format("REST_SERVICE", "ERROR REST: "+e.toString(), 0f, 0f, 0f, "", ""));
        }
    }

    /**
     * Posts a new or edited alert to NewAlert with verb code 2. It sends start, end and step
     * points as separate lon, lat and name strings, plus weekday and time fields and the punctual
     * flag.
     */
    public static void newAlert(final Context context, final String token, final String user, final String alias, final String idAlert, final char type, final String start_lon, final String start_lat, final String start_name, final String end_lon, final String end_lat, final String end_name, final String weekdays, final String weektime, final String step_lon, final String step_lat, final String step_name, final String punctual, final ResultReceiver resultReciver){
        try {
            Intent intent = new Intent(context, RESTService.class);
            intent.setData(Uri.parse(context.getResources().getString(R.string.urlWS_https) + "NewAlert"));
            intent.putExtra("com.belsator.abertis.aae.EXTRA_HTTP_VERB", 2);
            Bundle params = new Bundle();
            params.putString("token", token);
            params.putString("alias", alias);
            params.putString("alert", idAlert);
            // The char type argument is sent under the status key, not under type.
            params.putChar("status", type);
            params.putString("start_lon", start_lon);
            params.putString("start_lat", start_lat);
            params.putString("start_name", start_name);
            params.putString("end_lon", end_lon);
            params.putString("end_lat", end_lat);
            params.putString("end_name", end_name);
            params.putString("weekdays", weekdays);
            params.putString("weektime", weektime);
            params.putString("step_lon", step_lon);
            params.putString("step_lat", step_lat);
            params.putString("step_name", step_name);
            params.putString("punctual", punctual);
            intent.putExtra("com.belsator.abertis.aae.EXTRA_PARAMS", params);
            ResultReceiverToken token_check = new ResultReceiverToken(context, resultReciver, new TokenError.CallbackOnTokeError() {
                @Override
                public void onTokenError(final String newToken) {
                    newAlert(context,
                            newToken,
                            user,
                            alias,
                            idAlert,
                            type,
                            start_lon,
                            start_lat,
                            start_name,
                            end_lon,
                            end_lat,
                            end_name,
                            weekdays,
                            weektime,
                            step_lon,
                            step_lat,
                            step_name,
                            punctual,
                            resultReciver);
                }
            });
            intent.putExtra("com.belsator.abertis.aae.EXTRA_RESULT_RECEIVER", token_check.getResultReciverCheckToken());
            context.startService(intent);
        } catch (Exception e){
            LOG.debug(LogAutopistas.format("REST_SERVICE", "ERROR REST: "+e.toString(), 0f, 0f, 0f, "", ""));
        }
    }

    /**
     * Deletes an alert through DelAlert with verb code 2. The id goes in as an int under the alert
     * key, while NewAlert sends its alert value as a String.
     */
    public static void deleteAlertes(final Context context, final String token, final String user, final int idAlert, final ResultReceiver resultReciver){
        try {
            Intent intent = new Intent(context, RESTService.class);
            intent.setData(Uri.parse(context.getResources().getString(R.string.urlWS_https) + "DelAlert"));
            intent.putExtra("com.belsator.abertis.aae.EXTRA_HTTP_VERB", 2);
            Bundle params = new Bundle();
            params.putString("token", token);
            params.putInt("alert", idAlert);
            intent.putExtra("com.belsator.abertis.aae.EXTRA_PARAMS", params);
            ResultReceiverToken token_check = new ResultReceiverToken(context, resultReciver, new TokenError.CallbackOnTokeError() {
                @Override
                public void onTokenError(final String newToken) {
                    deleteAlertes(context, newToken, user, idAlert, resultReciver);
                }
            });
            intent.putExtra("com.belsator.abertis.aae.EXTRA_RESULT_RECEIVER", token_check.getResultReciverCheckToken());
            context.startService(intent);
        } catch (Exception e){
            LOG.debug(LogAutopistas.format("REST_SERVICE", "ERROR REST: "+e.toString(), 0f, 0f, 0f, "", ""));
        }
    }

    /**
     * Reports a position to the Position endpoint with verb code 1. Longitude and latitude go in
     * as doubles, whereas most other requests send coordinates as strings.
     */
    public static void abertisPosition(final Context context, final String token, final double lon, final double lat, final ResultReceiver resultReciver){
        try {
            Intent intent = new Intent(context, RESTService.class);
            intent.setData(Uri.parse(context.getResources().getString(R.string.urlWS_https) + "Position"));
            intent.putExtra("com.belsator.abertis.aae.EXTRA_HTTP_VERB", 1);
            Bundle params = new Bundle();
            params.putString("token", token);
            params.putDouble("lon", lon);
            params.putDouble("lat", lat);
            intent.putExtra("com.belsator.abertis.aae.EXTRA_PARAMS", params);
            ResultReceiverToken token_check = new ResultReceiverToken(context, resultReciver, new TokenError.CallbackOnTokeError() {
                @Override
                public void onTokenError(final String newToken) {
                    abertisPosition(context, newToken, lon, lat, resultReciver);
                }
            });
            intent.putExtra("com.belsator.abertis.aae.EXTRA_RESULT_RECEIVER", token_check.getResultReciverCheckToken());
            context.startService(intent);
        } catch (Exception e){
            LOG.debug(LogAutopistas.format("REST_SERVICE", "ERROR REST: "+e.toString(), 0f, 0f, 0f, "", ""));
        }
    }

    /**
     * Same request shape as abertisPosition, sending token, lon and lat, but sent to the OnSoc
     * endpoint.
     */
    public static void onSoc(final Context context, final String token, final double lon, final double lat, final ResultReceiver resultReciver){
        try {
            Intent intent = new Intent(context, RESTService.class);
            intent.setData(Uri.parse(context.getResources().getString(R.string.urlWS_https) + "OnSoc"));
            intent.putExtra("com.belsator.abertis.aae.EXTRA_HTTP_VERB", 1);
            Bundle params = new Bundle();
            params.putString("token", token);
            params.putDouble("lon", lon);
            params.putDouble("lat", lat);
            intent.putExtra("com.belsator.abertis.aae.EXTRA_PARAMS", params);
            ResultReceiverToken token_check = new ResultReceiverToken(context, resultReciver, new TokenError.CallbackOnTokeError() {
                @Override
                public void onTokenError(final String newToken) {
                    onSoc(context, newToken, lon, lat, resultReciver);
                }
            });
            intent.putExtra("com.belsator.abertis.aae.EXTRA_RESULT_RECEIVER", token_check.getResultReciverCheckToken());
            context.startService(intent);
        } catch (Exception e){
            LOG.debug(LogAutopistas.format("REST_SERVICE", "ERROR REST: "+e.toString(), 0f, 0f, 0f, "", ""));
        }
    }

    /**
     * Sends username and pwd with the current token to Authentication with verb code 2. The device
     * argument is not sent and only travels into the retry.
     */
    public static void authentication(final Context context, final String token, final String username, final String pwd, final String device, final ResultReceiver resultReciver){
        try {
            Intent intent = new Intent(context, RESTService.class);
            intent.setData(Uri.parse(context.getResources().getString(R.string.urlWS_https) + "Authentication"));
            intent.putExtra("com.belsator.abertis.aae.EXTRA_HTTP_VERB", 2);
            Bundle params = new Bundle();
            params.putString("token", token);
            params.putString("username", username);
            params.putString("pwd", pwd);
            intent.putExtra("com.belsator.abertis.aae.EXTRA_PARAMS", params);
            ResultReceiverToken token_check = new ResultReceiverToken(context, resultReciver, new TokenError.CallbackOnTokeError() {
                @Override
                public void onTokenError(final String newToken) {
                    // A retry after token renewal sends the same credentials again with the new
                    // token.
                    authentication(context, newToken, username, pwd, device, resultReciver);
                }
            });
            intent.putExtra("com.belsator.abertis.aae.EXTRA_RESULT_RECEIVER", token_check.getResultReciverCheckToken());
            context.startService(intent);
        } catch (Exception e){
            LOG.debug(LogAutopistas.format("REST_SERVICE", "ERROR REST: "+e.toString(), 0f, 0f, 0f, "", ""));
        }
    }


    /**
     * Registers or starts the session at Start with verb code 2. It sends device, pushKey, a fixed
     * type, and both publicity flags every time, and adds username, pwd, phone, creationDate and
     * lang only when they are non-null.
     */
    public static void start(final Context context, final String token, final String username, final String pwd, final String device, final String pushKey, final String creationDate, final String phone, final String lang, final boolean sendPubli, final boolean sendPubliPartner, final ResultReceiver resultReciver){
        try {
            Intent intent = new Intent(context, RESTService.class);
            intent.setData(Uri.parse(context.getResources().getString(R.string.urlWS_https) + "Start"));
            intent.putExtra("com.belsator.abertis.aae.EXTRA_HTTP_VERB", 2);
            Bundle params = new Bundle();
            params.putString("token", token);
            // Logs whether a token is present without its value: a non-null token prints as
            // asterisks and a null one prints as null.
            Log.i("TOKEN", "token: " + (token != null ? "***" : null));
            if(username != null) {
                params.putString("username", username);
            }
            if(pwd != null) {
                params.putString("pwd", pwd);
            }
            params.putString("device", device);
            params.putString("pushKey", pushKey);
            params.putString("type", "A"); // ANDROID
            // Primitive booleans, so both flags are always sent, false included.
            params.putBoolean("send_publi", sendPubli);
            params.putBoolean("send_publi_partner", sendPubliPartner);
            if (phone != null) {
                params.putString("phone", phone);
            }
            if (creationDate != null) {
                params.putString("creationDate", creationDate);
            }
            if (lang != null) {
                params.putString("lang", lang);
            }
            intent.putExtra("com.belsator.abertis.aae.EXTRA_PARAMS", params);
            // The retry passes every original argument back, including the null optional ones, so
            // the renewed request leaves out the same keys.
            TokenError.CallbackOnTokeError callback = new TokenError.CallbackOnTokeError() {
                @Override
                public void onTokenError(final String newToken) {
                    start(context,
                            newToken,
                            username,
                            pwd,
                            device,
                            pushKey,
                            creationDate,
                            phone,
                            lang,
                            sendPubli,
                            sendPubliPartner,
                            resultReciver);
                }
            };
            ResultReceiverToken token_check = new ResultReceiverToken(context, resultReciver, callback);
            intent.putExtra("com.belsator.abertis.aae.EXTRA_RESULT_RECEIVER", token_check.getResultReciverCheckToken());
            context.startService(intent);
        } catch (Exception e){
            LOG.debug(LogAutopistas.format("REST_SERVICE", "ERROR REST: "+e.toString(), 0f, 0f, 0f, "", ""));
        }
    }


    /**
     * Sends an emergency request to SOS with verb code 2: phone, position and origin every time,
     * and direction, accuracy and desc only when non-null. The device argument only travels into
     * the retry.
     */
    public static void sos(final Context context, final String token, final String device, final String phone, final String lon, final String lat, final String direction, final String accuracy, final String origin, final String desc, final ResultReceiver resultReciver){
        try {
            Intent intent = new Intent(context, RESTService.class);
            intent.setData(Uri.parse(context.getResources().getString(R.string.urlWS_https) + "SOS"));
            intent.putExtra("com.belsator.abertis.aae.EXTRA_HTTP_VERB", 2);
            Bundle params = new Bundle();
            params.putString("token", token);
            params.putString("phone", phone);
            params.putString("lon", lon);
            params.putString("lat", lat);
            if (direction != null) {
                params.putString("direction", direction);
            }
            if (accuracy != null) {
                params.putString("accuracy", accuracy);
            }
            if (desc != null) {
                params.putString("desc", desc);
            }
            params.putString("origin", origin);
            intent.putExtra("com.belsator.abertis.aae.EXTRA_PARAMS", params);
            ResultReceiverToken token_check = new ResultReceiverToken(context, resultReciver, new TokenError.CallbackOnTokeError() {
                @Override
                public void onTokenError(final String newToken) {
                    sos(context, newToken, device, phone, lon, lat, direction, accuracy, origin, desc, resultReciver);
                }
            });
            intent.putExtra("com.belsator.abertis.aae.EXTRA_RESULT_RECEIVER", token_check.getResultReciverCheckToken());
            context.startService(intent);
        } catch (Exception e){
            LOG.debug(LogAutopistas.format("REST_SERVICE", "ERROR REST: "+e.toString(), 0f, 0f, 0f, "", ""));
        }
    }

    /**
     * Updates device registration at SetDevice with verb code 1, sending device id, pushKey, the
     * same fixed type as start, and both publicity flags. It adds user, phone and creationDate
     * only when they are non-null.
     */
    public static void setDevice(final Context context,
                                 final String token,
                                 final String devideId,
                                 final String pushKey,
                                 final String user,
                                 final String phone,
                                 final String creationDate,
                                 final Boolean sendPubli,
                                 final Boolean sendPubliPartner,
                                 final ResultReceiver resultReciver){
        try {
            Intent intent = new Intent(context, RESTService.class);
            intent.setData(Uri.parse(context.getResources().getString(R.string.urlWS_https) + "SetDevice"));
            intent.putExtra("com.belsator.abertis.aae.EXTRA_HTTP_VERB", 1);
            Bundle params = new Bundle();
            params.putString("token", token);
            params.putString("device", devideId);
            params.putString("pushKey", pushKey);
            params.putString("type", "A");
            // Both flags are boxed Booleans that putBoolean unboxes here, so a value is sent on
            // every call, unlike the null-checked strings below.
            params.putBoolean("send_publi", sendPubli);
            params.putBoolean("send_publi_partner", sendPubliPartner);
            if (user != null) {
                params.putString("user", user);
            }
            if (phone != null) {
                params.putString("phone", phone);
            }
            if (creationDate != null) {
                params.putString("creationDate", creationDate);
            }
            intent.putExtra("com.belsator.abertis.aae.EXTRA_PARAMS", params);
            ResultReceiverToken token_check = new ResultReceiverToken(context, resultReciver, new TokenError.CallbackOnTokeError() {
                @Override
                public void onTokenError(final String newToken) {
                    setDevice(context,
                            newToken,
                            devideId,
                            pushKey,
                            user,
                            phone,
                            creationDate,
                            sendPubli,
                            sendPubliPartner,
                            resultReciver);
                }
            });
            intent.putExtra("com.belsator.abertis.aae.EXTRA_RESULT_RECEIVER", token_check.getResultReciverCheckToken());
            context.startService(intent);
        } catch (Exception e){
            LOG.debug(LogAutopistas.format("REST_SERVICE", "ERROR REST: "+e.toString(), 0f, 0f, 0f, "", ""));
        }
    }

    /**
     * Reports a user incidence to NewIncidence with verb code 2. It sends type, level, road
     * position, coordinates, accuracy, place and a location comment, all as strings and all
     * without null checks.
     */
    public static void newIncidence(final Context context,
                                    final String token,
                                    final String type,
                                    final String level,
                                    final String road,
                                    final String pk,
                                    final String direction,
                                    final String lon,
                                    final String lat,
                                    final String accuracy,
                                    final String place,
                                    final String locationComment,
                                    final ResultReceiver resultReciver){
        try {
            Intent intent = new Intent(context, RESTService.class);
            intent.setData(Uri.parse(context.getResources().getString(R.string.urlWS_https) + "NewIncidence"));
            intent.putExtra("com.belsator.abertis.aae.EXTRA_HTTP_VERB", 2);
            Bundle params = new Bundle();
            params.putString("token", token);
            params.putString("type", type);
            params.putString("level", level);
            params.putString("road", road);
            params.putString("pk", pk);
            params.putString("direction", direction);
            params.putString("accuracy", accuracy);
            params.putString("lat", lat);
            params.putString("lon", lon);
            params.putString("place", place);
            params.putString("locationComment", locationComment);
            intent.putExtra("com.belsator.abertis.aae.EXTRA_PARAMS", params);
            // The callback is built on its own and then passed to the three-argument constructor,
            // so blocked-token toasts stay enabled.
            TokenError.CallbackOnTokeError callback = new TokenError.CallbackOnTokeError() {
                @Override
                public void onTokenError(final String newToken) {
                    newIncidence(context,
                            newToken,
                            type,
                            level,
                            road,
                            pk,
                            direction,
                            lon,
                            lat,
                            accuracy,
                            place,
                            locationComment,
                            resultReciver);
                }
            };
            ResultReceiverToken token_check = new ResultReceiverToken(context, resultReciver, callback);
            intent.putExtra("com.belsator.abertis.aae.EXTRA_RESULT_RECEIVER", token_check.getResultReciverCheckToken());
            context.startService(intent);
        } catch (Exception e){
            LOG.debug(LogAutopistas.format("REST_SERVICE", "ERROR REST: "+e.toString(), 0f, 0f, 0f, "", ""));
        }
    }

    /**
     * Requests user incidences from GetUsersIncidence with verb code 2, sending only the token.
     * The lang argument only travels into the retry.
     */
    public static void getUsersIncidence(final Context context, final String token, final String lang, final ResultReceiver resultReciver){
        try {
            Intent intent = new Intent(context, RESTService.class);
            intent.setData(Uri.parse(context.getResources().getString(R.string.urlWS_https) + "GetUsersIncidence"));
            intent.putExtra("com.belsator.abertis.aae.EXTRA_HTTP_VERB", 2);
            Bundle params = new Bundle();
            params.putString("token", token);
            intent.putExtra("com.belsator.abertis.aae.EXTRA_PARAMS", params);
            ResultReceiverToken token_check = new ResultReceiverToken(context, resultReciver, new TokenError.CallbackOnTokeError() {
                @Override
                public void onTokenError(final String newToken) {
                    getUsersIncidence(context, newToken, lang, resultReciver);
                }
            });
            intent.putExtra("com.belsator.abertis.aae.EXTRA_RESULT_RECEIVER", token_check.getResultReciverCheckToken());
            context.startService(intent);
        } catch (Exception e){
            LOG.debug(LogAutopistas.format("REST_SERVICE", "ERROR REST: "+e.toString(), 0f, 0f, 0f, "", ""));
        }
    }

    /**
     * Replaces the area cache with a new empty map rather than clearing the old one, so any code
     * still holding the old map keeps its entries. The next single-id lookup then fetches from the
     * server again.
     */
    public static void clearCache(){
        cacheMapAreaServei = new HashMap<String, String>();
    }
}
