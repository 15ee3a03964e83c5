/* Stand-in for SimpleRtmp (com.github.faucamp.simplertmp), which no registry serves: hands RTMP session
 * events to the listener on the main thread. */
package com.github.faucamp.simplertmp;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import java.io.IOException;
import java.net.SocketException;

public class RtmpHandler extends Handler {
    private static final int MSG_CONNECTING = 0;
    private static final int MSG_CONNECTED = 1;
    private static final int MSG_VIDEO_STREAMING = 2;
    private static final int MSG_STOPPED = 3;

    private final RtmpListener listener;

    public interface RtmpListener {
        void onRtmpConnecting(String msg);

        void onRtmpConnected(String msg);

        void onRtmpVideoStreaming();

        void onRtmpAudioStreaming();

        void onRtmpStopped();

        void onRtmpDisconnected();

        void onRtmpVideoFpsChanged(double fps);

        void onRtmpVideoBitrateChanged(double bitrate);

        void onRtmpAudioBitrateChanged(double bitrate);

        void onRtmpSocketException(SocketException e);

        void onRtmpIOException(IOException e);

        void onRtmpIllegalArgumentException(IllegalArgumentException e);

        void onRtmpIllegalStateException(IllegalStateException e);
    }

    public RtmpHandler(RtmpListener listener) {
        super(Looper.getMainLooper());
        this.listener = listener;
    }

    public void notifyRtmpConnecting(String msg) {
        obtainMessage(MSG_CONNECTING, msg).sendToTarget();
    }

    public void notifyRtmpConnected(String msg) {
        obtainMessage(MSG_CONNECTED, msg).sendToTarget();
    }

    public void notifyRtmpVideoStreaming() {
        sendEmptyMessage(MSG_VIDEO_STREAMING);
    }

    public void notifyRtmpStopped() {
        sendEmptyMessage(MSG_STOPPED);
    }

    @Override
    public void handleMessage(Message msg) {
        // This stub can send only these four events. The library's handler also has notify methods
        // for the other listener events, such as disconnects, bitrates and exceptions, so those
        // listener methods never fire here.
        switch (msg.what) {
            case MSG_CONNECTING: listener.onRtmpConnecting((String) msg.obj); break;
            case MSG_CONNECTED: listener.onRtmpConnected((String) msg.obj); break;
            case MSG_VIDEO_STREAMING: listener.onRtmpVideoStreaming(); break;
            case MSG_STOPPED: listener.onRtmpStopped(); break;
        }
    }
}
