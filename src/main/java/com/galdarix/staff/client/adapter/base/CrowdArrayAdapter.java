package com.galdarix.staff.client.adapter.base;

import android.content.Context;
import android.widget.BaseAdapter;
import android.widget.Filter;
import android.widget.Filterable;

import com.galdarix.staff.client.entity.CrowdItem;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/**
 * An ArrayAdapter-like base for group lists: all items are kept, and the shown ones are those
 * whose name contains the filter text, ignoring case (an empty text shows all). Subclasses give
 * getView; the resource id is not used.
 */
public abstract class CrowdArrayAdapter<T extends CrowdItem> extends BaseAdapter implements Filterable {
    private final Context context;
    private final List<T> all;
    private List<T> shown;
    private String text = "";

    public CrowdArrayAdapter(Context context, int resource, List<T> objects) {
        this.context = context;
        // The caller's list itself is kept. add and addAll write into it.
        this.all = objects;
        // The list starts with every item, matching the empty text.
        this.shown = new ArrayList<>(objects);
    }

    public Context getContext() {
        return context;
    }

    @Override
    public int getCount() {
        return shown.size();
    }

    @Override
    public T getItem(int position) {
        return shown.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    public void add(T item) {
        all.add(item);
        refresh();
    }

    public void addAll(Collection<? extends T> items) {
        all.addAll(items);
        refresh();
    }

    /** Shows the items matching the current text; the filtering itself runs on the main thread. */
    private void refresh() {
        shown = new ArrayList<>();
        // text is already lower-case. An item with a null name shows only while the text is empty.
        for (T item : all)
            if (text.isEmpty() || (item.name != null && item.name.toLowerCase().contains(text)))
                shown.add(item);
        notifyDataSetChanged();
    }

    @Override
    public Filter getFilter() {
        return new Filter() {
            @Override
            protected FilterResults performFiltering(CharSequence constraint) {
                // Nothing runs on the filter's worker thread. publishResults runs on the main
                // thread and does the filtering, so all and shown are only touched there.
                return new FilterResults();
            }

            @Override
            protected void publishResults(CharSequence constraint, FilterResults results) {
                // A null constraint clears the filter and shows every item.
                text = constraint == null ? "" : constraint.toString().toLowerCase();
                refresh();
            }
        };
    }
}
