// Stand-in for the Play expansion downloader's IDownloaderService
// (com.google.android.vending.expansion.downloader): the client's handle on the download service.
package com.google.android.vending.expansion.downloader;

import android.os.Messenger;

public interface IDownloaderService {
    /** Gives the service the messenger to which it sends the client's updates. */
    void onClientUpdated(Messenger clientMessenger);
}
