package com.galdarix.staff.client.entity;

/**
 * A voice message's content, kept as JSON in the message text: its length in seconds and the
 * file path (local while sending, remote once uploaded).
 */
public class Recorder {
    public float time;
    public String filePathString;

    public Recorder(float time, String filePathString) {
        this.time = time;
        this.filePathString = filePathString;
    }

    public void setFilePathString(String filePathString) {
        this.filePathString = filePathString;
    }
}
