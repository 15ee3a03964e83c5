package com.selrato.corp.ui.presenter;

import com.selrato.corp.app.Qtv4App;
import com.selrato.corp.entity.Comment;
import com.selrato.corp.ui.model.CommentModel;
import com.selrato.corp.ui.model.DefaultCommentApiModel;
import com.selrato.corp.ui.views.CommentListScene;

/**
 * Runs the comment requests of a scene (a target's comments, or one comment and its replies) and
 * hands each answer to it. The comment to reply to is held here between the tap and the sending.
 */
public class WithCommentPresenter {
    private CommentListScene scene;
    private CommentModel model = new DefaultCommentApiModel();
    /**
     * Only putTemporaryComment changes it; a send after that still replies to the stored comment.
     */
    private Comment toReplyComment;

    public WithCommentPresenter(CommentListScene scene) {
        this.scene = scene;
    }

    public void requestCommentList(int id, String type, int page) {
        // The scene itself listens for the answer; the uid is the signed-in user's.
        model.requestCommentList(null, id, type, Qtv4App.getUidAsInt(), page, scene);
    }

    public void requestReplies(int commentId) {
        model.requestReplyForCommentList(commentId, scene);
    }

    /**
     * A comment on the target (type, id), or with replyTo a reply to that comment and its author.
     */
    public void addComment(final String content, String type, int id, final Comment replyTo) {
        final int uid = Qtv4App.getUidAsInt();
        // Without replyTo, commentId and buid are both 0.
        final int commentId = replyTo == null ? 0 : replyTo.getCommentId();
        int buid = replyTo == null ? 0 : replyTo.getCommentAuthorId();
        model.addComment(content, uid, type, id, buid, commentId, new SceneResult() {
            @Override
            public void onSuccess(String msg) {
                // The answer carries no new comment: the scene reloads to show it.
                scene.addCommentOnUi(content, commentId, null, uid, 0, 0);
            }
        });
    }

    public void delComment(final int commentId, final int uid, final int replyId) {
        model.delComment(commentId, uid, replyId, new SceneResult() {
            @Override
            public void onSuccess(String msg) {
                // The ids go back so the scene can drop the comment without a reload.
                scene.delCommentOnUi(commentId, replyId, uid);
            }
        });
    }

    public void likeIt(int uid, final int commentId) {
        model.likeIt(uid, commentId, new SceneResult() {
            @Override
            public void onSuccess(String msg) {
                // Only the id is passed on; whether it was a like or its withdrawal is left to the
                // scene's reload.
                scene.likeOkAtComment(commentId);
            }
        });
    }

    public void putTemporaryComment(Comment comment) {
        toReplyComment = comment;
    }

    public Comment getToReplyComment() {
        return toReplyComment;
    }

    /**
     * Hands every answer but success to the scene.
     */
    private abstract class SceneResult implements CommentModel.OnCommentResponseBaseListener {
        @Override
        public void onNotFound(String errMsg) {
            scene.onNotFound(errMsg);
        }

        @Override
        public void onServerError(String errMsg) {
            scene.onServerError(errMsg);
        }

        @Override
        public void failed(Throwable ex) {
            scene.failed(ex);
        }
    }
}
