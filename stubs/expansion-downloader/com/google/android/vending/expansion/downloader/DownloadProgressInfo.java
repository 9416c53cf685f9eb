// Stand-in for the Play expansion downloader's DownloadProgressInfo
// (com.google.android.vending.expansion.downloader): how far a download or check has got.
package com.google.android.vending.expansion.downloader;

public class DownloadProgressInfo {
    public long mOverallTotal;
    public long mOverallProgress;
    public long mTimeRemaining; // ms
    public float mCurrentSpeed; // bytes per ms

    public DownloadProgressInfo(long overallTotal, long overallProgress, long timeRemaining, float currentSpeed) {
        mOverallTotal = overallTotal;
        mOverallProgress = overallProgress;
        mTimeRemaining = timeRemaining;
        mCurrentSpeed = currentSpeed;
    }
}
