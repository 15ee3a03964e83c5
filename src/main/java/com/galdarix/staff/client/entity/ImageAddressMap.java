package com.galdarix.staff.client.entity;

import com.lidroid.xutils.db.annotation.Id;

/**
 * Links an image's remote address to its local copy.
 */
public class ImageAddressMap {
    /**
     * Only the database sets id. The two public fields are the column names.
     */
    @Id
    private int id;
    public String localAddress;
    public String remoteAddress;

    public ImageAddressMap() {
    }

    public ImageAddressMap(String localAddress, String remoteAddress) {
        this.localAddress = localAddress;
        this.remoteAddress = remoteAddress;
    }
}
