package org.talleren.uploadlibrary.abstracts;

import java.util.List;

import org.talleren.uploadlibrary.entity.FileUploadInfo;

/**
 * T is the type returned by add and remove, allowing chained calls on the concrete queue.
 */
public interface TransportQueue<T> {
    /**
     * add a TransportFile
     * @param fileUploadInfo
     */
    T add(FileUploadInfo fileUploadInfo);

    /**
     * remove a TransportFile
     * @param fileUploadInfo
     */
    T remove(FileUploadInfo fileUploadInfo);

    /**
     * create a queue of {@link FileUploadInfo}
     * @return a Queue of {@link FileUploadInfo}
     */
    List<FileUploadInfo> create();

    /**
     * pause a loading task
     */
    TransportQueue pause(FileInfo fileInfo);

    /**
     * Applies pause to every queued task.
     */
    void pauseAll();

    /**
     * start a loaded task
     */
    TransportQueue start(FileInfo fileInfo);

    /**
     * Applies start to every queued task.
     */
    void startAll();

    /**
     * cancel a loading task
     */
    TransportQueue cancel(FileInfo fileInfo);

    /**
     * Applies cancel to every queued task.
     */
    void cancelAll();

}
