/*
 * Serializable pair of content text and a message-type tag. The session classes encode it with
 * Gson into their messageData string and decode it back.
 */
package com.galdarix.staff.client.entity;

import java.io.Serializable;

public class MessageData implements Serializable {

	private static final long serialVersionUID = 9054901805887410497L;
	private String content;
	private String messageType;
	
	public String getContent() {
		return content;
	}
	
	public void setContent(String data) {
		this.content = data;
	}
	public String getMessageType() {
		return messageType;
	}
	public void setMessageType(String messageType) {
		this.messageType = messageType;
	}
	
}
