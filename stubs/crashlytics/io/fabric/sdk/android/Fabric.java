// Stand-in for Fabric (io.fabric.sdk.android.Fabric), the crash-reporting service's SDK: a plain
// stand-in that keeps the kits it is started with and reports nothing anywhere.
package io.fabric.sdk.android;

import android.content.Context;

public class Fabric {
    private static final Logger LOGGER = new Logger();
    private static Fabric singleton;

    private final Kit[] kits;

    private Fabric(Kit[] kits) {
        this.kits = kits;
        for (Kit kit : kits) {
            kit.fabric = this;
        }
    }

    /** Starts once; later calls return the Fabric already started. */
    public static synchronized Fabric with(Context context, Kit... kits) {
        if (singleton == null) {
            singleton = new Fabric(kits);
        }
        return singleton;
    }

    /** The started kit of this class, or null. */
    public static synchronized <T extends Kit> T getKit(Class<T> type) {
        if (singleton != null) {
            for (Kit kit : singleton.kits) {
                if (type.isInstance(kit)) {
                    return type.cast(kit);
                }
            }
        }
        return null;
    }

    public static Logger getLogger() {
        return LOGGER;
    }
}
