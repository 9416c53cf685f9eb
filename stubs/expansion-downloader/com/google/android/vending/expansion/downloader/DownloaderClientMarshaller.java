// Stand-in for the Play expansion downloader's DownloaderClientMarshaller
// (com.google.android.vending.expansion.downloader). It stands for the store and its licence
// service: a plain stand-in that downloads nothing. A download is always reported as required,
// and once one is asked for, the next connected client is told the licence check failed
// (STATE_FAILED_UNLICENSED), never success.
package com.google.android.vending.expansion.downloader;

import android.app.PendingIntent;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.os.Looper;
import android.os.Messenger;

public class DownloaderClientMarshaller {
    public static final int NO_DOWNLOAD_REQUIRED = 0;
    public static final int DOWNLOAD_REQUIRED = 2;
    /** A download was asked for and the store's service has not yet answered it. */
    private static boolean downloadAsked;

    public static IStub CreateStub(final IDownloaderClient itf, Class<?> downloaderService) {
        return new IStub() {
            private final Handler handler = new Handler(Looper.getMainLooper());
            private final Messenger messenger = new Messenger(handler);
            private boolean connected;

            @Override
            public Messenger getMessenger() {
                return messenger;
            }

            @Override
            public void connect(Context c) {
                connected = true;
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (connected && downloadAsked) {
                            downloadAsked = false;
                            itf.onServiceConnected(new Messenger(new Handler(Looper.getMainLooper())));
                            itf.onDownloadStateChanged(IDownloaderClient.STATE_FAILED_UNLICENSED);
                        }
                    }
                });
            }

            @Override
            public void disconnect(Context c) {
                connected = false;
            }
        };
    }

    public static int startDownloadServiceIfRequired(Context context, PendingIntent notificationClient,
                                                     Class<?> serviceClass) throws PackageManager.NameNotFoundException {
        context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
        downloadAsked = true;
        return DOWNLOAD_REQUIRED;
    }
}
