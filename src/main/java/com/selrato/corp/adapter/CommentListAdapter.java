/*
 * Feeds a RecyclerView one header row followed by one row per comment, so adapter position p shows
 * commentList entry p-1. Binding fills the counts, text, time, nickname and avatar, and rewires
 * the clicks on every bind. Tapping the row routes to the reply screen with the comment id.
 * Tapping the reply count toggles the shared comment box through the scene and hands the comment
 * to the presenter, and tapping likes sends a like through the presenter. setCommentList,
 * lightTheLikeByCommentId and removeComment change the list and refresh the view.
 */
package com.selrato.corp.adapter;

import android.content.Context;
import android.content.DialogInterface;
import android.graphics.drawable.Drawable;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.InjectView;

import com.alibaba.android.arouter.launcher.ARouter;
import com.bumptech.glide.Glide;
import com.selrato.corp.app.Qtv4App;
import com.selrato.corp.capp.R;
import com.selrato.corp.entity.Comment;
import com.selrato.corp.entity.CommentResponse;
import com.selrato.corp.ui.presenter.WithCommentPresenter;
import com.selrato.corp.ui.views.CommentListScene;

import de.hdodenhof.circleimageview.CircleImageView;

import io.github.rockerhieu.emojicon.EmojiconTextView;

import java.util.ArrayList;
import java.util.List;

import razerdp.github.com.baselibrary.utils.TimeUtil;

