package com.galdarix.staff.client.entity;

import com.lidroid.xutils.db.annotation.Id;

import java.io.Serializable;

/**
 * Links a voice file's remote address to its local copy; while downloading it also carries the
 * download's tag, state flag and progress in the DownloadService broadcast.
 */
public class VoiceAddressMap implements Serializable {
    private static final long serialVersionUID = 1L;
    @Id
    private int id;
    public String localAddress;
    public String remoteAddress;
    public String tag;
    public String downloadFlag;
    public long totalFileLength;
    public int currentProgress;

    public VoiceAddressMap() {
    }

    public VoiceAddressMap(String localAddress, String remoteAddress) {
        this.localAddress = localAddress;
        this.remoteAddress = remoteAddress;
    }

    public String getLocalAddress() {
        return localAddress;
    }

    public void setLocalAddress(String localAddress) {
        this.localAddress = localAddress;
    }

    @Override
    public String toString() {
        return "VoiceAddressMap{localAddress='" + localAddress + "', remoteAddress='" + remoteAddress + "', tag='"
                + tag + "', downloadFlag='" + downloadFlag + "', totalFileLength=" + totalFileLength
                + ", currentProgress=" + currentProgress + '}';
    }
}
