package com.belsator.abertis.aae.host;

import android.app.Activity;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Handler;
import android.os.Looper;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.Resetter;
import org.robolectric.shadows.ShadowContextImpl;

import java.util.ArrayDeque;
import java.util.HashMap;
import java.util.Map;
import java.util.Queue;

/**
 * The host's part. Robolectric is the app's host here, and it leaves undone some of what a
 * device does and the app rests on: this shadow does it, as a device would, and nothing more.
 * A plain broadcast reaches the receivers with RESULT_OK, one broadcast after another (Robolectric
 * hands a receiver the next broadcast's result before it has run the previous one); a started service is created once and
 * gets onStartCommand; a bound service hands its own binder. All of it is posted on the main
 * looper, after the caller's own step, as a device's main thread would run it.
 */
@Implements(className = "android.app.ContextImpl", isInAndroidSdk = false)
public class DeviceContext extends ShadowContextImpl {

    private static final Map<Class<?>, Service> services = new HashMap<>();
    private static int startId;
    private static final Queue<Runnable> broadcasts = new ArrayDeque<>();
    private static boolean delivering;
    private static Object device;

    @Implementation
    protected void sendBroadcast(Intent intent) {
        sameDevice();
        synchronized (broadcasts) {
            broadcasts.add(() -> sendOrderedBroadcast(intent, null, new BroadcastReceiver() {
                @Override
                public void onReceive(Context context, Intent done) {
                    deliverNext();
                }
            }, null, Activity.RESULT_OK, null, null));
            if (!delivering) {
                deliverNext();
            }
        }
    }

    private static void deliverNext() {
        Runnable next;
        synchronized (broadcasts) {
            next = broadcasts.poll();
            delivering = next != null;
        }
        if (next != null) {
            next.run();
        }
    }

    @Implementation
    protected ComponentName startService(final Intent intent) {
        sameDevice();
        ComponentName name = super.startService(intent);
        post(() -> service(intent).onStartCommand(intent, 0, ++startId));
        return name;
    }

    @Implementation
    protected boolean bindService(final Intent intent, final ServiceConnection connection, int flags) {
        sameDevice();
        post(() -> connection.onServiceConnected(intent.getComponent(), service(intent).onBind(intent)));
        return true;
    }

    @Implementation
    protected void unbindService(ServiceConnection connection) {
    }

    /** The running instance of a service of the app, or null when none was started. */
    public static <T extends Service> T running(Class<T> type) {
        sameDevice();
        return type.cast(services.get(type));
    }

    private static Service service(Intent intent) {
        try {
            Class<?> type = Class.forName(intent.getComponent().getClassName());
            Service service = services.get(type);
            if (service == null) {
                service = Robolectric.buildService(type.asSubclass(Service.class), intent).create().get();
                services.put(type, service);
            }
            return service;
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }

    private static void post(Runnable step) {
        new Handler(Looper.getMainLooper()).post(step);
    }

    /** A test's new application is a new device: Robolectric calls no resetter of the test's shadows. */
    private static void sameDevice() {
        if (device != RuntimeEnvironment.getApplication()) {
            device = RuntimeEnvironment.getApplication();
            reset();
        }
    }

    @Resetter
    public static void reset() {
        services.clear();
        startId = 0;
        broadcasts.clear();
        delivering = false;
    }
}
