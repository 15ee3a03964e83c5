/*
 * Adapts a list of live rooms to grid cells, reusing each cell's views through a ViewHolder kept
 * as the cell's tag. setObjects swaps the list and redraws, and getView casts each item to
 * LiveListResponse.LiveRoomEntity, so the list must hold only that type.
 */
package com.selrato.corp.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.selrato.corp.entity.LiveListResponse;

import java.util.ArrayList;
import java.util.List;

import net.ossrs.yasea.demo.R;

/**
 * Grid cells of the live rooms, in list order: cover, title, host name and state. T is
 * LiveListResponse.LiveRoomEntity.
 */
public class ItemLiveIndexAdapter<T> extends BaseAdapter {

    private Context context;
    private LayoutInflater layoutInflater;
    /**
     * Starts empty, so getCount is 0 until setObjects is called.
     */
    private List<T> objects = new ArrayList<>();

    public ItemLiveIndexAdapter(Context context) {
        this.context = context;
        layoutInflater = LayoutInflater.from(context);
    }

    public void setObjects(List<T> objects) {
        // The given list is kept by reference, not copied; a later change to it shows only after
        // another notify.
        this.objects = objects;
        notifyDataSetChanged();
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
        // The position serves as the id, so ids follow the current list order.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A cell is inflated only when none is offered for reuse; a reused cell already carries
        // its holder as the tag.
        if (convertView == null) {
            convertView = layoutInflater.inflate(R.layout.item_live_index, parent, false);
            convertView.setTag(new ViewHolder(convertView));
        }
        initializeViews((LiveListResponse.LiveRoomEntity) getItem(position), (ViewHolder) convertView.getTag());
        return convertView;
    }

    private void initializeViews(LiveListResponse.LiveRoomEntity room, ViewHolder holder) {
        Glide.with(context).load(room.img).placeholder(R.drawable.ic_live_cover).into(holder.cover);
        holder.title.setText(room.title);
        holder.name.setText(room.username);
        // Only state 1 shows as live with the primary colour; any other value, for example 0 or 2,
        // shows as off.
        holder.state.setText(room.state == 1 ? R.string.live_state_on : R.string.live_state_off);
        holder.state.setBackgroundResource(room.state == 1 ? R.color.colorPrimary : R.color.live_state_off);
    }

    protected class ViewHolder {
        private ImageView cover;
        private TextView title, name, state;

        public ViewHolder(View view) {
            cover = (ImageView) view.findViewById(R.id.cover);
            title = (TextView) view.findViewById(R.id.title);
            name = (TextView) view.findViewById(R.id.name);
            state = (TextView) view.findViewById(R.id.state);
        }
    }
}
