package com.selrato.corp;

/**
 * Addresses of the live service: every room is published and played under the RTMP prefix plus the
 * host's user id.
 */
public class QTVLiveApp {

    public static String rtmpPrefix() {
        // Ends with "/", so the host's user id is appended directly.
        return "rtmp://live.tvstation.example/live/";
    }
}
