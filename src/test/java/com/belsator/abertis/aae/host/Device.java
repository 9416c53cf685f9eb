package com.belsator.abertis.aae.host;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.location.Location;
import android.location.LocationManager;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.SystemClock;
import android.view.View;
import android.view.ViewParent;
import android.view.ViewRootImpl;
import android.webkit.WebView;

import com.belsator.abertis.aae.Activity.MainActivity;
import com.belsator.abertis.aae.Activity.SplashActivity;
import com.belsator.abertis.aae.preferences.AppPreferences;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowViewRootImpl;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.reflect.Method;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.FutureTask;
import java.util.concurrent.TimeUnit;

import server.StandInServer;

/**
 * The host's part, shared by the tests and the start: what a device does around the app's
 * screens and Robolectric leaves undone. It starts the servers' stand-in, launches an activity as
 * the launcher does, lets time pass on the main thread and the app's own threads, opens each
 * screen that the app starts (the previous one paused and stopped, a finished one destroyed and
 * the one below it resumed), and keeps the intents meant for other apps (dialer, browser, ...).
 */
public final class Device {

    private static final String PACKAGE = "com.belsator.abertis.aae";
    private static final List<ActivityController<? extends Activity>> screens = new ArrayList<>();
    private static final List<ShadowActivity.PermissionsRequest> answered = new ArrayList<>();
    private static HandlerThread javaBridge;
    /** Intents for other apps, in the order the app sent them. */
    public static final List<Intent> external = new ArrayList<>();

    private Device() {
    }

    public static void startServers() {
        try {
            StandInServer.start();
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Launches an activity as the launcher does, with no screen before it. */
    public static <T extends Activity> T launch(Class<T> type, Intent intent) {
        // Frames every 16 ms of device time, as a device's display gives them (Robolectric's own
        // frames come whenever the main thread idles, so a screen that lays itself out again on
        // each frame would never let it rest).
        ShadowChoreographer.setPaused(true);
        ShadowChoreographer.setFrameDelay(Duration.ofMillis(16));
        screens.clear();
        external.clear();
        shadowOf(RuntimeEnvironment.getApplication()).clearNextStartedActivities();
        ActivityController<T> controller = Robolectric.buildActivity(type, intent).setup();
        shown(controller, true);
        screens.add(controller);
        run(100);
        return controller.get();
    }

    public static <T extends Activity> T launch(Class<T> type) {
        return launch(type, new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER));
    }

    /**
     * The app as a user who has been through the first run finds it: the terms and ad consents
     * accepted, the professional question answered, the location and phone permissions allowed.
     * Launched from the launcher, the splash copies the asset database and gets a token, then
     * opens the home screen, which registers the device. Returns the home screen once the radar
     * database it asked for is downloaded.
     */
    public static MainActivity home(boolean professional) {
        startServers();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.READ_PHONE_STATE);
        AppPreferences.getAppPreferences(RuntimeEnvironment.getApplication()).edit()
                .putBoolean(AppPreferences.CONDICIONES_USO, true)
                .putBoolean("Publicitat_app", true)
                .putBoolean("Publicitat_app_partner", true)
                .putBoolean(AppPreferences.IS_PROFFESIONAL_USER, professional)
                .commit();
        launch(SplashActivity.class);
        runUntil(20000, () -> top() instanceof MainActivity && AppPreferences.getAppPreferences(top())
                .getBoolean(AppPreferences.DB_RADAR_DESCARGADA, false));
        return (MainActivity) top();
    }

    /** The screen on top. */
    public static Activity top() {
        return screens.isEmpty() ? null : screens.get(screens.size() - 1).get();
    }

