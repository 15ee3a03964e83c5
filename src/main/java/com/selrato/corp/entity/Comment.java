/*
 * Read-only view of a comment: its ids, text, time, liking users, replies and author, plus a check
 * of whether a given user liked it.
 */
package com.selrato.corp.entity;

import java.util.List;

public interface Comment {
    int getCommentId();

    int getCommentAuthorId();

    String getCommentContent();

    String getCreateTime();

    List<Integer> getLikesUsers();

    boolean didILikeIt(int myUid);

    List<? extends Reply> getReplyList();

    User getUser();
}
