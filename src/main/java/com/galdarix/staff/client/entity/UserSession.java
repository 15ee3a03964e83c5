/*
 * Serializable one-to-one message holding sender and receiver ids, a version, a dataType, a
 * timestamp and a messageData string. The set...MsgEntity methods write messageData as a
 * Gson-encoded MessageData tagged text, image or voice. getContent and getMsgType decode it with a
 * fresh Gson on each call. getNotificationTitle instead reads the same string as a JSON object
 * with a title key. Each reader prints the trace and returns an empty string on failure.
 */
package com.galdarix.staff.client.entity;

import com.google.gson.Gson;

import java.io.Serializable;

import org.json.JSONObject;

public class UserSession implements Serializable {
	private static final long serialVersionUID = -4942290108475581582L;
	private int senderID;
	private int receiverID;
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

	public int getReceiverID() {
		return receiverID;
	}

	public void setReceiverID(int receiverID) {
		this.receiverID = receiverID;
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
		return "UserSession{" +
				"senderID=" + senderID +
				", receiverID=" + receiverID +
				", version=" + version +
				", messageData='" + messageData + '\'' +
				", dataType=" + dataType +
				", timestamp=" + timestamp +
				'}';
	}

	/**
	 * Reads a title key, which the MessageData JSON written by this class's setters does not
	 * contain, so for that output it returns "".
	 */
	public String getNotificationTitle(){
		try {
			JSONObject jsonObject = new JSONObject(this.messageData);
			return jsonObject.getString("title");
		} catch (Exception e) {
			e.printStackTrace();
		}
		return "";
	}

	/**
	 * Builds a new Gson on each call, whereas the group message class takes one from the caller.
	 */
	public String getContent(){

		try {

			Gson gson = new Gson();
			MessageData msgData = gson.fromJson(messageData, MessageData.class);
			return msgData.getContent();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return "";
	}
	
	public void setTextMsgEntity(String textMsg){

		Gson gson = new Gson();
		
		MessageData msgData = new MessageData();
		msgData.setContent(textMsg);
		msgData.setMessageType("text");

		this.messageData = gson.toJson(msgData);
	}
	public void setImageMsgEntity(String textMsg){

		Gson gson = new Gson();

		MessageData msgData = new MessageData();
		msgData.setContent(textMsg);
		msgData.setMessageType("image");

		this.messageData = gson.toJson(msgData);
	}
	/**
	 * Stores the content unchanged with the tag "voice"; the caller decides what the string holds.
	 */
	public void setVoiceMsgEntity(String textMsg){

		Gson gson = new Gson();

		MessageData msgData = new MessageData();
		msgData.setContent(textMsg);
		msgData.setMessageType("voice");

		this.messageData = gson.toJson(msgData);
	}
	public  String getMsgType(){

		try {

			Gson gson = new Gson();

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
