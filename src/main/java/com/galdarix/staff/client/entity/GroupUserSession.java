/*
 * Serializable group chat message holding a sender, a group id, an array of receiver ids, a
 * version, a dataType, a timestamp, and a messageData string with a JSON-encoded MessageData. In
 * this class only the set...MsgEntity methods write messageData; each wraps the content with a
 * type tag and serializes it with a new Gson. getContent and getMsgType decode that string with a
 * caller-supplied Gson and return an empty string on any failure.
 */
package com.galdarix.staff.client.entity;

import com.google.gson.Gson;

import java.io.Serializable;
import java.util.Arrays;

public class GroupUserSession implements Serializable {
	private static final long serialVersionUID = -4942290108475581582L;
	private int senderID;
	private int groupId;
	/**
	 * The getter and setter pass this array reference through, so later changes to the array show
	 * up in this object.
	 */
	private int[] receiverID;
	private int version;
	private String messageData;
	private int dataType;
	private long timestamp;
	

	public int getDataType() {
		return dataType;
	}
	public void setDataType(int dataType) {
		this.dataType = dataType;
	}

	
	public int getVersion() {
		return version;
	}

	public int getSenderID() {
		return senderID;
	}

	public void setSenderID(int senderID) {
		this.senderID = senderID;
	}

	public int[] getReceiverID() {
		return receiverID;
	}

	public void setReceiverID(int[] receiverID) {
		this.receiverID = receiverID;
	}

	public void setGroupId(int groupId) {
		this.groupId = groupId;
	}
	
	public int getGroupId() {
		return groupId;
	}
	public void setVersion(int version) {
		this.version = version;
	}
	public long getTimestamp() {
		return timestamp;
	}
	public void setTimestamp(long timestamp) {
		this.timestamp = timestamp;
	}
	
	@Override
	public String toString() {
		return "GroupUserSession{" +
				"senderID=" + senderID +
				", groupId=" + groupId +
				", receiverID=" + Arrays.toString(receiverID) +
				", version=" + version +
				", messageData='" + messageData + '\'' +
				", dataType=" + dataType +
				", timestamp=" + timestamp +
				'}';
	}
	
	/**
	 * Decodes messageData on each call. If it is null or not valid JSON, the exception is caught,
	 * its trace printed and "" returned.
	 */
	public String getContent(Gson gson){

		try {

			MessageData msgData = gson.fromJson(messageData, MessageData.class);
			return msgData.getContent();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return "";
	}
	
	/**
	 * For "hi", messageData becomes a JSON object with content "hi" and messageType "text",
	 * replacing any earlier message.
	 */
	public void setTextMsgEntity(String textMsg){

		Gson gson = new Gson();
		
		MessageData msgData = new MessageData();
		msgData.setContent(textMsg);
		msgData.setMessageType("text");

		messageData = gson.toJson(msgData);
	}
	public void setImageMsgEntity(String textMsg){

		Gson gson = new Gson();

		MessageData msgData = new MessageData();
		msgData.setContent(textMsg);
		msgData.setMessageType("image");

		messageData = gson.toJson(msgData);
	}
	public void setVoiceMsgEntity(String textMsg){

		Gson gson = new Gson();

		MessageData msgData = new MessageData();
		msgData.setContent(textMsg);
		msgData.setMessageType("voice");

		messageData = gson.toJson(msgData);
	}
	/**
	 * Returns the tag trimmed, for example "text". A missing messageType throws inside the try and
	 * yields "".
	 */
	public  String getMsgType(Gson gson){

		try {

			MessageData msgData = gson.fromJson(messageData, MessageData.class);
			return msgData.getMessageType().trim();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return "";
	}
	
	public String getMessageData() {
		return messageData;
	}
}
