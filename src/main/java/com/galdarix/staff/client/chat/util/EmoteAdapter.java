/*
 * Backs one grid page of emojis, given that page's entries and its index. Each cell shows the
 * emoji's text, except the "cancel" entry, which shows empty text over a backspace drawable. Item
 * ids mix page index and position.
 */
package com.galdarix.staff.client.chat.util;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import io.github.rockerhieu.emojicon.emoji.Emojicon;

import java.util.List;

import org.talleren.baselibrary.R;

/**
 * One page of the emoji keyboard (GvViewPager): a grid cell per emoji, drawn by the emojicon
 * library's item layout; the entry whose emoji is "cancel" is the delete key.
 */
public class EmoteAdapter extends BaseAdapter {

    private Context context;
    private List<Emojicon> page;
    private int pageIndex;

    public EmoteAdapter(Context context, List<Emojicon> page, int pageIndex) {
        this.context = context;
        this.page = page;
        this.pageIndex = pageIndex;
    }

    @Override
    public int getCount() {
        return page.size();
    }

    @Override
    public Emojicon getItem(int position) {
        return page.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Page 2, cell 5 gets id 205; ids stay distinct across pages only while a page holds fewer
        // than 100 entries.
        return pageIndex * 100 + position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Cells are reused, so every field set below must be set on each call.
        if (convertView == null)
            convertView = LayoutInflater.from(context).inflate(R.layout.emojicon_item, parent, false);
        TextView icon = (TextView) convertView.findViewById(R.id.emojicon_icon);
        boolean delete = "cancel".equals(getItem(position).getEmoji());
        icon.setText(delete ? "" : getItem(position).getEmoji());
        // Resource 0 clears the backspace background, so a recycled cell that was the delete key
        // shows a plain emoji again.
        icon.setBackgroundResource(delete ? R.drawable.orca_emoji_backspace_front_normal : 0);
        return convertView;
    }
}
