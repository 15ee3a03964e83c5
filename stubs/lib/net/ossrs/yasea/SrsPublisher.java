/* Stand-in for yasea (net.ossrs.yasea), which no registry serves: camera capture, encoding and RTMP are
 * not rebuilt. The publisher keeps its settings and reports through the handlers what a session would:
 * publishing connects and streams, recording creates the named (empty) file. */
package net.ossrs.yasea;

import android.hardware.Camera;

import com.github.faucamp.simplertmp.RtmpHandler;

import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Unlike yasea, no camera opens and nothing is encoded or sent, so the resolution, bitrate,
 * orientation, camera face and encoder choices are only stored in fields and never applied.
 */
public class SrsPublisher {
    private final SrsCameraView cameraView;
    private SrsEncodeHandler encodeHandler;
    private RtmpHandler rtmpHandler;
    private SrsRecordHandler recordHandler;
    private int previewWidth, previewHeight, outputWidth, outputHeight, videoBitrate, screenOrientation;
    private int cameraFace = Camera.CameraInfo.CAMERA_FACING_BACK;
    private boolean hardEncoder = true, sendVideoOnly, cameraOn, encoding, publishing, recordPaused;
    private String recordPath;

    public SrsPublisher(SrsCameraView view) {
        cameraView = view;
    }

    public void setEncodeHandler(SrsEncodeHandler handler) {
        encodeHandler = handler;
    }

    public void setRtmpHandler(RtmpHandler handler) {
        rtmpHandler = handler;
    }

    public void setRecordHandler(SrsRecordHandler handler) {
        recordHandler = handler;
    }

    public void setPreviewResolution(int width, int height) {
        previewWidth = width;
        previewHeight = height;
    }

    public void setOutputResolution(int width, int height) {
        outputWidth = width;
        outputHeight = height;
    }

    public void setVideoBitrate(int bitrate) {
        videoBitrate = bitrate;
    }

    public void setScreenOrientation(int orientation) {
        screenOrientation = orientation;
    }

    public void switchToHardEncoder() {
        hardEncoder = true;
    }

    public void switchToSoftEncoder() {
        hardEncoder = false;
    }

    public void switchCameraFace(int face) {
        cameraFace = face;
    }

    public void setSendVideoOnly(boolean videoOnly) {
        sendVideoOnly = videoOnly;
    }

    public void startCamera() {
        cameraOn = true;
    }

    public void stopCamera() {
        cameraOn = false;
    }

    public void startEncode() {
        encoding = true;
    }

    public void stopEncode() {
        encoding = false;
    }

    public void startPublish(String rtmpUrl) {
        publishing = true;
        encoding = true;
        // All three events go out at once, before any network step and whatever the URL.
        rtmpHandler.notifyRtmpConnecting(rtmpUrl);
        rtmpHandler.notifyRtmpConnected(rtmpUrl);
        rtmpHandler.notifyRtmpVideoStreaming();
    }

    public void stopPublish() {
        if (!publishing) return;
        publishing = false;
        encoding = false;
        rtmpHandler.notifyRtmpStopped();
    }

    public boolean startRecord(String recPath) {
        if (recordPath != null) return false;
        try {
            new FileOutputStream(recPath).close();
        } catch (IOException e) {
            recordHandler.notifyRecordIOException(e);
            return false;
        }
        recordPath = recPath;
        recordPaused = false;
        recordHandler.notifyRecordStarted(recPath);
        return true;
    }

    public void pauseRecord() {
        if (recordPath == null || recordPaused) return;
        recordPaused = true;
        recordHandler.notifyRecordPause();
    }

    public void resumeRecord() {
        if (recordPath == null || !recordPaused) return;
        recordPaused = false;
        recordHandler.notifyRecordResume();
    }

    public void stopRecord() {
        if (recordPath == null) return;
        recordHandler.notifyRecordFinished(recordPath);
        recordPath = null;
    }
}
