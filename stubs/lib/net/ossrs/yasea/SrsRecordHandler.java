/* Stand-in for yasea (net.ossrs.yasea), which no registry serves: hands recording events to the listener
 * on the main thread. */
package net.ossrs.yasea;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import java.io.IOException;

/**
 * Each notify call becomes a main-looper message that is dispatched to the listener; no message
 * kind reaches onRecordIllegalArgumentException, so this handler never calls it.
 */
public class SrsRecordHandler extends Handler {
    private static final int MSG_PAUSE = 0;
    private static final int MSG_RESUME = 1;
    private static final int MSG_STARTED = 2;
    private static final int MSG_FINISHED = 3;
    private static final int MSG_IO_EXCEPTION = 4;

    private final SrsRecordListener listener;

    public interface SrsRecordListener {
        void onRecordPause();

        void onRecordResume();

        void onRecordStarted(String msg);

        void onRecordFinished(String msg);

        void onRecordIllegalArgumentException(IllegalArgumentException e);

        void onRecordIOException(IOException e);
    }

    public SrsRecordHandler(SrsRecordListener listener) {
        super(Looper.getMainLooper());
        this.listener = listener;
    }

    public void notifyRecordPause() {
        sendEmptyMessage(MSG_PAUSE);
    }

    public void notifyRecordResume() {
        sendEmptyMessage(MSG_RESUME);
    }

    public void notifyRecordStarted(String path) {
        obtainMessage(MSG_STARTED, path).sendToTarget();
    }

    public void notifyRecordFinished(String path) {
        obtainMessage(MSG_FINISHED, path).sendToTarget();
    }

    public void notifyRecordIOException(IOException e) {
        obtainMessage(MSG_IO_EXCEPTION, e).sendToTarget();
    }

    @Override
    public void handleMessage(Message msg) {
        switch (msg.what) {
            case MSG_PAUSE: listener.onRecordPause(); break;
            case MSG_RESUME: listener.onRecordResume(); break;
            case MSG_STARTED: listener.onRecordStarted((String) msg.obj); break;
            case MSG_FINISHED: listener.onRecordFinished((String) msg.obj); break;
            case MSG_IO_EXCEPTION: listener.onRecordIOException((IOException) msg.obj); break;
        }
    }
}
