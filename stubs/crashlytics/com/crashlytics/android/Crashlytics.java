// Stand-in for Crashlytics (com.crashlytics.android.Crashlytics), the crash-reporting kit: a plain
// stand-in that reports nothing.
package com.crashlytics.android;

import io.fabric.sdk.android.Fabric;
import io.fabric.sdk.android.Kit;

public class Crashlytics extends Kit {
    /** The kit Fabric was started with, or null before Fabric.with. */
    public static Crashlytics getInstance() {
        return Fabric.getKit(Crashlytics.class);
    }
}
