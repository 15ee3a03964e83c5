/*
 * RecyclerView adapter for the recent-conversations list, backed by a caller-supplied list of
 * RecentChatEntity that inject and the delete actions change in place. inject puts up to three
 * fixed system entries at the top when the database reports them absent. Each bind goes through
 * setView, which fills the message preview, sender name, time, unread badge and avatar. System
 * entries get bundled icons, while other rows load an avatar URL through Glide or a combined
 * member picture for groups. A tap opens the one-to-one or group chat by data type, and a long
 * press reveals a delete bar that removes the conversation from the database and the list.
 */
package com.galdarix.staff.client.adapter;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.galdarix.staff.client.api.SocialApi;
import com.galdarix.staff.client.app.Constants;
import com.galdarix.staff.client.app.EntityDB;
import com.galdarix.staff.client.app.SharePreferenceUtil;
import com.galdarix.staff.client.callback.GetAllGroupMembers;
import com.galdarix.staff.client.chat.util.ChatUtils;
import com.galdarix.staff.client.entity.CombineGroupAvatar;
import com.galdarix.staff.client.entity.GroupUserInfoEntity;
import com.galdarix.staff.client.entity.RecentChatEntity;
import com.galdarix.staff.client.ui.ChatActivity;
import com.galdarix.staff.client.ui.GroupChatActivity;
import com.galdarix.staff.client.ui.base.BaseActivity;
import com.galdarix.staff.client.util.GlideImageFacade;
import com.galdarix.staff.client.util.Logger;
import com.galdarix.staff.client.util.TimeUtil;
import com.galdarix.staff.client.util.Utils;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.talleren.baselibrary.R;
import org.talleren.combine9bitmap.BitmapUtil;

public class RecentMsgViewAdapter extends RecyclerView.Adapter<RecentMsgViewAdapter.ViewHolder> {

	private List<RecentChatEntity> lists;
	private Activity context;
	private final EntityDB entityDB;

	public RecentMsgViewAdapter(Activity context, List<RecentChatEntity> lists) {
		this.context = context;
		this.lists = lists;
		// One EntityDB handle is taken from the activity and used for every lookup and delete in
		// this adapter.
		entityDB = EntityDB.getInstance(context);
	}

	/**
	 * Each entry is added only when both the database check and lists.contains say it is missing;
	 * contains relies on RecentChatEntity equality. The size checks keep inserts at indexes 1 and
	 * 2 in range. For example, with an empty list the health entry is added at index 0, and the
	 * online entry then sees size 1 and is appended at index 1. inject does not notify the
	 * RecyclerView itself.
	 */
	public void inject(){
		boolean isSystemHas = entityDB.isRecentInfoHasSystemInfo();
		if(!isSystemHas){
			// 系统信息
			RecentChatEntity entitySystemCenter = new RecentChatEntity(Constants.SYSTEM_INFO,Constants.SYSTEM_ID,
					context.getResources().getString(R.string.system_infos_title),"","[最近消息]",
					"","text",0);
			if (!lists.contains(entitySystemCenter)) {
				lists.add(0, entitySystemCenter);
			}
		}
		boolean isHealthyHas = entityDB.isRecentInfoHasHealthyInfo();
		RecentChatEntity entityHealthy;
		if(!isHealthyHas){// 健康资讯
			entityHealthy = new RecentChatEntity(Constants.SYSTEM_INFO,Constants.HEALTHY_KNOWLEDGE_ID,"助客资讯","","[健康生活每一天！]",
					"","text",0);
			if (!lists.contains(entityHealthy)) {
				if(lists.size()>0){
					lists.add(1,entityHealthy);
				}else{
					lists.add(entityHealthy);
				}
			}
		}
		boolean isAssistOnlineExists = entityDB.ifRecentInfoHasAssistOnline();
		if(!isAssistOnlineExists){
			RecentChatEntity entityAssistOnline = new RecentChatEntity(Constants.SYSTEM_INFO,Constants.ASSISTS_ONLINE_ID,"助客在线","","",
					"","text",0);
			if (!lists.contains(entityAssistOnline)) {
				if(lists.size()>1){
					lists.add(2,entityAssistOnline);
				}else{
					lists.add(entityAssistOnline);
				}
			}
		}
	}

