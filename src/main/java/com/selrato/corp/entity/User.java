/*
 * Read-only view of a user's id, nickname, avatar, mobile and real name.
 */
package com.selrato.corp.entity;

public interface User {

	CharSequence getNickname();

	int getUserId();

	String getAvatar();

	String getMobile();

	String getRealName();

}
