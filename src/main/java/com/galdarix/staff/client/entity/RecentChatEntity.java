/*
 * A row holder saved by xUtils for one entry of the recent-chat list, keyed by the database's id.
 * senderId alone need not find an entry, since a peer's uid and a group's id are both plain ints
 * and may be the same number. Matching on dataType together with senderId tells them apart.
 * Serializable with a fixed serialVersionUID of 1.
 */
package com.galdarix.staff.client.entity;

import com.lidroid.xutils.db.annotation.Id;

import java.io.Serializable;

/**
 * One row of the recent-chat list; senderId is the peer's uid or the group id, dataType 2 marks a
 * one-to-one chat, 3 a group and 50 a system entry. The field names are EntityDB's column names.
 */
public class RecentChatEntity implements Serializable {
    private static final long serialVersionUID = 1L;
    /**
     * No setter exists, so only the database layer or reflection gives it a value.
     */
    @Id
    private int id;
    private int dataType;
    private int senderId;
    private String senderName;
    private String avatar;
    private String message;
    /**
     * date is text here, unlike ChatMsgEntity's long, so it compares as a string unless converted.
     */
    private String date;
    private String messageType;
    /**
     * The no-argument constructor leaves this count at 0; the full constructor takes it as given.
     */
    private int newsCount;

    public RecentChatEntity() {
    }

    /**
     * Sets every field but id.
     */
    public RecentChatEntity(int dataType, int senderId, String senderName, String avatar, String message,
                            String date, String messageType, int newsCount) {
        this.dataType = dataType;
        this.senderId = senderId;
        this.senderName = senderName;
        this.avatar = avatar;
        this.message = message;
        this.date = date;
        this.messageType = messageType;
        this.newsCount = newsCount;
    }

    public int getId() {
        return id;
    }

    public int getDataType() {
        return dataType;
    }

    public void setDataType(int dataType) {
        this.dataType = dataType;
    }

    public int getSenderId() {
        return senderId;
    }

    public void setSenderId(int senderId) {
        this.senderId = senderId;
    }

    public String getSenderName() {
        return senderName;
    }

    public void setSenderName(String senderName) {
        this.senderName = senderName;
    }

    public String getAvatar() {
        return avatar;
    }

    public void setAvatar(String avatar) {
        this.avatar = avatar;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public String getDate() {
        return date;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public String getMessageType() {
        return messageType;
    }

    public void setMessageType(String messageType) {
        this.messageType = messageType;
    }

    public int getNewsCount() {
        return newsCount;
    }

    public void setNewsCount(int newsCount) {
        this.newsCount = newsCount;
    }

    @Override
    public String toString() {
        // avatar is left out of the text.
        return "RecentChatEntity{id=" + id + ", dataType=" + dataType + ", senderId=" + senderId + ", senderName='"
                + senderName + "', message='" + message + "', date='" + date + "', messageType='" + messageType
                + "', newsCount=" + newsCount + '}';
    }
}
