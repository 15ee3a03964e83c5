/*
 * Binds the seven view fields of the comment-list row holder to views found by id in a source
 * object, and clears them again. The holder's constructor reaches inject through
 * ButterKnife.inject. reset undoes that binding field by field.
 */
package com.selrato.corp.adapter;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.selrato.corp.capp.R;

import de.hdodenhof.circleimageview.CircleImageView;

import io.github.rockerhieu.emojicon.EmojiconTextView;

public class CommentListAdapter$ViewHolder$$ViewInjector {
    /**
     * Each id is looked up as required, so a missing view fails here with the quoted field name in
     * the message instead of leaving a null field. Each result is then cast to the field's
     * declared type, so a layout view of another type throws ClassCastException.
     */
    public static void inject(ButterKnife.Finder finder, final com.selrato.corp.adapter.CommentListAdapter.ViewHolder target, Object source) {
        View view;
        view = finder.findRequiredView(source, R.id.avatar, "field 'avatar'");
        target.avatar = (CircleImageView) view;
        view = finder.findRequiredView(source, R.id.nickname, "field 'nickname'");
        target.nickname = (EmojiconTextView) view;
        view = finder.findRequiredView(source, R.id.createAtTime, "field 'createAtTime'");
        target.createAtTime = (TextView) view;
        view = finder.findRequiredView(source, R.id.comment_text, "field 'commentText'");
        target.commentText = (TextView) view;
        view = finder.findRequiredView(source, R.id.likes_count, "field 'likesCount'");
        target.likesCount = (TextView) view;
        view = finder.findRequiredView(source, R.id.comment_count, "field 'commentCount'");
        target.commentCount = (TextView) view;
        view = finder.findRequiredView(source, R.id.comment_item, "field 'comment_item'");
        target.comment_item = (ViewGroup) view;
    }

    /**
     * Mirrors inject one field for one field, so a field added to the holder needs a matching line
     * in both methods.
     */
    public static void reset(com.selrato.corp.adapter.CommentListAdapter.ViewHolder target) {
        target.avatar = null;
        target.nickname = null;
        target.createAtTime = null;
        target.commentText = null;
        target.likesCount = null;
        target.commentCount = null;
        target.comment_item = null;
    }
}
