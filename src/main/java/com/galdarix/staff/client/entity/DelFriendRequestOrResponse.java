/*
 * Serializable message with a dataType code, sender and target user ids, and a text payload. It is
 * filled either field by field through setters or all at once by the four-argument constructor.
 */
package com.galdarix.staff.client.entity;

import java.io.Serializable;

public class DelFriendRequestOrResponse implements Serializable {

    private static final long serialVersionUID = -6510707547575529869L;

    public DelFriendRequestOrResponse() {
    }

    /**
     * Parameters run dataType, sender, target, data, matching the field declaration order.
     */
    public DelFriendRequestOrResponse(int dataType, int senderID, int targetUserId, String data) {
        this.dataType = dataType;
        this.senderID = senderID;
        this.targetUserId = targetUserId;
        this.data = data;
    }

    private int dataType;
    private int senderID;
    private int targetUserId;
    private String data;

    public int getDataType() {
        return dataType;
    }

    public void setDataType(int dataType) {
        this.dataType = dataType;
    }

    public int getTargetUserId() {
        return targetUserId;
    }

    public void setTargetUserId(int targetUserId) {
        this.targetUserId = targetUserId;
    }

    public String getData() {
        return data;
    }

    public void setData(String data) {
        this.data = data;
    }

    /**
     * Prints the target before the sender, so log lines show the ids in the reverse of constructor
     * order.
     */
    @Override
    public String toString() {
        return "AddFriendRequestOrRespond{" +
                "dataType=" + dataType +
                ", targetUserId=" + targetUserId +
                ", senderID=" + senderID +
                ", data='" + data + '\'' +
                '}';
    }

    public int getSenderId() {
        return senderID;
    }

    public void setSenderId(int senderId) {
        this.senderID = senderId;
    }
}
