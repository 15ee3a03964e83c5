package org.talleren.uploadlibrary.abstracts;

import java.util.List;

/**
 * Holds the set of transport callbacks; forEach is how events are dispatched to all of them.
 */
public interface TransportCallbackManager {

    /**
     * add a callback for transport loading
     * @param callback
     */
    void addCallback(TransportCallback callback);

    /**
     * add a set of callbacks for transport loading
     * @param callbacks
     */
    void addCallbacks(List<TransportCallback> callbacks);

    /**
     * remove a callback
     * @param callback
     */
    void removeCallback(TransportCallback callback);

    /**
     * remove all callbacks from tasks
     */
    void removeAllCallbacks();

    /**
     * loop the callbacks caught
     * @param eachCallback
     */
    void forEach(EachCallback eachCallback);
}
