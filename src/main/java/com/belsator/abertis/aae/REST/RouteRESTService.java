package com.belsator.abertis.aae.REST;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.ResultReceiver;

import com.belsator.abertis.aae.R;

/**
 * Starts RESTService with a POST to the CercaliaServlet endpoint. The params travel as form
 * fields.
 */
public class RouteRESTService {

    /**
     * getPois obtain the poi list form webservice
     *
     * @param ctx
     * @param start
     * @param poiList
     * @param receiver
     */
    public static void getPois(Context ctx, String start, String poiList, final ResultReceiver receiver) {
        // Any exception here is printed, and the receiver then gets code 0 with null data.
        try {
            Intent intent = new Intent(ctx, RESTService.class);
            intent.setData(Uri.parse(ctx.getResources().getString(R.string.urlWS_https) + "CercaliaServlet"));
            intent.putExtra(RESTService.EXTRA_HTTP_VERB, RESTService.POST); //default: GET

            Bundle params = new Bundle();

            params.putString("cmd", "route");
            params.putString("mocs", "gdd");
            params.putString("mo", start);
            params.putString("rqpoicats", poiList);
            params.putString("rad", "50000");
            params.putString("num", "30");
            params.putString("weight", "distance");
            intent.putExtra(RESTService.EXTRA_PARAMS, params);
            // The receiver later gets the HTTP status and REST_RESULT body, or code 0 with null
            // data.
            intent.putExtra(RESTService.EXTRA_RESULT_RECEIVER, receiver);
            ctx.startService(intent);
        } catch (Exception err) {
            System.out.print(err.toString());
            if (receiver != null) {
                receiver.send(0, null);
            }
        }
    }
}
