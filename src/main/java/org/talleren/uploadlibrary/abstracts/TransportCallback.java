package org.talleren.uploadlibrary.abstracts;

/**
 * Each event carries the task's tag so one callback can serve several tasks.
 */
public interface TransportCallback {
    /**
     * call when transport starts
     */
    void onStart(String tag,TransportTask task);

    /**
     * call when loading progress
     */
    void onLoadingProgress(String tag,TransportTask task);

    /**
     * call when transport completes
     */
    void onComplete(String tag,TransportTask task,int originStatus,int status);

    /**
     * call when transport failed;
     */
    void onFailure(String tag,TransportTask task);

    /**
     * call when transport cancel;
     */
    void onCancel(String tag,TransportTask task);


}
