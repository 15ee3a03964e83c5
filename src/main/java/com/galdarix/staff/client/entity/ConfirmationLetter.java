/*
 * Plain holder for a confirmation message: a dataType code, a user id, a bookmark string and a
 * timestamp. The constructor sets only the first three.
 */
package com.galdarix.staff.client.entity;

public class ConfirmationLetter {

	private int dataType;
	private int userId;
	private String bookmark;
	private long timestamp;
	
	/**
	 * timestamp stays 0 until setTimestamp is called, and the class has no no-argument
	 * constructor.
	 */
	public ConfirmationLetter(int dataType, int userId, String bookmark) {
		this.dataType = dataType;
		this.userId = userId;
		this.bookmark = bookmark;
	}
	
	public void setDataType(int dataType) {
		this.dataType = dataType;
	}
	public void setUserId(int userId) {
		this.userId = userId;
	}
	public void setBookmark(String bookmark) {
		this.bookmark = bookmark;
	}
	
	
	public void setTimestamp(long timestamp) {
		this.timestamp = timestamp;
	}

	public int getDataType() {
		return dataType;
	}
	public int getUserId() {
		return userId;
	}
	public String getBookmark() {
		return bookmark;
	}
	
	public long getTimestamp() {
		return timestamp;
	}

	@Override
	public String toString() {
		return "ConfirmationLetter{" +
				"dataType=" + dataType +
				", userId=" + userId +
				", bookmark='" + bookmark + '\'' +
				", timestamp=" + timestamp +
				'}';
	}
}
