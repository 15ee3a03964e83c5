/* Stand-in for multithreaddownload (com.aspsine.multithreaddownload), which no registry serves:
   a download's callbacks, told on the main thread. */
package com.aspsine.multithreaddownload;

public interface CallBack {
    void onStarted();

    void onConnecting();

    void onConnected(long total, boolean isRangeSupport);

    /** progress is 0..100 (0 while the total is unknown). */
    void onProgress(long finished, long total, int progress);

    void onCompleted();

    void onDownloadPaused();

    void onDownloadCanceled();

    void onFailed(DownloadException e);
}
