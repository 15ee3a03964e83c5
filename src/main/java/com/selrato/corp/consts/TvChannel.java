/*
 * Holds the fixed HLS playlist address of the channel's real-time stream.
 */
package com.selrato.corp.consts;

public class TvChannel {
    public static final String QTV4_REALTIME_STREAM = "http://video.broadcast.example/channel-sd/manifest.m3u8";

}
