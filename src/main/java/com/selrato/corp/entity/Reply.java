/*
 * Read-only view of a reply: its id, text, two user ids, time and author.
 */
package com.selrato.corp.entity;

public interface Reply {
    int getReplyId();

    String getReplyContent();

    int getUid();

    int getReplyUid();

    String getCreateTime();

    User getUser();
}
