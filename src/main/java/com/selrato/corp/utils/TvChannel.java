package com.selrato.corp.utils;

/**
 * 记住所有电视频道列表
 */
public class TvChannel {

    /**
     * 获取qtv4实时流的源链接
     */
    public static final String QTV4_REALTIME_STREAM="http://video11.media.example/live-sd/manifest.m3u8";
}
