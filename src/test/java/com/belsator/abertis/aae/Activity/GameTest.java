/*
 * Follows the game button on the home screen through each path it can take. Without Wi-Fi, a
 * dialog sends the user to the Wi-Fi settings. With Wi-Fi, DownloaderActivity fails with the
 * unlicensed message. Once an expansion file of the exact expected name and size is placed under
 * Android/obb, GameActivity opens and loads the page extracted from it. The page's JavaScript
 * bridge then saves progress, which is passed back to the page when the game next opens. Each
 * helper (wifi, acceptDownload, pageFinished) stands in for a step that a device or the WebView
 * would perform, and sideLoad builds the zip out of stored, uncompressed entries.
 */
package com.belsator.abertis.aae.Activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Environment;
import android.provider.Settings;
import android.view.View;
import android.webkit.WebView;

import com.belsator.abertis.aae.Dialog.DialogNetworkDisabled;
import com.belsator.abertis.aae.Dialog.InfoDialog;
import com.belsator.abertis.aae.R;
import com.belsator.abertis.aae.host.Device;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.zip.CRC32;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

@RunWith(RobolectricTestRunner.class)
public class GameTest {

    /**
     * The game's download needs Wi-Fi, and the store refuses it (not licensed); a user who
     * side-loads the expansion file gets the game installed from it, and progress saved through
     * the page's bridge comes back on the next start.
     */
    @Test
    public void sideLoadedGameInstallsAndKeepsItsProgress() throws Exception {
        MainActivity main = Device.home(false);
        Context app = main.getApplicationContext();
        ConnectivityManager connectivity = (ConnectivityManager) main.getSystemService(Context.CONNECTIVITY_SERVICE);

        // Reports Wi-Fi as disconnected, so accepting the download offer brings up the network
        // dialog instead of the downloader.
        wifi(connectivity, NetworkInfo.DetailedState.DISCONNECTED);
        acceptDownload(main);
        assertTrue(Device.dialog() instanceof DialogNetworkDisabled);
        Device.dialog().findViewById(R.id.dialog_gps_disabled_positive).performClick();
        Device.run(100);
        // The dialog's positive button opens the Wi-Fi settings, seen here as the latest intent
        // sent outside the app.
        assertEquals(Settings.ACTION_WIFI_SETTINGS, Device.external.get(Device.external.size() - 1).getAction());

        wifi(connectivity, NetworkInfo.DetailedState.CONNECTED);
        acceptDownload(main);
        // Waits for both conditions at once: the downloader on top and its unlicensed-failure
        // toast.
        Device.runUntil(5000, () -> Device.top() instanceof DownloaderActivity
                && app.getString(R.string.state_failed_unlicensed).equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(View.GONE, Device.top().findViewById(R.id.downloadViewGroup).getVisibility());
        Device.top().onBackPressed();
        Device.runUntil(2000, () -> Device.top() == main);

        // Where and under which name the store would put the file, with its size.
        String obbName = "main.43." + app.getPackageName() + ".obb";
        // The file must reach exactly this size; sideLoad pads the zip until it does.
        sideLoad(new File(Environment.getExternalStorageDirectory(), "Android/obb/" + app.getPackageName() + "/" + obbName), 56186994L);
        // Clearing toasts lets the assertNull below prove that this attempt showed none.
        ShadowToast.reset();
        acceptDownload(main);
        Device.runUntil(20000, () -> Device.top() instanceof GameActivity);
        assertNull(ShadowToast.getTextOfLatestToast());
        WebView webView = Device.top().findViewById(R.id.webView);
        String url = shadowOf(webView).getLastLoadedUrl();
        assertEquals(DownloaderActivity.getPathGame(app), url);
        assertTrue(Arrays.equals(page(), Files.readAllBytes(new File(url.substring("file://".length())).toPath())));
        pageFinished(webView);
        // The first load sends six zeros and '-1' in the last argument; after saving, that
        // argument becomes '1'.
        assertEquals("javascript:loadDataFromDevice('0', '0', '0', '0', '0', '0', '-1');", shadowOf(webView).getLastLoadedUrl());

        // The page saves and leaves through its bridge.
        GameActivity.JSInterfaceManager bridge = (GameActivity.JSInterfaceManager) shadowOf(webView).getJavascriptInterface("Android");
        // These six values reappear in the same order in the load call checked after the restart.
        bridge.SaveData(7, 3, 1, 2, 4, 2);
        bridge.exitGame();
        Device.runUntil(2000, () -> Device.top() == main);

        main.findViewById(R.id.btn_game).performClick();
        Device.runUntil(2000, () -> Device.top() instanceof GameActivity);
        webView = Device.top().findViewById(R.id.webView);
        pageFinished(webView);
        assertEquals("javascript:loadDataFromDevice('7', '3', '1', '2', '4', '2', '1');", shadowOf(webView).getLastLoadedUrl());
    }

    private static void wifi(ConnectivityManager connectivity, NetworkInfo.DetailedState state) {
        // Marks the network as available, and as connected only when the state is CONNECTED.
        shadowOf(connectivity).setNetworkInfo(ConnectivityManager.TYPE_WIFI, ShadowNetworkInfo.newInstance(state,
                ConnectivityManager.TYPE_WIFI, 0, true, state == NetworkInfo.DetailedState.CONNECTED));
    }

    private static void acceptDownload(MainActivity main) {
        main.findViewById(R.id.btn_game).performClick();
        Device.run(100);
        assertTrue(Device.dialog() instanceof InfoDialog);
        Device.dialog().findViewById(R.id.dialog_info_ok_btn).performClick();
        Device.run(100);
    }

    /** What the WebView's engine does once the page has loaded. */
    private static void pageFinished(WebView webView) {
        // The shadow WebView does not fire onPageFinished on its own, so the client's callback is
        // invoked with the last loaded URL; the app's javascript: call then becomes the last
        // loaded URL.
        shadowOf(webView).getWebViewClient().onPageFinished(webView, shadowOf(webView).getLastLoadedUrl());
        Device.run(100);
    }

    /** The placeholder game page (test data: what a user side-loads, not part of the app). */
    private static byte[] page() throws IOException {
        // Reads the page from the test classpath; if the resource is missing, in is null and
        // readAllBytes throws.
        try (InputStream in = GameTest.class.getClassLoader().getResourceAsStream("game/index.html")) {
            return in.readAllBytes();
        }
    }

    /** The expansion zip: the page under game/, padded to the file's size by a stored entry. */
    private static void sideLoad(File obb, long size) throws IOException {
        // Creates Android/obb/<package> if it does not exist yet.
        obb.getParentFile().mkdirs();
        // A first pass writes the zip with empty padding to measure its overhead; the second pass
        // pads by the remainder. For example, if the first zip were 1,200 bytes, the padding would
        // be 56186994 − 1200 bytes. A stored entry adds its data byte for byte, so the second zip
        // ends at exactly 56186994.
        zip(obb, 0);
        zip(obb, size - obb.length());
        assertEquals(size, obb.length());
    }

    private static void zip(File file, long padding) throws IOException {
        try (ZipOutputStream out = new ZipOutputStream(new FileOutputStream(file))) {
            stored(out, "game/index.html", page());
            // Casting the padding to int holds only for sizes below 2 GB.
            stored(out, "padding", new byte[(int) padding]);
        }
    }

    private static void stored(ZipOutputStream out, String name, byte[] data) throws IOException {
        ZipEntry entry = new ZipEntry(name);
        // A STORED entry needs its size and CRC set before putNextEntry, otherwise ZipOutputStream
        // throws a ZipException; with both known, no data descriptor is written.
        entry.setMethod(ZipEntry.STORED);
        entry.setSize(data.length);
        CRC32 crc = new CRC32();
        crc.update(data);
        entry.setCrc(crc.getValue());
        out.putNextEntry(entry);
        out.write(data);
        out.closeEntry();
    }
}
