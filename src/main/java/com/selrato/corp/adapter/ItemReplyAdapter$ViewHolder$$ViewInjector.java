package com.selrato.corp.adapter;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.selrato.corp.capp.R;

import de.hdodenhof.circleimageview.CircleImageView;

import io.github.rockerhieu.emojicon.EmojiconTextView;

/**
 * findRequiredView fails when item_reply lacks any of these ids, and each cast requires the view
 * in the layout to be of that type, for example a FrameLayout for comment_item.
 */
public class ItemReplyAdapter$ViewHolder$$ViewInjector {
    public static void inject(ButterKnife.Finder finder, final com.selrato.corp.adapter.ItemReplyAdapter.ViewHolder target, Object source) {
        View view;
        view = finder.findRequiredView(source, R.id.comment_item, "field 'commentItem'");
        target.commentItem = (FrameLayout) view;
        view = finder.findRequiredView(source, R.id.avatar, "field 'avatar'");
        target.avatar = (CircleImageView) view;
        view = finder.findRequiredView(source, R.id.nickname, "field 'nickname'");
        target.nickname = (EmojiconTextView) view;
        view = finder.findRequiredView(source, R.id.createAtTime, "field 'createAtTime'");
        target.createAtTime = (TextView) view;
        view = finder.findRequiredView(source, R.id.comment_text, "field 'commentText'");
        target.commentText = (TextView) view;
    }

    /**
     * Clears all five bound view references on the holder.
     */
    public static void reset(com.selrato.corp.adapter.ItemReplyAdapter.ViewHolder target) {
        target.commentItem = null;
        target.avatar = null;
        target.nickname = null;
        target.createAtTime = null;
        target.commentText = null;
    }
}
