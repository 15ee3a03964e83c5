/*
 * A plain row holder persisted by the xUtils database layer. The @Id field id is the row key and
 * has no setter. The underscores in transfer_Status and progress_rate are part of the stored
 * column names, so renaming a field changes its column. Serializable with a fixed serialVersionUID
 * of 1.
 */
package com.galdarix.staff.client.entity;

import com.lidroid.xutils.db.annotation.Id;

import java.io.Serializable;

/**
 * One chat message row. The field names are the column names EntityDB queries (senderId,
 * receiverId, tag, date, id). transfer_Status: 0 sending, 1 done, -1 failed; progress_rate is the
 * upload percentage of an image.
 */
public class ChatMsgEntity implements Serializable {
    private static final long serialVersionUID = 1L;
    /**
     * xUtils uses this as the primary key; with no setter, only the database layer or reflection
     * gives it a value.
     */
    @Id
    private int id;
    private int senderId;
    private int receiverId;
    private String senderName;
    private String receiverName;
    private String message;
    private String messageType;
    /**
     * date is a long here, while RecentChatEntity keeps its date as a String.
     */
    private long date;
    private String avatar;
    private String tag;
    /**
     * Holds 0, 1 or -1 as listed above; the no-argument constructor leaves it at 0, the sending
     * value.
     */
    private int transfer_Status;
    /**
     * A percentage from 0 to 100; neither constructor sets it, so it starts at 0.
     */
    private int progress_rate;

    public ChatMsgEntity() {
    }

    /**
     * Sets every field but id and progress_rate, which stay 0.
     */
    public ChatMsgEntity(int senderId, int receiverId, String senderName, String receiverName, String message,
                         String messageType, long date, String avatar, String tag, int transfer_Status) {
        this.senderId = senderId;
        this.receiverId = receiverId;
        this.senderName = senderName;
        this.receiverName = receiverName;
        this.message = message;
        this.messageType = messageType;
        this.date = date;
        this.avatar = avatar;
        this.tag = tag;
        this.transfer_Status = transfer_Status;
    }

    public int getId() {
        return id;
    }

    public int getSenderId() {
        return senderId;
    }

    public void setSenderId(int senderId) {
        this.senderId = senderId;
    }

    public int getReceiverId() {
        return receiverId;
    }

    public void setReceiverId(int receiverId) {
        this.receiverId = receiverId;
    }

    public String getSenderName() {
        return senderName;
    }

    public void setSenderName(String senderName) {
        this.senderName = senderName;
    }

    public String getReceiverName() {
        return receiverName;
    }

    public void setReceiverName(String receiverName) {
        this.receiverName = receiverName;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public String getMessageType() {
        return messageType;
    }

    public void setMessageType(String messageType) {
        this.messageType = messageType;
    }

    public long getDate() {
        return date;
    }

    public void setDate(long date) {
        this.date = date;
    }

    public String getAvatar() {
        return avatar;
    }

    public void setAvatar(String avatar) {
        this.avatar = avatar;
    }

    public String getTag() {
        return tag;
    }

    public void setTag(String tag) {
        this.tag = tag;
    }

    public int getTransfer_Status() {
        return transfer_Status;
    }

    public void setTransfer_Status(int transfer_Status) {
        this.transfer_Status = transfer_Status;
    }

    public int getProgress_rate() {
        return progress_rate;
    }

    public void setProgress_rate(int progress_rate) {
        this.progress_rate = progress_rate;
    }

    @Override
    public String toString() {
        // receiverName and avatar are left out of the text.
        return "ChatMsgEntity{id=" + id + ", senderId=" + senderId + ", receiverId=" + receiverId
                + ", senderName='" + senderName + "', message='" + message + "', messageType='" + messageType
                + "', date=" + date + ", tag='" + tag + "', transfer_Status=" + transfer_Status
                + ", progress_rate=" + progress_rate + '}';
    }
}
