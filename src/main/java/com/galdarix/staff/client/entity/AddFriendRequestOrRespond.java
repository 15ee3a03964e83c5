/*
 * Serializable carrier for a friend-add message: a numeric dataType, sender and target user ids,
 * and a free-text data payload. Instances are either built empty and filled through setters, or
 * built in one step by the four-argument constructor.
 */
package com.galdarix.staff.client.entity;

import java.io.Serializable;

public class AddFriendRequestOrRespond implements Serializable{
	
	private static final long serialVersionUID = -6510707547575529869L;

	public AddFriendRequestOrRespond() {
	}
	/**
	 * Arguments run dataType, sender, target, data, so swapping the two int ids still compiles.
	 */
	public AddFriendRequestOrRespond(int dataType,int senderID, int targetUserId, String data) {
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
	 * Lists targetUserId before senderID, the reverse of constructor order.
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
