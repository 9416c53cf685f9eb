package com.belsator.abertis.aae.host;

import android.app.Activity;
import android.app.Application;
import android.app.Service;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Handler;
import android.os.Looper;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.annotation.Resetter;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowContextImpl;
import org.robolectric.shadows.ShadowInstrumentation;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import java.util.HashMap;
import java.util.Map;

/**
 * The host's part. Robolectric is the app's host here, and it leaves undone some of what a
 * device does and the app rests on: this shadow does it, as a device would, and nothing more.
 * A plain broadcast reaches the receivers with RESULT_OK; a started service is created once and
 * gets onStartCommand; a bound service hands its own binder. All of it is posted on the main
 * looper, after the caller's own step, as a device's main thread would run it.
 */
@Implements(className = "android.app.ContextImpl", isInAndroidSdk = false)
public class DeviceContext extends ShadowContextImpl {

    private static final Map<Class<?>, Service> services = new HashMap<>();
    private static int startId;
    private static Application application;

    @RealObject
    private Context realContext;

    @Implementation
    protected void sendBroadcast(Intent intent) {
        // Robolectric's plain delivery, each receiver getting RESULT_OK as it receives it (an
        // ordered one would let two broadcasts sent in a row to one receiver share its result)
        ReflectionHelpers.callInstanceMethod(Shadow.extract(ShadowInstrumentation.getInstrumentation()), "sendBroadcastWithPermission",
                ClassParameter.from(Intent.class, intent), ClassParameter.from(String.class, null),
                ClassParameter.from(Context.class, realContext), ClassParameter.from(int.class, Activity.RESULT_OK));
    }

    @Implementation
    protected ComponentName startService(final Intent intent) {
        ComponentName name = super.startService(intent);
        post(() -> service(intent).onStartCommand(intent, 0, ++startId));
        return name;
    }

    @Implementation
    protected boolean bindService(final Intent intent, final ServiceConnection connection, int flags) {
        post(() -> connection.onServiceConnected(intent.getComponent(), service(intent).onBind(intent)));
        return true;
    }

    @Implementation
    protected void unbindService(ServiceConnection connection) {
    }

    /** The running instance of a service of the app, or null when none was started. */
    public static <T extends Service> T running(Class<T> type) {
        forgetEarlierTests();
        return type.cast(services.get(type));
    }

    private static Service service(Intent intent) {
        forgetEarlierTests();
        try {
            Class<?> type = Class.forName(intent.getComponent().getClassName());
            Service service = services.get(type);
            if (service == null) {
                // kept before onCreate, which may let a start or bind posted meanwhile run
                ServiceController<? extends Service> controller = Robolectric.buildService(type.asSubclass(Service.class), intent);
                service = controller.get();
                services.put(type, service);
                controller.create();
            }
            return service;
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }

    private static void post(Runnable step) {
        new Handler(Looper.getMainLooper()).post(step);
    }

    /** Robolectric calls no resetter of a shadow named in robolectric.properties: each test has its own application. */
    private static void forgetEarlierTests() {
        if (application != RuntimeEnvironment.getApplication()) {
            reset();
            application = RuntimeEnvironment.getApplication();
        }
    }

    @Resetter
    public static void reset() {
        services.clear();
        startId = 0;
    }
}
