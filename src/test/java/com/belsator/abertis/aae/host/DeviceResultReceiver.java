package com.belsator.abertis.aae.host;

import android.os.Bundle;
import android.os.Handler;
import android.os.ResultReceiver;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowResultReceiver;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

/**
 * The host's part: on a device, send() runs onReceiveResult on the receiver's Handler (the thread
 * that made it, the main thread for the app's screens); Robolectric runs it at once on the
 * sender's thread (a service's worker). This does as the device does.
 */
@Implements(ResultReceiver.class)
public class DeviceResultReceiver extends ShadowResultReceiver {

    @RealObject
    private ResultReceiver receiver;

    @Implementation
    protected void send(final int resultCode, final Bundle resultData) {
        Runnable receive = () -> ReflectionHelpers.callInstanceMethod(ResultReceiver.class, receiver, "onReceiveResult",
                ClassParameter.from(int.class, resultCode), ClassParameter.from(Bundle.class, resultData));
        Handler handler = ReflectionHelpers.getField(receiver, "mHandler");
        if (handler != null) {
            handler.post(receive);
        } else {
            receive.run();
        }
    }
}
