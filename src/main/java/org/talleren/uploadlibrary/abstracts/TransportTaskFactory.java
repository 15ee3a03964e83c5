package org.talleren.uploadlibrary.abstracts;

/**
 * Builds a task bound to the given uri.
 */
public interface TransportTaskFactory {
    /**
     * create a transport task
     */
    TransportTask create(String taskUri);
}
