// Stand-in for the Play expansion downloader's DownloaderServiceMarshaller
// (com.google.android.vending.expansion.downloader): a plain stand-in; the store's download
// service it reaches is not there, so the proxy has nothing to send.
package com.google.android.vending.expansion.downloader;

import android.os.Messenger;

public class DownloaderServiceMarshaller {
    public static IDownloaderService CreateProxy(Messenger msg) {
        return new IDownloaderService() {
            @Override
            public void onClientUpdated(Messenger clientMessenger) {
            }
        };
    }
}
