// Stand-in for Fabric's Logger (io.fabric.sdk.android): a plain stand-in that writes to android.util.Log.
package io.fabric.sdk.android;

import android.util.Log;

public class Logger {
    public void e(String tag, String text) {
        Log.e(tag, text);
    }

    public void e(String tag, String text, Throwable throwable) {
        Log.e(tag, text, throwable);
    }
}