    /** Lets millis pass (device time and real time), opening the screens the app starts. */
    public static void run(long millis) {
        long step = 50;
        long left = millis;
        do {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(Math.min(step, Math.max(left, 0))));
            follow();
            if (left > 0) {
                try {
                    Thread.sleep(Math.min(step, left));
                } catch (InterruptedException e) {
                    Thread.currentThread().interrupt();
                }
            }
            left -= step;
        } while (left > 0);
        shadowOf(Looper.getMainLooper()).idle();
        follow();
    }

    /** Runs until the condition holds, or fails after millis. */
    public static void runUntil(long millis, java.util.function.BooleanSupplier condition) {
        for (long waited = 0; !condition.getAsBoolean(); waited += 100) {
            if (waited > millis) {
                throw new AssertionError("the app did not get there in " + millis + " ms; on top: " + top());
            }
            run(100);
        }
    }

    private static void follow() {
        Intent next;
        while ((next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null) {
            if (next.getComponent() == null || !next.getComponent().getPackageName().equals(PACKAGE)) {
                external.add(next);
                continue;
            }
            try {
                Class<? extends Activity> type = Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class);
                ActivityController<? extends Activity> below = screens.isEmpty() ? null : screens.get(screens.size() - 1);
                if (below != null && !below.get().isFinishing()) {
                    below.pause();
                }
                ActivityController<? extends Activity> controller = Robolectric.buildActivity(type, next).setup();
                shown(controller, true);
                if (below != null && !below.get().isFinishing()) {
                    below.stop();
                    shown(below, false);
                }
                screens.add(controller);
            } catch (ClassNotFoundException e) {
                throw new IllegalStateException(e);
            }
        }
        for (int i = screens.size() - 1; i >= 0; i--) {
            ActivityController<? extends Activity> controller = screens.get(i);
            if (controller.get().isFinishing()) {
                boolean wasTop = i == screens.size() - 1;
                controller.pause().stop().destroy();
                screens.remove(i);
                if (wasTop && !screens.isEmpty()) {
                    shown(screens.get(screens.size() - 1).restart().resume(), true);
                }
            }
        }
    }

    /**
     * A fix of the device's GPS, as its location service gives it to the app: at lon, lat
     * (degrees), heading bearing (degrees from north), at speed (m/s, as Location has it: 25 m/s
     * is 90 km/h), 10 m accurate, taken at time (ms). Lets 50 ms pass after it.
     */
    public static void fix(double lon, double lat, float bearing, float speed, long time) {
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLongitude(lon);
        fix.setLatitude(lat);
        fix.setBearing(bearing);
        fix.setSpeed(speed);
        fix.setAccuracy(10);
        fix.setTime(time);
        fix(fix);
    }

    /** A fix of any provider (a coarse one of the network, say) given to the app; lets 50 ms pass. */
    public static void fix(Location fix) {
        fix.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
        shadowOf((LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE))
                .simulateLocation(fix);
        run(50);
    }

    /** The longitude of PK k of the seeded stretch of the AP-7 (stubs/server/data/STRETCH.md). */
    public static double pkLon(double k) {
        return 2.0 + (k - 100) * 0.008491;
    }

    /** The latitude of PK k of the seeded stretch of the AP-7. */
    public static double pkLat(double k) {
        return 41.5 + (k - 100) * 0.006359;
    }

    /**
     * A push message as Google's push service delivers it: the GCM intent (an ordered broadcast)
     * to the app, with the extras custom and alert (JSON texts).
     */
    public static void push(String custom, String alert) {
        RuntimeEnvironment.getApplication().sendOrderedBroadcast(new Intent("com.google.android.c2dm.intent.RECEIVE")
                .addCategory(PACKAGE).setPackage(PACKAGE).putExtra("custom", custom).putExtra("alert", alert), null);
    }

    /**
     * The page's script calling window.name.method() of a JavaScript interface the app added to a
     * WebView (Robolectric's WebView runs no script), on the WebView's JavaBridge thread as on a
     * device. Returns what the method returns.
     */
    public static Object javascript(WebView view, String name, String method) throws Exception {
        Object bridge = shadowOf(view).getJavascriptInterface(name);
        Method call = bridge.getClass().getMethod(method);
        call.setAccessible(true);
        if (javaBridge == null || !javaBridge.isAlive()) {
            javaBridge = new HandlerThread("JavaBridge");
            javaBridge.start();
        }
        FutureTask<Object> result = new FutureTask<>(() -> call.invoke(bridge));
        new Handler(javaBridge.getLooper()).post(result);
        return result.get(5, TimeUnit.SECONDS);
    }

    /**
     * A screen's window shown (visible, with the focus) or hidden, as the device's window manager
     * does when the screen comes on top or goes below (a drop-down list shows only in a shown one).
     */
    private static void shown(ActivityController<? extends Activity> controller, boolean shown) {
        ViewParent root = controller.get().getWindow().getDecorView().getParent();
        if (root instanceof ViewRootImpl) {
            ReflectionHelpers.callInstanceMethod(root, "dispatchAppVisibility", ClassParameter.from(boolean.class, shown));
            ((ShadowViewRootImpl) Shadow.extract(root)).callWindowFocusChanged(shown);
        }
    }

    /** The dialog on top of the top screen, if one is showing (the one below shows again when the top one closes). */
    public static Dialog dialog() {
        List<Dialog> shown = ShadowDialog.getShownDialogs();
        for (int i = shown.size() - 1; i >= 0; i--) {
            Context owner = shown.get(i).getContext();
            while (owner instanceof ContextWrapper && !(owner instanceof Activity)) {
                owner = ((ContextWrapper) owner).getBaseContext();
            }
            if (shown.get(i).isShowing() && owner == top()) {
                return shown.get(i);
            }
        }
        return null;
    }

    /**
     * The user allows what the screens asked for in the system's permission dialog. The top
     * screen is paused while that dialog shows; each screen gets the answer as a device gives it.
     */
    public static void allow() {
        answer(true);
    }

    /** The user denies what the screens asked for, as allow() allows it. */
    public static void deny() {
        answer(false);
    }

    private static void answer(boolean allowed) {
        for (int i = screens.size() - 1; i >= 0; i--) {
            ActivityController<? extends Activity> screen = screens.get(i);
            ShadowActivity.PermissionsRequest request = shadowOf(screen.get()).getLastRequestedPermission();
            if (request == null || answered.contains(request)) {
                continue;
            }
            answered.add(request);
            boolean onTop = i == screens.size() - 1;
            if (onTop) {
                screen.pause();
            }
            if (allowed) {
                shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(request.requestedPermissions);
            }
            int[] results = new int[request.requestedPermissions.length];
            Arrays.fill(results, allowed ? PackageManager.PERMISSION_GRANTED : PackageManager.PERMISSION_DENIED);
            Intent answer = new Intent().putExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_NAMES, request.requestedPermissions)
                    .putExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_RESULTS, results);
            ReflectionHelpers.callInstanceMethod(Activity.class, screen.get(), "dispatchRequestPermissionsResult",
                    ClassParameter.from(int.class, request.requestCode), ClassParameter.from(Intent.class, answer));
            if (onTop) {
                screen.resume();
            }
        }
    }

    /** The user leaves the app (to the launcher, say) and comes back to the screen on top. */
    public static void leaveAndReturn() {
        ActivityController<? extends Activity> top = screens.get(screens.size() - 1);
        shown(top.pause().stop(), false);
        shown(top.restart().resume(), true);
        run(50);
    }

    /** Saves what the screen shows (the top screen with its dialog) as target/screens/name.png. */
    public static File screenshot(String name) {
        run(50);
        View decor = top().getWindow().getDecorView();
        int width = Math.max(decor.getWidth(), 1);
        int height = Math.max(decor.getHeight(), 1);
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        canvas.drawColor(Color.WHITE);
        // state changes drawn as they end (a device animates them on its render thread)
        decor.jumpDrawablesToCurrentState();
        decor.draw(canvas);
        Dialog dialog = dialog();
        if (dialog != null) {
            View view = dialog.getWindow().getDecorView();
            canvas.drawColor(0x99000000);
            canvas.translate((width - view.getWidth()) / 2f, (height - view.getHeight()) / 2f);
            view.jumpDrawablesToCurrentState();
            view.draw(canvas);
        }
        File file = new File("target/screens/" + name + ".png");
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        return file;
    }
}
