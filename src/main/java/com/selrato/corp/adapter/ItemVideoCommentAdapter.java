/*
 * Supplies a fixed twenty rows of the video comment layout to an AdapterView. Each row is inflated
 * once, and its child views are cached in a ViewHolder stored in the row's tag. Rows are returned
 * as inflated, with no values written into their views.
 */
package com.selrato.corp.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.selrato.corp.capp.R;

import de.hdodenhof.circleimageview.CircleImageView;

import io.github.rockerhieu.emojicon.EmojiconTextView;

import java.util.ArrayList;
import java.util.List;

public class ItemVideoCommentAdapter<T> extends BaseAdapter {

    private Context context;
    private LayoutInflater layoutInflater;
    private List<T> objects = new ArrayList<>();

    public ItemVideoCommentAdapter(Context context) {
        this.context = context;
        layoutInflater = LayoutInflater.from(context);
    }

    @Override
    public int getCount() {
        // Fixed at 20 regardless of how many objects the list holds.
        return 20;
    }

    @Override
    public T getItem(int position) {
        return objects.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The row position serves as the id.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Inflates only when no recycled view is offered, so each of the twenty rows reuses views
        // once scrolling starts.
        if (convertView == null) {
            convertView = layoutInflater.inflate(R.layout.item_video_comment, parent, false);
            convertView.setTag(new ViewHolder(convertView));
        }

        return convertView;
    }


    private void initializeViews(T object, ViewHolder holder) {
    }

    protected class ViewHolder {
        private CircleImageView avatar;
        private EmojiconTextView nickname;
        private TextView createAtTime;
        private TextView commentText;
        private TextView likesCount;
        private TextView commentCount;


        /**
         * Looks up the six child views by id with findViewById. A view whose type differs from its
         * field throws ClassCastException at the cast.
         */
        public ViewHolder(View view) {
            avatar = (CircleImageView) view.findViewById(R.id.avatar);
            nickname = (EmojiconTextView) view.findViewById(R.id.nickname);
            createAtTime = (TextView) view.findViewById(R.id.createAtTime);
            commentText = (TextView) view.findViewById(R.id.comment_text);
            likesCount = (TextView) view.findViewById(R.id.likes_count);
            commentCount = (TextView) view.findViewById(R.id.comment_count);
        }
    }
}
