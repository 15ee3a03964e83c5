/*
 * Supplies reply rows to an AdapterView from a list of reply entries, reusing each row view
 * through a ViewHolder kept in the view's tag. Each row shows the reply text, time, nickname and
 * avatar. A long-press on the current user's own reply offers delete, passing the presenter's
 * current target comment id together with the reply id. setData swaps the list and removeReply
 * drops one entry, and both refresh the view.
 */
package com.selrato.corp.adapter;

import android.content.Context;
import android.content.DialogInterface;
import android.support.v7.app.AlertDialog;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.InjectView;

import com.bumptech.glide.Glide;
import com.selrato.corp.app.Qtv4App;
import com.selrato.corp.capp.R;
import com.selrato.corp.entity.ReplyResponse;
import com.selrato.corp.ui.presenter.WithCommentPresenter;
import com.selrato.corp.ui.views.CommentListScene;

import de.hdodenhof.circleimageview.CircleImageView;

import io.github.rockerhieu.emojicon.EmojiconTextView;

import java.util.ArrayList;
import java.util.List;

import razerdp.github.com.baselibrary.utils.TimeUtil;

/**
 * The bound on T supplies getReplyContent, getUid, getReplyId and getUser to the binding code.
 */
public class ItemReplyAdapter<T extends ReplyResponse.CommentEntity.ReplylistEntity> extends BaseAdapter {

    private Context context;
    private LayoutInflater layoutInflater;
    /**
     * Empty until setData is called, so getCount returns 0 before then.
     */
    private List<T> objects = new ArrayList<>();
    private final WithCommentPresenter presenter;
    private final CommentListScene scene;


    public ItemReplyAdapter(Context context, WithCommentPresenter presenter, CommentListScene scene) {
        this.context = context;
        layoutInflater = LayoutInflater.from(context);
        this.presenter = presenter;
        this.scene = scene;
    }

    @Override
    public int getCount() {
        return objects.size();
    }

    @Override
    public T getItem(int position) {
        return objects.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The id is the row position, not the reply id, so ids shift once a reply is removed.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Inflates only when no recycled view is offered. The holder lives in the tag, so any
        // convertView passed back must come from this adapter.
        if (convertView == null) {
            convertView = layoutInflater.inflate(R.layout.item_reply, parent, false);
            convertView.setTag(new ViewHolder(convertView));
        }
        initializeViews(getItem(position), (ViewHolder) convertView.getTag());
        return convertView;
    }


    /**
     * Rewrites every field on each call, so a recycled row shows nothing left over from its
     * earlier reply.
     */
    private void initializeViews(final T reply, ViewHolder holder) {
        holder.commentText.setText(reply.getReplyContent());
        holder.createAtTime.setText(TimeUtil.getTimeStringFromBmob(reply.getCreateTime()));
        holder.nickname.setText(reply.getUser().getNickname());
        Glide.with(context).load(reply.getUser().getAvatar()).error(R.drawable.default_user_placeholder)
                .into(holder.avatar);

        // Delete is offered only on replies by the current user; the listener is removed
        // otherwise, so a recycled row keeps none set for an earlier reply.
        if (Qtv4App.getUidAsInt() == reply.getUid())
            holder.commentItem.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    AlertDialog.Builder builder = new AlertDialog.Builder(context);
                    builder
                            .setItems(new String[]{"删除"}, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    switch (which) {
                                        case 0:
                                            // The comment id is read from the presenter when the
                                            // delete is chosen, not from the reply. It is
                                            // whichever comment the presenter holds as the reply
                                            // target at that moment.
                                            presenter.delComment(presenter.getToReplyComment().getCommentId(),
                                                    Qtv4App.getUidAsInt(), reply.getReplyId());
                                            break;
                                    }
                                }
                            }).show();
                    return true;
                }
            });
        else holder.commentItem.setOnLongClickListener(null);
    }

    /**
     * Keeps the given list itself, so removeReply also removes from the caller's list.
     */
    public void setData(List<T> commentAndReply) {
        objects = commentAndReply;
        notifyDataSetChanged();
    }

    /**
     * Removes the first reply with a matching id and stops. With no match nothing is removed, yet
     * the view is still refreshed.
     */
    public void removeReply(int replyId) {
        for (int i = 0; i < objects.size(); i++) {
            if (objects.get(i).getReplyId() == replyId) {
                objects.remove(i);
                break;
            }
        }
        notifyDataSetChanged();
    }

    /**
     * A plain holder object stored in the row's tag. ButterKnife.inject fills its fields in the
     * constructor.
     */
    static class ViewHolder {
        @InjectView(R.id.comment_item)
        FrameLayout commentItem;
        @InjectView(R.id.avatar)
        CircleImageView avatar;
        @InjectView(R.id.nickname)
        EmojiconTextView nickname;
        @InjectView(R.id.createAtTime)
        TextView createAtTime;
        @InjectView(R.id.comment_text)
        TextView commentText;

        ViewHolder(View view) {
            ButterKnife.inject(this, view);
        }
    }

}
