/*
 * Shows a list of friend entries as checkbox rows for picking group members. The checked state is
 * not kept in the adapter but in the hosting CreateOrUpdateGroupActivity, and the context is cast
 * to that activity on every bind. In update mode, users already in the group show as checked and
 * disabled. Every other row reads its state from the activity's map keyed by uid, and writes each
 * toggle back to that map after reporting it to an optional OnCheckCallBack.
 */
package com.galdarix.staff.client.adapter;

import android.app.Activity;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.galdarix.staff.client.entity.FriendsUserInfoEntity;
import com.galdarix.staff.client.ui.CreateOrUpdateGroupActivity;
import com.lidroid.xutils.BitmapUtils;

import java.util.HashMap;
import java.util.List;

import org.talleren.baselibrary.R;

public class SearchCreateGroupAdapter extends RecyclerView.Adapter<SearchCreateGroupAdapter.ViewHolder> {

    private Activity context;
    private final BitmapUtils bitmapUtils;
    private List<FriendsUserInfoEntity> data;
    private OnCheckCallBack onCheckCallBack;

    /**
     * The context must be a CreateOrUpdateGroupActivity, because binding casts it to read and
     * store selection state. The list is stored by reference, so a caller that changes it must
     * notify the adapter itself.
     */
    public SearchCreateGroupAdapter(Activity context, List<FriendsUserInfoEntity> data) {
        this.context = context;

        // Both the loading and the failure placeholder are the default avatar, so a missing or
        // unreachable image URL still shows an avatar.
        bitmapUtils = new BitmapUtils(context);
        bitmapUtils.configDefaultLoadingImage(R.mipmap.ic_avatar_nomal);
        bitmapUtils.configDefaultLoadFailedImage(R.mipmap.ic_avatar_nomal);

        this.data = data;
    }


    public class ViewHolder extends RecyclerView.ViewHolder {
        private final Button del;
        private final TextView title;
        private final ImageView img;
        private final TextView catalog;
        private final CheckBox checkbox;

        public ViewHolder(View itemView) {
            super(itemView);
            del = (Button) itemView.findViewById(R.id.del);
            title = (TextView) itemView.findViewById(R.id.title);
            img = (ImageView) itemView.findViewById(R.id.img);
            catalog = (TextView) itemView.findViewById(R.id.catalog);
            checkbox = (CheckBox) itemView.findViewById(R.id.checkbox);
        }
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(context).inflate(R.layout.item_create_group, parent, false);
        return new ViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        final FriendsUserInfoEntity mContent = data.get(position);
        holder.catalog.setVisibility(View.GONE);//主界面显示字母分层，选择界面隐藏
        holder.title.setText(mContent.getName());
        bitmapUtils.display(holder.img, mContent.getImg());//选择联系人界面显示的头像
        // a recycled holder may still carry the listener of the previously bound item
        holder.checkbox.setOnCheckedChangeListener(null);
        // Existing members in update mode get no listener, so they cannot be unchecked and never
        // enter the activity's selection map. The listener was cleared just above, so this
        // setChecked fires nothing.
        if (isUpdateGroup() && isAlreadyHadInGroup(mContent.getUid())) {
            holder.checkbox.setChecked(true);
            holder.checkbox.setEnabled(false);
        } else {
            holder.checkbox.setEnabled(true);
            // Selection is stored in the activity per uid rather than in the holder, so a row
            // keeps its state when it scrolls away and its holder is reused.
            boolean isChecked = ((CreateOrUpdateGroupActivity) context).getCreateGroupMaps(mContent.getUid());
            if (isChecked) {
                Log.e("TAG", "选中");
                holder.checkbox.setChecked(true);
            } else {
                Log.e("TAG", "不选中");
                holder.checkbox.setChecked(false);
            }
            // Attached only after the state is restored, so restoring does not come back as a user
            // change. On a tap the callback is told first, then the activity's map is updated.
            holder.checkbox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    Log.i("TAG", "to change check state");
                    if (onCheckCallBack != null) {
                        onCheckCallBack.onCheck(mContent, isChecked);
                    }
                    ((CreateOrUpdateGroupActivity) context).putCreateGroupMaps(mContent.getUid(), isChecked);
                }
            });
        }
        // Row taps are handled separately from the checkbox and go to onItemClick with this row's
        // entity.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onItemClick(v, mContent);
            }
        });
    }


    /**
     * Empty hook; a subclass overrides it to react to a row tap, getting the tapped view and that
     * row's entity.
     */
    public void onItemClick(View v, FriendsUserInfoEntity entity) {

    }


    @Override
    public int getItemCount() {
        return data.size();
    }


    /**
     * Read again on every bind, so a change of mode in the activity shows on the next rebind.
     */
    private boolean isUpdateGroup() {
        return ((CreateOrUpdateGroupActivity) context).getIsUpdateGroup();
    }

    /**
     * Only the keys of the activity's member map are checked; the values are ignored.
     */
    private boolean isAlreadyHadInGroup(int uid) {
        HashMap<Integer, Integer> members = ((CreateOrUpdateGroupActivity) context).getAlreadyHadMembers();
        return members.containsKey(uid);
    }

    public void setOnCheckCallBack(OnCheckCallBack onCheckCallBack) {
        this.onCheckCallBack = onCheckCallBack;
    }

    /**
     * Optional; when none is set, toggles still reach the activity's map.
     */
    public interface OnCheckCallBack {
        void onCheck(FriendsUserInfoEntity entity, boolean isCheck);
    }
}
