/*
 * Initializes TrustKit from the app's network security configuration XML resource; any exception
 * it throws is caught and not passed to callers.
 */
package com.belsator.abertis.aae.REST;

import android.content.Context;

import com.datatheorem.android.trustkit.TrustKit;
import com.belsator.abertis.aae.R;

public class TrustKitREST {

    public static void init(Context context) {
        try {

            TrustKit.initializeWithNetworkSecurityConfiguration(context, R.xml.network_security_config);
            
        } catch (Exception e) {
        }
    }


}
