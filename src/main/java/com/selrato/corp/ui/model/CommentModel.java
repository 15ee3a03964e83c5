/*
 * Declares the comment operations: listing comments, listing the replies to one comment, adding,
 * deleting and liking, each answered asynchronously through a listener. Every listener extends
 * OnCommentResponseBaseListener, so messages, not-found, server errors and failures share one
 * shape. The two list listeners add a method that delivers parsed data.
 */
package com.selrato.corp.ui.model;

import com.selrato.corp.entity.CommentResponse;
import com.selrato.corp.entity.ReplyResponse;

import java.util.List;

public interface CommentModel {
    void requestCommentList(String urlQueryPath, int id, String type, int uid, int page, OnCommentResponseListener onCommentResponseListener);

    void requestReplyForCommentList(int id, OnReplyForCommentResponseListener onCommentResponseListener);

    void addComment(String content, int uid, String type, int id, int buid, int commentid, OnCommentResponseBaseListener responseBaseListener);

    void delComment(int id, int uid, int remarksid, OnCommentResponseBaseListener responseBaseListener);

    void likeIt(int uid, int commentId, OnCommentResponseBaseListener responseBaseListener);

    interface OnCommentResponseListener extends OnCommentResponseBaseListener {
        void onReceivedCommentList(List<CommentResponse.CommentEntity> commentEntities);
    }

    interface OnReplyForCommentResponseListener extends OnCommentResponseBaseListener {
        void onReceivedReplyList(ReplyResponse.CommentEntity commentEntitie);
    }

    interface OnCommentResponseBaseListener {
        void onSuccess(String msg);

        void onNotFound(String errMsg);

        void onServerError(String errMsg);

        void failed(Throwable ex);
    }
}
