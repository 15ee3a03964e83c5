/*
 * Plays a host's live stream and pages the room's comments under the player. onCreate points the
 * player at the app's RTMP prefix followed by the host's user id and starts it. It then makes a
 * RecyclerView the content and adds a comment box as the bottom view. Comments go through
 * WithCommentPresenter as type "live" with the host's id. The page field is the shared cursor:
 * refresh sets it to 1, scrolling to the bottom advances it, and an empty later page steps it
 * back. The static CommentListAdapter.showingCommentBox flag decides whether a submission is a
 * reply.
 */
package com.selrato.corp.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.widget.NestedScrollView;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.selrato.corp.QTVLiveApp;
import com.selrato.corp.adapter.CommentListAdapter;
import com.selrato.corp.capp.R;
import com.selrato.corp.entity.CommentResponse;
import com.selrato.corp.entity.ReplyResponse;
import com.selrato.corp.ui.presenter.WithCommentPresenter;
import com.selrato.corp.ui.views.CommentListScene;

import java.util.ArrayList;
import java.util.List;

import razerdp.github.com.baselibrary.utils.ui.UIHelper;

/**
 * Watches a host's room: plays the room's RTMP stream in VideoPlaybackActivity's player, with the
 * room's comments (type "live", id the host's user id) under it and the comment box at the bottom.
 */
public class PlayingLiveActivity extends VideoPlaybackActivity implements CommentListScene {
    /**
     * The host's user id from the "userId" extra (0 if missing); it names the room in the title,
     * ends the stream path and is the comments' target id.
     */
    int userId;
    /**
     * One-based comment page last requested.
     */
    int page = 1;
    /**
     * Collects the pages received so far; it is emptied only when page 1 arrives.
     */
    List<CommentResponse.CommentEntity> comments = new ArrayList<>();
    WithCommentPresenter presenter;
    CommentListAdapter adapter;
    EditText commentEdit;

    public static void start(Context context, int userId) {
        Intent starter = new Intent(context, PlayingLiveActivity.class);
        starter.putExtra("userId", userId);
        context.startActivity(starter);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        userId = getIntent().getIntExtra("userId", 0);
        setTitle(getString(net.ossrs.yasea.demo.R.string.live_room_title, userId));
        // The stream path is the prefix followed by the id, so host 42's stream path ends in "42".
        setPlayUri(QTVLiveApp.rtmpPrefix() + userId, false, null);
        mVideoView.start();
        playVideo();

        presenter = new WithCommentPresenter(this);
        adapter = new CommentListAdapter(this, presenter, this);
        // The flag is static and may still be true from an earlier screen; clearing it makes the
        // first submission a plain comment.
        CommentListAdapter.showingCommentBox = false;
        RecyclerView list = new RecyclerView(this);
        list.setLayoutManager(new LinearLayoutManager(this));
        // The list doesn't scroll on its own: the outer scroll view moves it, and the end-of-list
        // check below watches that view.
        list.setNestedScrollingEnabled(false);
        list.setAdapter(adapter);
        // The list fills the scroll area under the player; the next page loads at its end.
        setContentView(list);
        contentScrollField.setOnScrollChangeListener(new NestedScrollView.OnScrollChangeListener() {
            @Override
            public void onScrollChange(NestedScrollView v, int scrollX, int scrollY, int oldScrollX, int oldScrollY) {
                // Only a downward scroll that can go no further loads more; for example oldScrollY
                // 900 and scrollY 950 at the bottom asks for page 2 after page 1.
                if (scrollY > oldScrollY && !v.canScrollVertically(1)) {
                    pageIncrement();
                    presenter.requestCommentList(userId, "live", page);
                }
            }
        });
        // Inflated against bottom_view for its layout parameters but not attached; addBottomView
        // adds it.
        View box = LayoutInflater.from(this).inflate(R.layout.part_comment_box, bottom_view, false);
        addBottomView(box);
        commentEdit = (EditText) box.findViewById(R.id.comment_edit);
        box.findViewById(R.id.submit_comment).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String content = commentEdit.getText().toString().trim();
                if (!TextUtils.isEmpty(content)) {
                    // An open box (a comment's count tapped) replies to that comment.
                    presenter.addComment(content, "live", userId,
                            CommentListAdapter.showingCommentBox ? presenter.getToReplyComment() : null);
                }
            }
        });
        refresh();
    }

    /**
     * Back from a comment's replies: the counts may have changed.
     */
    @Override
    protected void onRestart() {
        super.onRestart();
        refresh();
    }

    @Override
    public void onReceivedCommentList(List<CommentResponse.CommentEntity> commentEntities) {
        // Page 1 replaces the list. An empty later page steps the cursor back, so the next scroll
        // asks for that page again: after an empty page 3, page returns to 2 and the next scroll
        // requests 3.
        if (page == 1) {
            comments.clear();
        } else if (commentEntities.isEmpty()) {
            pageDecrement();
        }
        comments.addAll(commentEntities);
        // The same list object is handed to the adapter each time.
        adapter.setCommentList(comments);
    }

    @Override
    public void onReceivedReplyList(ReplyResponse.CommentEntity commentEntitie) {
    }

    @Override
    public void toggleCommentBox(boolean show) {
        // The hint tells the user whether the next send is a reply or a plain comment.
        commentEdit.setHint(show ? R.string.comment_reply_hint : R.string.comment_hint);
        if (show) {
            UIHelper.showInputMethod(commentEdit, 200);
        } else {
            UIHelper.hideInputMethod(commentEdit, 200);
        }
    }

    @Override
    public void addCommentOnUi(String content, int commentId, String nickName, int userId, int countLike, int countReply) {
        commentEdit.setText("");
        // Clearing the flag makes the next send a plain comment again; the list then reloads from
        // page 1 to show the new comment.
        CommentListAdapter.showingCommentBox = false;
        toggleCommentBox(false);
        refresh();
    }

    @Override
    public void pageIncrement() {
        page++;
    }

    @Override
    public void pageDecrement() {
        page--;
    }

    @Override
    public void refresh() {
        page = 1;
        presenter.requestCommentList(userId, "live", page);
    }

    @Override
    public void delCommentOnUi(int commentId, int replyId, int uid) {
        // Only the adapter drops the comment by its id; the page cursor and the other loaded pages
        // stay.
        adapter.removeComment(commentId);
    }

    /**
     * A like or its withdrawal: the list is read again so each thumb shows the server's state.
     */
    @Override
    public void likeOkAtComment(int commentId) {
        refresh();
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
        // A null message shows as the text "null".
        Toast.makeText(this, String.valueOf(ex.getMessage()), Toast.LENGTH_SHORT).show();
    }
}
