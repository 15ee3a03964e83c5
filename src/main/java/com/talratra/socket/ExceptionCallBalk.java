/*
 * Holds one exception listener that UdpController shares between its send and receive threads.
 */
package com.talratra.socket;

public class ExceptionCallBalk {
    public OnReceiveException onReceiveException;

    public interface OnReceiveException {
        void onReceive(Exception exception1);
    }

    public void setOnReceiveException(OnReceiveException onReceiveException1) {
        this.onReceiveException = onReceiveException1;
    }

}
