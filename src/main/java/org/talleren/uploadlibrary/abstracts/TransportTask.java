package org.talleren.uploadlibrary.abstracts;

/**
 * Mutators return the task itself so calls can be chained.
 */
public interface TransportTask {
    /**
     * add a callback for transport loading
     * @param callback
     */
    TransportTask addCallback(TransportCallback callback);

    /**
     * remove a callback
     * @param callback
     */
    TransportTask removeCallBack(TransportCallback callback);

    /**
     * start current task
     */
    TransportTask start();

    /**
     * pause current task
     */
    TransportTask pause();

    /**
     * cancel current task
     */
    TransportTask cancel();

    /**
     * set progress of loading
     * @param progress of task
     */
    TransportTask progress(int progress);

    /**
     * get progress of loading
     * @return current progress
     */
    int getProgress();

    /**
     * set task's uri web address when a task needs redirect connection
     * @param taskUri
     */
    String setTaskUri(String taskUri);

}
