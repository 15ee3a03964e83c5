/*
 * Inflates one ImageView per entry and loads that friend's image into it through GlideImageFacade.
 * The list is stored by reference, not copied. getItemCount and binding therefore read whatever
 * the caller's list holds when RecyclerView asks for them.
 */
package com.galdarix.staff.client.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.galdarix.staff.client.entity.FriendsUserInfoEntity;
import com.galdarix.staff.client.util.GlideImageFacade;

import java.util.List;

import org.talleren.baselibrary.R;

/**
 * The strip of picked friends' avatars above the friend picker; it shows the caller's list as it
 * is at each notifyDataSetChanged.
 */
public class AddUserThumbAdapter extends RecyclerView.Adapter<AddUserThumbAdapter.ViewHolder> {
    private Context context;
    private List<FriendsUserInfoEntity> data;

    public AddUserThumbAdapter(Context context, List<FriendsUserInfoEntity> data) {
        this.context = context;
        this.data = data;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // The layout's root is cast straight to ImageView, so it must be one; attachToRoot false
        // leaves adding the view to RecyclerView.
        return new ViewHolder((ImageView) LayoutInflater.from(context).inflate(R.layout.imageview, parent, false));
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        GlideImageFacade.loadAvatar(holder.avatar, data.get(position).getImg());
    }

    @Override
    public int getItemCount() {
        return data.size();
    }

    /**
     * The whole item is the one image, so the item view itself serves as avatar.
     */
    static class ViewHolder extends RecyclerView.ViewHolder {
        ImageView avatar;

        ViewHolder(ImageView itemView) {
            super(itemView);
            avatar = itemView;
        }
    }
}
