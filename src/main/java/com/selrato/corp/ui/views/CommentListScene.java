/*
 * Defines the callbacks a comment list screen exposes: showing or hiding the comment box, adding
 * and deleting comments, marking a like, paging and refreshing, plus the comment and reply
 * listeners inherited from CommentModel.
 */
package com.selrato.corp.ui.views;

import com.selrato.corp.ui.model.CommentModel;

public interface CommentListScene extends CommentModel.OnCommentResponseListener,CommentModel.OnReplyForCommentResponseListener {

    public void toggleCommentBox(boolean show);

    public void addCommentOnUi(String content,int commentId, String nickName,int userId,int countLike,int countReply);

    public void pageIncrement();
    public void pageDecrement();
    public void refresh();
    public void delCommentOnUi(int commentId,int replyId,int uid);
    public void likeOkAtComment(int commentId);
}
