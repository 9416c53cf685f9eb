package com.belsator.abertis.aae.REST;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.ResultReceiver;

import com.belsator.abertis.aae.R;

public class CercaDeMiRESTService {
	
	
    /**
     * Starts a background POST for nearby POIs around Mo. The result arrives on resultReceiver. If
     * an exception occurs, it is printed, and the caller gets code 0 with no data.
     */
    public static void getPois(Context context, String Cmd, String Mo, String poisCategory, ResultReceiver resultReceiver) {
        
    	try{
    		// Create the intent to start the REST service.
            Intent intent = new Intent(context, RESTService.class);
            intent.setData(Uri.parse(
            		context.getResources().getString(R.string.urlWS_https)+"CercaliaServlet"));
            intent.putExtra(CercaliaServletRESTService.EXTRA_HTTP_VERB,
                    CercaliaServletRESTService.POST);
            
            // Only mo and rqpoicats vary per call. Every other parameter is a fixed value.
            Bundle b = new Bundle();
            b.putString("token","token");
            b.putString("cmd","prox");
            b.putString("mocs","gdd");
            b.putString("mo", Mo);
            b.putString("rqpoicats", poisCategory);
            b.putString("rad","50000");
            b.putString("num","30");
            b.putString("weight","distance");
            intent.putExtra(CercaliaServletRESTService.EXTRA_PARAMS, b);

            intent.putExtra(CercaliaServletRESTService.EXTRA_RESULT_RECEIVER, resultReceiver);

            // Here we send the intent to our RESTService.
            context.startService(intent);
        
    	}catch(Exception e){
    		System.out.print(e.toString());
    		if (resultReceiver != null) {
    			resultReceiver.send(0, null);
    		}
    	}
    }
}
