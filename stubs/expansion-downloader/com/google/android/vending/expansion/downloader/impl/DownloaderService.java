// Stand-in for the Play expansion downloader's DownloaderService
// (com.google.android.vending.expansion.downloader.impl), the base of the app's own download
// service. It stands for the store's download service: a plain stand-in that downloads nothing
// and offers no binding.
package com.google.android.vending.expansion.downloader.impl;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public abstract class DownloaderService extends Service {
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
