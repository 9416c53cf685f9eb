// Stand-in for the Play expansion downloader's IStub
// (com.google.android.vending.expansion.downloader): the client's side of the service connection.
package com.google.android.vending.expansion.downloader;

import android.content.Context;
import android.os.Messenger;

public interface IStub {
    Messenger getMessenger();

    void connect(Context c);

    void disconnect(Context c);
}
