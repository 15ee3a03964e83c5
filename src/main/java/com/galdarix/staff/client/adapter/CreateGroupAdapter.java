/*
 * Binds a contact list for picking group members, one row per FriendsUserInfoEntity with a letter
 * header, name, avatar and checkbox. The hosting Context is cast both to
 * CreateOrUpdateGroupActivity and to OperationType, so it must be both. The operation type decides
 * where tick state is kept. In REMOVEMEMBER mode ticks live in this adapter's position map;
 * otherwise they are read from and written to the activity by uid, and members already in a group
 * being updated get a disabled box. Each tick change is also reported to the optional
 * OnCheckCallBack.
 */
package com.galdarix.staff.client.adapter;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.SectionIndexer;
import android.widget.TextView;

import com.galdarix.staff.client.chat.util.EnumGroupOperation;
import com.galdarix.staff.client.entity.FriendsUserInfoEntity;
import com.galdarix.staff.client.port.OperationType;
import com.galdarix.staff.client.ui.CreateOrUpdateGroupActivity;
import com.lidroid.xutils.BitmapUtils;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.talleren.baselibrary.R;

public class CreateGroupAdapter extends BaseAdapter implements SectionIndexer {
	private List<FriendsUserInfoEntity> list = null;
	/**
	 * Holds ticks only for REMOVEMEMBER mode, keyed by row position, so it stays meaningful only
	 * while the list order is unchanged.
	 */
	private Map<Integer,Boolean> isCheckedMap = new HashMap<>();
	private Context context;
	public CreateGroupAdapter(Context mContext, List<FriendsUserInfoEntity> list) {
		this.context = mContext;
		this.list = list;
	}

	@Override
	public int getCount() {
		return this.list.size();
	}

	@Override
	public Object getItem(int position) {
		return list.get(position);
	}
	@Override
	public long getItemId(int position) {
		return position;
	}
	@Override
	public View getView(final int position, View view, ViewGroup parent) {
		// A new row is inflated on every call, so each bind starts with a fresh checkbox that has
		// no listener.
		View itemView = LayoutInflater.from(context).inflate(R.layout.item_create_group, null);

		TextView tvTitle = (TextView) itemView.findViewById(R.id.title);
		TextView tvLetter = (TextView) itemView.findViewById(R.id.catalog);
		CheckBox checkBox = (CheckBox) itemView.findViewById(R.id.checkbox);
		CircleImageView avatar = (CircleImageView) itemView.findViewById(R.id.img);
		final FriendsUserInfoEntity mContent = list.get(position);
		// A header shows only where the letter differs from the row above, so the list must be
		// sorted by letter to give each letter one header. For example, letters A, A, B show
		// headers on rows 0 and 2.
		if (position == 0) {
			tvLetter.setVisibility(View.VISIBLE);
			tvLetter.setText(mContent.getLetter());
		} else {
			String lastCatalog = list.get(position - 1).getLetter();
			if (mContent.getLetter().equals(lastCatalog)) {
				tvLetter.setVisibility(View.GONE);
			} else {
				tvLetter.setVisibility(View.VISIBLE);
				tvLetter.setText(mContent.getLetter());
			}
		}

		tvTitle.setText(this.list.get(position).getName());
		BitmapUtils bitmapUtils = new BitmapUtils(context);
		bitmapUtils.configDefaultLoadFailedImage(R.drawable.default_avatar);
		bitmapUtils.display(avatar,this.list.get(position).getImg());

		if (groupOperation() == EnumGroupOperation.REMOVEMEMBER){
			// Positions never ticked have no entry in the map and read as unchecked.
			boolean isChecked = isCheckedMap.get(position) == null ? false : isCheckedMap.get(position);
			// The state is set before the listener is attached, so restoring it does not fire the
			// callback or write back to the map.
			checkBox.setChecked(isChecked);

			checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
				@Override
				public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
					Log.i("TAG","to change check state");
					if(onCheckCallBack != null){
						onCheckCallBack.onCheck(mContent,b);
					}
					isCheckedMap.put(position,b);
				}
			});

		}else  if (isUpdateGroup() && isAlreadyHadInGroup(mContent.getUid())){
			checkBox.setEnabled(false);
		}else {
			boolean isChecked = ((CreateOrUpdateGroupActivity)context).getCreateGroupMaps(mContent.getUid());
			if (isChecked){
				checkBox.setChecked(true);
				Log.e("TAG", "选中");
			}else {
				Log.e("TAG", "不选中");
				checkBox.setChecked(false);
			}

			checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
				@Override
				public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
					Log.i("TAG","to change check state");
					if(onCheckCallBack != null){
						onCheckCallBack.onCheck(mContent, b);
					}
					((CreateOrUpdateGroupActivity)context).putCreateGroupMaps(mContent.getUid(),b);
				}
			});
		}
		return itemView;
	}
	@Override
	public Object[] getSections() {
		return null;
	}

	@Override
	public int getSectionForPosition(int position) {
		return 0;
	}

	@Override
	public int getPositionForSection(int section) {
		// Returns 0 for '!', otherwise one past the first row whose upper-cased letter starts with
		// the section character, or -1 if none matches. For example, letters A, A, B and section
		// 'B' match at index 2 and return 3.
		if (section == '!') {
			return 0;
		} else {
			for (int i = 0; i < getCount(); i++) {
				FriendsUserInfoEntity mContent = list.get(i);
				String letter = mContent.getLetter();
				char firstChar = letter.toUpperCase().charAt(0);
				if (firstChar == section) {
					return i + 1;
				}
			}
		}
		return -1;
	}

	private boolean isUpdateGroup(){
		return ((CreateOrUpdateGroupActivity)context).getIsUpdateGroup();
	}

	private EnumGroupOperation groupOperation(){
		return ((OperationType)context).type();
	}

	/**
	 * Membership is a key lookup in the activity's map of members already in the group.
	 */
	private boolean isAlreadyHadInGroup(int uid){
		HashMap<Integer,Integer> members = ((CreateOrUpdateGroupActivity)context).getAlreadyHadMembers();
		return members.containsKey(uid);
	}
	//-------------定义接口------------//
	public interface OnCheckCallBack{
		public void onCheck(FriendsUserInfoEntity friendsUserInfoEntity,boolean isCheck);
	}

	private OnCheckCallBack onCheckCallBack;
	public void setOnCheckCallBack(OnCheckCallBack onCheckCallBack) {
		this.onCheckCallBack = onCheckCallBack;
	}
}
