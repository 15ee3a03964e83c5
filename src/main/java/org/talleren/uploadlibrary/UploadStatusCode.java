/*
 * Integer codes for an upload's state, numbered in sequence from 0 (not uploaded) to 7 (canceled);
 * they are plain values, not combinable flags.
 */
package org.talleren.uploadlibrary;

public class UploadStatusCode {
    //Upload Status code
    public static final int STATUS_NOT_UPLOADED = 0b0000;
    public static final int STATUS_CONNECTING = 0b0001;
    public static final int STATUS_CONNECT_ERROR = 0b0010;
    public static final int STATUS_UPLOADING = 0b0011;
    public static final int STATUS_PAUSED = 0b0100;
    public static final int STATUS_UP_ERROR = 0b0101;
    public static final int STATUS_COMPLETE = 0b0110;
    public static final int STATUS_CANCELED = 0b0111;
}
