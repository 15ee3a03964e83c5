package org.talleren.uploadlibrary.abstracts;

/**
 * Visitor applied to each registered callback in turn.
 */
public interface EachCallback {
    /**
     * use a for in callback's operation.
     * @param callback
     */
    void each(TransportCallback callback);
}
