/*
 * Shows group members as avatar tiles with a name, plus two tiles marked by sentinel uids that
 * open the add-member and remove-member screens. A member tile's click opens that member's
 * profile. A sentinel tile's click passes the group id, read from the hosting GroupInfoActity, to
 * the next screen. A single BitmapUtils is shared by all tiles and shows the default avatar while
 * loading and on failure.
 */
package com.galdarix.staff.client.adapter;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.galdarix.staff.client.chat.util.ChatUtils;
import com.galdarix.staff.client.entity.GroupUserInfoEntity;
import com.galdarix.staff.client.ui.CreateOrUpdateGroupActivity;
import com.galdarix.staff.client.ui.DelCrowdMemberActivity;
import com.galdarix.staff.client.ui.GroupInfoActity;
import com.galdarix.staff.client.ui.PersonalFolderActivity;
import com.lidroid.xutils.BitmapUtils;

import java.util.List;

import org.talleren.baselibrary.R;

public class GroupMembersAdapter extends ArrayAdapter {

    private final BitmapUtils bitmapUtils;
    private List<GroupUserInfoEntity> data;
    private Context context;
    /**
     * Sentinel uids: entries carrying these are drawn as the plus and minus tiles, not as members.
     */
    public static final int PLUS_SIGN_ID = -121;
    public static final int SUBTRACTION_SIGN_ID=-122;
    public GroupMembersAdapter(Context context, int resource, List<GroupUserInfoEntity> data) {
        super(context, resource, data);
        bitmapUtils = new BitmapUtils(context);
        bitmapUtils.configDefaultLoadFailedImage(R.drawable.default_avatar);
        bitmapUtils.configDefaultLoadingImage(R.drawable.default_avatar);
        this.context = context;
        this.data = data;
    }

    @Override
    public int getCount() {
        return data.size();
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder holder = new ViewHolder();
        final GroupUserInfoEntity entity = data.get(position);
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.item_grid_avatar, null);
            holder.name= (TextView) convertView.findViewById(R.id.name);
            holder.avatarthumbnail = (ImageView) convertView.findViewById(R.id.avatar_thumbnail);
            // Holders are cached on the view tag, so recycled views skip the findViewById lookups.
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        bitmapUtils.display(holder.avatarthumbnail, entity.getAvatar());

        // Name order: a non-empty remark in ChatUtils.remarkNameHashMap makes the tile show
        // getName; otherwise a non-empty group nickname is shown; otherwise getName.
        boolean isHasRemarks = false;
        if (ChatUtils.remarkNameHashMap.containsKey(entity.getUid()) && !TextUtils.isEmpty(ChatUtils.remarkNameHashMap.get(entity.getUid()))){
            isHasRemarks = true;
        }

        if (isHasRemarks){
            holder.name.setText(entity.getName());
        }else if (!TextUtils.isEmpty(entity.getNickName())){
                holder.name.setText(entity.getNickName());
            }else {
                holder.name.setText(entity.getName());
        }

        // Sentinel tiles show a fixed icon and an empty name, overriding what was set above.
        if (entity.getUid() == PLUS_SIGN_ID){
            holder.avatarthumbnail.setImageResource(R.drawable.add_grid);
            holder.name.setText("");
            convertView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Log.e("GroupMembersAdapter","groupId:"+getGroupId());
                    context.startActivity(new Intent(context, CreateOrUpdateGroupActivity.class).putExtra("groupId",getGroupId()));
                }
            });
        }else {
            convertView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // data.get(position) is read at click time, and the extras carry the member's
                    // uid and group nickname.
                    context.startActivity(new Intent(context,PersonalFolderActivity.class)
                            .putExtra("userId",data.get(position).getUid())
                            .putExtra("groupNickName",data.get(position).getNickName()));
                }
            });
        }

        // This check runs after the else branch has already set the profile listener, so for the
        // minus tile that listener is replaced here.
        if (entity.getUid() == SUBTRACTION_SIGN_ID){
            holder.avatarthumbnail.setImageResource(R.drawable.sub_grid);
            holder.name.setText("");
            convertView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Log.e("GroupMembersAdapter","groupId:"+getGroupId());
                    context.startActivity(new Intent(context,DelCrowdMemberActivity.class).putExtra("groupId",getGroupId()));
                }
            });
        }

        return convertView;
    }

    /**
     * Context must be a GroupInfoActity. The cast runs only when a sentinel tile is clicked.
     */
    private int getGroupId(){
       return ((GroupInfoActity)context).getGroupId();
    }
    class ViewHolder {
        ImageView avatarthumbnail;
        TextView name;

    }


}