public class CommentListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    public static final int HEADER_LABEL = 0;
    public static final int ITEMS_COMMENT = 1;
    /**
     * Items are read back as Comment in onBindViewHolder, so CommentEntity must be assignable to
     * Comment. setCommentList replaces this list.
     */
    List<CommentResponse.CommentEntity> commentList = new ArrayList<>();
    /**
     * Static, so one flag is shared by every adapter instance and every row. A tap on any reply
     * count flips it.
     */
    public static boolean showingCommentBox = false;
    private Context context;
    private final WithCommentPresenter presenter;
    private final CommentListScene scene;

    public CommentListAdapter(Context context, WithCommentPresenter presenter, CommentListScene scene) {
        this.context = context;
        this.presenter = presenter;
        this.scene = scene;
    }

    @Override
    public int getItemViewType(int position) {
        // Only position 0 is the header; every other position is a comment.
        return position == 0 ? HEADER_LABEL : ITEMS_COMMENT;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Stays null for any other view type, but getItemViewType only returns the two constants.
        RecyclerView.ViewHolder holder = null;
        if (viewType == HEADER_LABEL) {
            View headerLabel = LayoutInflater.from(context).inflate(R.layout.header_comment_label, parent, false);
            holder = new HeaderViewHolder(headerLabel);
        } else if (viewType == ITEMS_COMMENT) {
            View inflate = LayoutInflater.from(context).inflate(R.layout.item_video_comment, parent, false);
            holder = new ViewHolder(inflate);
        }
        return holder;
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder _holder, int position) {
        // The header layout has no data to bind.
        if (_holder instanceof HeaderViewHolder) {

        } else if (_holder instanceof ViewHolder) {
            final ViewHolder vh = ((ViewHolder) _holder);
            // Subtracts one for the header, so position 3 shows commentList index 2.
            final Comment comment = commentList.get(position - 1);
            // A null reply or likes list shows "0" rather than failing.
            if (comment.getReplyList() != null) {
                vh.commentCount.setText(String.valueOf(comment.getReplyList().size()));
            } else {
                vh.commentCount.setText("0");
            }
            if (comment.getLikesUsers() != null) {
                vh.likesCount.setText(String.valueOf(comment.getLikesUsers().size()));
            } else {
                vh.likesCount.setText("0");
            }
            vh.commentText.setText(comment.getCommentContent());
            vh.createAtTime.setText(TimeUtil.getTimeStringFromBmob(comment.getCreateTime()));
            vh.nickname.setText(comment.getUser().getNickname());
            // Glide shows the default placeholder when the avatar cannot be loaded.
            Glide.with(context).load(comment.getUser().getAvatar())
                    .error(R.drawable.default_user_placeholder)
                    .into(vh.avatar);
            // The listener is replaced on each bind, so a recycled holder routes to the comment
            // now shown, not an earlier one.
            vh.comment_item.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ARouter
                            .getInstance()
                            .build("/comment/reply")
                            .withInt("commentId", comment.getCommentId())
                            .navigation();
                }
            });
            // The long-click delete menu is attached only when the current user wrote the comment,
            // and cleared otherwise, so a recycled holder keeps none set for an earlier comment.
            if (Qtv4App.getUidAsInt() == comment.getCommentAuthorId())
                vh.comment_item.setOnLongClickListener(new View.OnLongClickListener() {
                    @Override
                    public boolean onLongClick(View v) {
                        AlertDialog.Builder builder = new AlertDialog.Builder(context);
                        builder
                                .setItems(new String[]{"删除"}, new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        switch (which) {
                                            case 0:
                                                // The trailing 0 is the reply id argument.
                                                // ItemReplyAdapter passes a real reply id in the
                                                // same slot.
                                                presenter.delComment(comment.getCommentId(), Qtv4App.getUidAsInt(), 0);
                                                break;
                                        }
                                    }
                                }).show();
                        return true;
                    }
                });
            else vh.comment_item.setOnLongClickListener(null);

            vh.commentCount.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Flips the static flag before telling the scene. A second tap on any row's
                    // count closes the box again.
                    showingCommentBox = !showingCommentBox;
                    scene.toggleCommentBox(showingCommentBox);
                    // The tapped comment is stored on the presenter, which ItemReplyAdapter later
                    // reads back through getToReplyComment.
                    presenter.putTemporaryComment(comment);
                }
            });

            vh.likesCount.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The uid string is parsed here, so a non-numeric uid throws
                    // NumberFormatException. The icon turns blue at once, without waiting on the
                    // presenter. The count text is not changed.
                    presenter.likeIt(Integer.parseInt(Qtv4App.getUid()), comment.getCommentId());
                    vh.likesCount.setCompoundDrawablesWithIntrinsicBounds(getDrawable(R.drawable.ic_thumb_up_blue_wrapper), null, null, null);

                }
            });

            // Each bind recomputes the icon from the comment's own like data. A rebind therefore
            // replaces the blue icon set by a tap unless the data now includes the user.
            boolean liked = comment.didILikeIt(Qtv4App.getUidAsInt());
            vh.likesCount.setCompoundDrawablesWithIntrinsicBounds(getDrawable(liked ? R.drawable.ic_thumb_up_blue_wrapper : R.drawable.ic_thumb_up_black_24dp), null, null, null);


        }

    }

    /**
     * Uses the Resources.getDrawable(int) overload, which takes no theme.
     */
    public Drawable getDrawable(int res) {
      return context.getResources().getDrawable(res);

    }

    @Override
    public int getItemCount() {
        // Adds one for the header, so an empty list still yields one row.
        return commentList.size() + 1;
    }

    /**
     * Keeps the given list object itself, so removeComment and lightTheLikeByCommentId change the
     * caller's list too.
     */
    public void setCommentList(List<CommentResponse.CommentEntity> commentList) {
        this.commentList = commentList;
        notifyDataSetChanged();
    }

    /**
     * Adds the current uid to the likes of every entry whose id field matches, creating the likes
     * list when it is null. It then refreshes the whole list.
     */
    public void lightTheLikeByCommentId(int commentId) {
        for (int i = 0; i < commentList.size(); i++) {
            boolean isIt = commentList.get(i).id == commentId;
            if (isIt && commentList.get(i).likes != null)
                commentList.get(i).likes.add(Integer.parseInt(Qtv4App.getUid()));
            else if (isIt && (commentList.get(i).likes == null)) {
                commentList.get(i).likes = new ArrayList<>();
                commentList.get(i).likes.add(Integer.parseInt(Qtv4App.getUid()));
            }
            notifyItemChanged(i);
        }
        notifyDataSetChanged();
    }

    /**
     * Removes only the first entry whose comment id matches, then stops. With no match the list is
     * unchanged but still refreshed.
     */
    public void removeComment(int id) {
        for (int i = 0; i < commentList.size(); i++) {
            boolean isIt = commentList.get(i).getCommentId() == id;
            if (isIt) {
                commentList.remove(i);
                notifyItemRemoved(i);
                break;
            }
        }
        notifyDataSetChanged();
    }

    /**
     * The fields are filled by ButterKnife.inject in the constructor, through the matching
     * injector class.
     */
    static class ViewHolder extends RecyclerView.ViewHolder {
        @InjectView(R.id.avatar)
        CircleImageView avatar;
        @InjectView(R.id.nickname)
        EmojiconTextView nickname;
        @InjectView(R.id.createAtTime)
        TextView createAtTime;
        @InjectView(R.id.comment_text)
        TextView commentText;
        @InjectView(R.id.likes_count)
        TextView likesCount;
        @InjectView(R.id.comment_count)
        TextView commentCount;
        @InjectView(R.id.comment_item)
        ViewGroup comment_item;


        public ViewHolder(View itemView) {
            super(itemView);
            ButterKnife.inject(this, itemView);
        }
    }

    /**
     * Holds nothing beyond the item view, since the header binds no data.
     */
    static class HeaderViewHolder extends RecyclerView.ViewHolder {
        public HeaderViewHolder(View itemView) {
            super(itemView);
        }
    }
}
