package com.galdarix.staff.client.entity;

import java.io.Serializable;
import java.util.Arrays;

/**
 * A group event pushed through the chat server: dataType 9001 member removed, 9002 member added,
 * 9003 member quit, 9004 group deleted, 9010 group renamed, 9011 avatar changed, 9014 circle post.
 * senderID is who caused it, receiverID the members it goes to, and data a JSON string
 * {gId, operateUserId, tip}.
 */
public class CustomGroupPushEntity implements Serializable {
    private static final long serialVersionUID = 1L;
    private int dataType;
    private int senderID;
    /**
     * The array is kept as passed, not copied.
     */
    private int[] receiverID;
    private String data;

    public CustomGroupPushEntity() {
    }

    public CustomGroupPushEntity(int dataType, int senderID, int[] receiverID, String data) {
        this.dataType = dataType;
        this.senderID = senderID;
        this.receiverID = receiverID;
        this.data = data;
    }

    public int getDataType() {
        return dataType;
    }

    public int getSenderId() {
        return senderID;
    }

    public String getData() {
        return data;
    }

    @Override
    public String toString() {
        // Arrays.toString lists the receiver uids rather than the array's identity.
        return "CustomGroupPushEntity{dataType=" + dataType + ", senderID=" + senderID + ", receiverID="
                + Arrays.toString(receiverID) + ", data='" + data + "'}";
    }
}
