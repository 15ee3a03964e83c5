/*
 * RecyclerView adapter for contact search results. Each row shows the contact's name and avatar
 * with the catalog view hidden, and a tap opens ChatActivity for that contact's uid. Avatars load
 * through xUtils BitmapUtils, which uses one image both while loading and on failure. setData
 * swaps the list without notifying, so the caller must call a notify method afterwards for the
 * view to change.
 */
package com.galdarix.staff.client.adapter;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.galdarix.staff.client.entity.FriendsUserInfoEntity;
import com.galdarix.staff.client.ui.ChatActivity;
import com.lidroid.xutils.BitmapUtils;

import java.util.List;

import org.talleren.baselibrary.R;

public class SearchContactsAdapter extends RecyclerView.Adapter<SearchContactsAdapter.ViewHolder> {
	private final BitmapUtils bitmapUtils;
	private Activity context;
	private List<FriendsUserInfoEntity> data;

	public SearchContactsAdapter(Activity context, List<FriendsUserInfoEntity> data) {
		this.context = context;
		// One BitmapUtils per adapter, configured before any bind, so each display call shows the
		// placeholder while loading and when a load fails.
		bitmapUtils = new BitmapUtils(context);
		bitmapUtils.configDefaultLoadingImage(R.mipmap.ic_avatar_nomal);
		bitmapUtils.configDefaultLoadFailedImage(R.mipmap.ic_avatar_nomal);
		this.data = data;
	}

	@Override
	public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		View itemView = LayoutInflater.from(context).inflate(R.layout.item, parent, false);
		return new ViewHolder(itemView);
	}

	/**
	 * 设置数据源
	 *
	 * @param data
	 */
	public void setData(List<FriendsUserInfoEntity> data) {
		this.data = data;
	}

	@Override
	public void onBindViewHolder(ViewHolder holder, int position) {
		final FriendsUserInfoEntity entity = data.get(position);
		// The catalog view is hidden on every bind, so search rows never show a section header.
		holder.catalog.setVisibility(View.GONE);
		holder.title.setText(entity.getName());
		bitmapUtils.display(holder.img, entity.getImg());
		// The listener captures this row's entity, and rebinding a recycled holder replaces it
		// with the new row's listener.
		holder.itemView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				onItemClick(v, entity);
			}
		});
	}

	/**
	 * Being public and not final, it can be overridden to change the tap action. By default it
	 * passes the contact's uid as the userId extra.
	 */
	public void onItemClick(View v, FriendsUserInfoEntity entity) {
		context.startActivity(new Intent(context, ChatActivity.class).putExtra("userId", entity.getUid()));
	}

	@Override
	public int getItemCount() {
		// data must not be null; a null list from the constructor or setData throws here.
		return data.size();
	}

	public class ViewHolder extends RecyclerView.ViewHolder {

		private final Button del;
		private final TextView title;
		private final ImageView img;
		private final TextView catalog;

		public ViewHolder(View itemView) {
			super(itemView);
			del = (Button) itemView.findViewById(R.id.del);
			title = (TextView) itemView.findViewById(R.id.title);
			img = (ImageView) itemView.findViewById(R.id.img);
			catalog = (TextView) itemView.findViewById(R.id.catalog);
		}
	}
}