	/**
	 * Drawable ids for the three system entries, chosen by sender id in setView.
	 */
	public final static int ICON_ASSIST_NEWS = R.drawable.icon_assist_news;
	public final static int ICON_ASSIST_KNOWLEDGE = R.drawable.icon_assist_knowledge;
	public final static int ICON_ASSIST_ONLINE = R.drawable.icon_assist_online;

	@Override
	public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		View item = LayoutInflater.from(context).inflate(R.layout.item_recent_info, parent, false);
		return new ViewHolder(item);
	}

	@Override
	public void onBindViewHolder(ViewHolder holder, int position) {
		// Exceptions from setView are printed and swallowed, so a failing row keeps what its
		// recycled holder last showed instead of crashing the list.
		try{
			setView(position, holder);
		}catch (Exception e){
			e.printStackTrace();
		}
	}

	@Override
	public int getItemCount() {
		return lists.size();
	}

	public class ViewHolder extends RecyclerView.ViewHolder {

		private Button cancle;
		private Button delete;
		private TextView newmsg;
		private TextView sendtime;
		private TextView lastchatmsg;
		private TextView sendername;
		private ImageView avatarthumbnail;
		private LinearLayout toDelete;

		public ViewHolder(View itemView) {
			super(itemView);
			newmsg = (TextView) itemView.findViewById(R.id.new_msg);
			sendtime = (TextView) itemView
					.findViewById(R.id.send_time);
			lastchatmsg = (TextView) itemView
					.findViewById(R.id.last_chat_msg);
			sendername = (TextView) itemView
					.findViewById(R.id.sender_name);
			avatarthumbnail = (ImageView) itemView
					.findViewById(R.id.avatar_thumbnail);
			toDelete = (LinearLayout) itemView
					.findViewById(R.id.to_delete);
			cancle = (Button) itemView.findViewById(R.id.cancle);
			delete = (Button) itemView.findViewById(R.id.delete);
		}
	}

	/**
	 * Removes by position and sends a single-item removal notice, unlike the delete button, which
	 * rebinds the whole list.
	 */
	public void deleteTtem(int position) {
		lists.remove(position);
		notifyItemRemoved(position);
	}

	/**
	 * Holders are recycled, so the delete bar, time visibility and badge are reset on each bind;
	 * otherwise they would keep another row's state.
	 */
	private void setView(final int position,final ViewHolder holder) {

		final RecentChatEntity mEntity = lists.get(position);

		// Image and voice messages show a bracketed placeholder label; any other type shows the
		// message text.
		if (mEntity.getMessageType().equals("image")) {
			holder.lastchatmsg.setText("[图片]");
		} else if (mEntity.getMessageType().equals("voice")) {
			holder.lastchatmsg.setText("[语音]");
		} else {
			holder.lastchatmsg.setText(mEntity.getMessage());
		}

		// Only the system-notice entry, SYSTEM_ID with type SYSTEM_INFO, takes its name from
		// resources; every other row shows the stored sender name.
		if (mEntity.getSenderId() == Constants.SYSTEM_ID && mEntity.getDataType() == Constants.SYSTEM_INFO) {
			holder.sendername.setText(context.getResources().getString(
					R.string.system_infos_title));
		} else {
			String stranger = "";
			holder.sendername.setText(mEntity.getSenderName() + stranger);
		}
		// Hides the delete bar, so a holder that was long-pressed for another row does not carry
		// it over.
		holder.toDelete.setVisibility(View.GONE);
		// When the date is empty, the time text is cleared so a recycled row's time does not stay.
		if (!TextUtils.isEmpty(mEntity.getDate())) {
			String time = TimeUtil.convertTimeToLoveTime(mEntity
					.getDate());
			holder.sendtime.setText(time);
		} else {
			holder.sendtime.setText("");
		}
		// Zero or negative counts hide the badge; a count of 3 shows the text "3".
		if (mEntity.getNewsCount() <= 0) {
			holder.newmsg.setVisibility(View.GONE);
		} else {
			holder.newmsg.setVisibility(View.VISIBLE);
			holder.newmsg.setText(String.valueOf(mEntity
					.getNewsCount()));
		}

		/* 获取头像 */
		if (mEntity.getDataType() == Constants.SYSTEM_INFO) {
			if(mEntity.getSenderId()==Constants.SYSTEM_ID){
				Glide.with(context).load(Integer.valueOf(ICON_ASSIST_NEWS)).into(holder.avatarthumbnail);
			}else if(mEntity.getSenderId()==Constants.HEALTHY_KNOWLEDGE_ID){
				Glide.with(context).load(Integer.valueOf(ICON_ASSIST_KNOWLEDGE)).into(holder.avatarthumbnail);
			}else if(mEntity.getSenderId()==Constants.ASSISTS_ONLINE_ID){
				Glide.with(context).load(Integer.valueOf(ICON_ASSIST_ONLINE)).into(holder.avatarthumbnail);
			}
			// System entries keep the time view's space but hide it; the else branch makes it
			// visible again for recycled holders.
			holder.sendtime.setVisibility(View.INVISIBLE);
		} else {
			holder.sendtime.setVisibility(View.VISIBLE);
			// A database lookup on the sender id tells groups from people. A group with no stored
			// avatar is handed to ChatUtils.combine9BitmapAndPost with its id and the image view.
			boolean isGroup = entityDB.isGroupId(mEntity.getSenderId());
			if (isGroup) {
				if (TextUtils.isEmpty(mEntity.getAvatar())) {
					ChatUtils.combine9BitmapAndPost(context,mEntity.getSenderId(),holder.avatarthumbnail);

				} else {
					GlideImageFacade.loadAvatar(holder.avatarthumbnail,mEntity.getAvatar());
				}
			} else {
				if (!TextUtils.isEmpty(mEntity.getAvatar())) {
					Log.i("HAIER_ASSIST","显示");
					GlideImageFacade.loadAvatar(holder.avatarthumbnail,mEntity.getAvatar());
				} else {
					// Contacts without an avatar URL get the bundled default picture.
					Glide.with(context).load(R.drawable.default_avatar).into(holder.avatarthumbnail);
				}
			}
		}
		Logger.i(String.valueOf(mEntity.getSenderId())+"  "+String.valueOf(0));

		// Clicks route by data type: P2P messages open ChatActivity with userId, and group
		// messages open GroupChatActivity with groupId. Any other type, such as a system entry,
		// does nothing.
		holder.itemView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (mEntity.getDataType() == Constants.P2P_CHAT_MSG) {
					context.startActivity(new Intent(
							context,
							ChatActivity.class)
					.putExtra("userId",
							mEntity.getSenderId()));
				} else if (mEntity.getDataType() == Constants.GROUP_CHAT_MSG) {
					context.startActivity(new Intent(
							context,
							GroupChatActivity.class)
					.putExtra("groupId",
							mEntity.getSenderId()));
				}
			}
		});
		// Shows the delete bar unless it is already shown or the row is the system-notice entry.
		// It always returns true, which consumes the event so no click follows the long press.
		holder.itemView.setOnLongClickListener(new View.OnLongClickListener() {

			@Override
			public boolean onLongClick(View v) {
				// 系统消息不出现删除按钮
				if (!holder.toDelete.isShown() && mEntity.getSenderId() != Constants.SYSTEM_ID) {
					holder.toDelete.setVisibility(View.VISIBLE);
				}
				return true;
			}
		});
		holder.delete.setOnClickListener(
				new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						// Deletes the recent-chat record, then the stored messages, then the row.
						// position is the one captured at bind time, and notifyDataSetChanged
						// rebinds every row so each captured position matches the shortened list
						// again.
						entityDB.deleteRecentlyChat(mEntity.getSenderId());
						deleteChatMsg(mEntity.getSenderId());
						lists.remove(position);
						notifyDataSetChanged();
						Toast.makeText(context, "删除成功", Toast.LENGTH_SHORT).show();
					}
				});
		holder.cancle.setOnClickListener(
				new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						// Cancel only hides the bar; no data changes.
						if (holder.toDelete.isShown()) {
							holder.toDelete
									.setVisibility(View.GONE);
						}
					}
				});
	}

	/**
	 * The id is first checked as a friend, then as a group; an id that is neither has no messages
	 * deleted.
	 */
	private void deleteChatMsg(int senderID) {
		boolean isFriend = entityDB.isHasFriends(senderID);
		if (isFriend) {
			// userID为好友id时 表示P2P
			entityDB.deleteP2PChatMsg(senderID);
		} else {
			boolean isGroup = entityDB.isGroupId(senderID);
			if (isGroup) {
				// userID为群id时 表示群聊
				entityDB.deleteGroupChatMsg(senderID);
			}
		}
	}

	private void getCombine9Second(int groupId,final String groupAvatarName,final ImageView mImageView){
		List<GroupUserInfoEntity> members = entityDB.getAllGroupUserInfo(groupId);
		if (members.size() > 0) {
			//getBitmap
			List<String> memberAvatars = new ArrayList<>();
			for (GroupUserInfoEntity single : members) {
				memberAvatars.add(single.getAvatar());
			}
			List<Bitmap> memberBitmaps = Utils.getBitmapFromUrl(context, memberAvatars);
			Logger.i(context == null ? "context null" : "context not null");
			combine9(memberBitmaps,  groupAvatarName,mImageView);
		}else{
			SocialApi.getInstance(
					context)
					.pullCrowdUserListByGid(
							groupId,
							new GetAllGroupMembers(entityDB, groupId) {
								@Override
								public void onEnd(
										List<GroupUserInfoEntity> members) {
									// getBitmap
									List<String> memberAvatars = new ArrayList<>();
									for (GroupUserInfoEntity single : members) {
										memberAvatars.add(single.getAvatar());
									}
									List<Bitmap> memberBitmaps = Utils.getBitmapFromUrl(context, memberAvatars);
									Logger.i(context == null ? "context null" : "context not null");
									if (memberBitmaps.size() > 0) {
										combine9(memberBitmaps,  groupAvatarName,mImageView);
									}

								}
							});
		}
	}

	private void combine9(List<Bitmap> memberBitmaps, String groupAvatarName,ImageView mImageView) {
		try {
			Utils.getCombine9(context,((BaseActivity)context).getResources(),groupAvatarName, memberBitmaps, mImageView);
			entityDB.saveCombineGroupAvatar(SharePreferenceUtil.getInstance(
					context).getId(), groupAvatarName,
					BitmapUtil.getCombine9FilePath(groupAvatarName),
					true);
			//recycle memberBitmap
			for (Bitmap temporary : memberBitmaps) {
				if(temporary!=null){
					if (!temporary.isRecycled()) {

						temporary.recycle();
						System.gc(); // 提醒系统及时回收	
					}
				}
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	private void getCombine9First(int groupId,ImageView mImageView){
		final String groupAvatarName = "group_avatar_"+String.valueOf(groupId);
		CombineGroupAvatar groupAvatar = entityDB.getCombineGroupAvatar(SharePreferenceUtil.getInstance(
				context).getId(), groupAvatarName);
		if(groupAvatar == null){
			Logger.i("from combine："+groupAvatarName);
			getCombine9Second(groupId, groupAvatarName,mImageView);
		}else{
			Logger.i("from local:"+groupAvatarName);
			Drawable drawable = BitmapUtil.getScaleDraw(groupAvatar
					.getAvatarFilePath(), context);
			if(drawable!=null){
				mImageView
				.setImageDrawable(drawable);
			}else{
				Logger.i("from combine："+groupAvatarName);
				getCombine9Second(groupId, groupAvatarName,mImageView);
			}
		}
	}


}
