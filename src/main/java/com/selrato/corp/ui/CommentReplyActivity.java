/*
 * Shows one comment and its replies, with a box for replying to it. onCreate reads the comment id
 * from the intent and puts a comment-row header above the reply list. It then calls refresh, which
 * asks WithCommentPresenter for the replies; the model answers this scene directly.
 * onReceivedReplyList fills the header, stores the comment in the presenter as the reply target,
 * and hands the replies to the adapter. A sent reply or a deletion reloads the thread through
 * refresh, and errors show as toasts; the paging and comment-box callbacks of the scene interface
 * do nothing here.
 */
package com.selrato.corp.ui;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.bumptech.glide.Glide;
import com.selrato.corp.adapter.ItemReplyAdapter;
import com.selrato.corp.capp.R;
import com.selrato.corp.entity.CommentResponse;
import com.selrato.corp.entity.ReplyResponse;
import com.selrato.corp.ui.presenter.WithCommentPresenter;
import com.selrato.corp.ui.views.CommentListScene;

import java.util.List;

import razerdp.github.com.baselibrary.utils.TimeUtil;

/**
 * One comment (extra commentId) with its replies, a reply box, and a long press to delete one's
 * own reply.
 */
@Route(path = "/comment/reply")
public class CommentReplyActivity extends BaseActivity implements CommentListScene {
    /**
     * Taken from the "commentId" extra; it is 0 when the extra is absent, and that 0 is still
     * requested.
     */
    int commentId;
    WithCommentPresenter presenter;
    /**
     * Built with the presenter and this scene, so its rows can reach both.
     */
    ItemReplyAdapter<ReplyResponse.CommentEntity.ReplylistEntity> adapter;
    /**
     * Its child views are looked up again each time a reply list arrives.
     */
    View header;
    EditText replyEdit;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_comment_reply);
        commentId = getIntent().getIntExtra("commentId", 0);
        presenter = new WithCommentPresenter(this);
        adapter = new ItemReplyAdapter<>(this, presenter, this);
        ListView replyList = (ListView) findViewById(R.id.reply_list);
        // The comment itself heads the list, in a comment row's layout.
        header = getLayoutInflater().inflate(R.layout.item_video_comment, replyList, false);
        // Passing false keeps the header from being selectable as a list item; it is added before
        // setAdapter, which older platform versions require.
        replyList.addHeaderView(header, null, false);
        replyList.setAdapter(adapter);
        replyEdit = (EditText) findViewById(R.id.comment_edit);
        replyEdit.setHint(R.string.comment_reply_hint);
        findViewById(R.id.submit_comment).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String content = replyEdit.getText().toString().trim();
                // The reply target is set only in onReceivedReplyList, so taps before the first
                // answer, or with blank text, do nothing.
                if (!TextUtils.isEmpty(content) && presenter.getToReplyComment() != null) {
                    // Type "" and id 0 go with a reply: the presenter takes the comment id and the
                    // author's id from the target comment.
                    presenter.addComment(content, "", 0, presenter.getToReplyComment());
                }
            }
        });
        refresh();
    }

    @Override
    public void onReceivedReplyList(ReplyResponse.CommentEntity comment) {
        // The replies' delete reads the comment's id from the presenter.
        presenter.putTemporaryComment(comment);
        ((TextView) header.findViewById(R.id.nickname)).setText(comment.getUser().getNickname());
        ((TextView) header.findViewById(R.id.createAtTime)).setText(TimeUtil.getTimeStringFromBmob(comment.getCreateTime()));
        ((TextView) header.findViewById(R.id.comment_text)).setText(comment.getCommentContent());
        ((TextView) header.findViewById(R.id.likes_count)).setText(String.valueOf(comment.likes == null ? 0 : comment.likes.size()));
        ((TextView) header.findViewById(R.id.comment_count)).setText(String.valueOf(comment.replylist.size()));
        // When the avatar fails to load, the default placeholder is shown.
        Glide.with(this).load(comment.getUser().getAvatar()).error(R.drawable.default_user_placeholder)
                .into((ImageView) header.findViewById(R.id.avatar));
        adapter.setData(comment.replylist);
    }

    @Override
    public void addCommentOnUi(String content, int commentId, String nickName, int userId, int countLike, int countReply) {
        // The presenter's answer carries no new reply, so the box is cleared and the thread is
        // read again to show it.
        replyEdit.setText("");
        refresh();
    }

    @Override
    public void delCommentOnUi(int commentId, int replyId, int uid) {
        // The thread is reloaded rather than one row removed, so the header's reply count follows
        // too.
        refresh();
    }

    @Override
    public void refresh() {
        presenter.requestReplies(commentId);
    }

    @Override
    public void onReceivedCommentList(List<CommentResponse.CommentEntity> commentEntities) {
    }

    @Override
    public void toggleCommentBox(boolean show) {
    }

    @Override
    public void pageIncrement() {
    }

    @Override
    public void pageDecrement() {
    }

    @Override
    public void likeOkAtComment(int commentId) {
    }

    @Override
    public void onSuccess(String msg) {
    }

    @Override
    public void onNotFound(String errMsg) {
        Toast.makeText(this, errMsg, Toast.LENGTH_SHORT).show();
    }

    @Override
    public void onServerError(String errMsg) {
        Toast.makeText(this, errMsg, Toast.LENGTH_SHORT).show();
    }

    @Override
    public void failed(Throwable ex) {
        // String.valueOf turns a null message into the text "null".
        Toast.makeText(this, String.valueOf(ex.getMessage()), Toast.LENGTH_SHORT).show();
    }
}
