/*
 * Handles a push saying that a member joined a group. parsingJson wraps the decoded
 * CustomGroupPushEntity in a TranObject. toDealWith reads gId, operateUserId and tip from the
 * entity's data JSON. It writes the tip into the group's chat history, and into the group's
 * recent-list entry when one exists. It then fetches the operating user's profile asynchronously,
 * records that user as a group member and passes the profile to UpdateUserInfo. A missing or
 * non-integer key throws JSONException before anything is written, and the exception is only
 * printed.
 */
package com.galdarix.staff.client.port.messagefactory;

import android.content.Context;
import android.graphics.Bitmap;

import com.galdarix.staff.client.app.Constants;
import com.galdarix.staff.client.app.EntityDB;
import com.galdarix.staff.client.app.HttpPort;
import com.galdarix.staff.client.app.SharePreferenceUtil;
import com.galdarix.staff.client.callback.GetUserInfo;
import com.galdarix.staff.client.chat.util.UpdateUserInfo;
import com.galdarix.staff.client.entity.CustomGroupPushEntity;
import com.galdarix.staff.client.entity.GroupUserInfoEntity;
import com.galdarix.staff.client.entity.TranObject;
import com.galdarix.staff.client.entity.UserInfo;
import com.galdarix.staff.client.port.messageinterface.PushMessage;
import com.galdarix.staff.client.util.JsonParser.JSONObjectMutualParser;
import com.galdarix.staff.client.util.Utils;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;
import org.talleren.combine9bitmap.BitmapUtil;

/**
 * 新增群人推送
 */
public class AddMemberMessage implements PushMessage {

    private Context context;

    private EntityDB entityDB;

    @Override
    public TranObject parsingJson(String json) {
        TranObject<CustomGroupPushEntity> tranObject = new TranObject<CustomGroupPushEntity>();
        JSONObjectMutualParser<CustomGroupPushEntity> pushEntityJSONObjectMutualParser = new JSONObjectMutualParser<CustomGroupPushEntity>() {
        };
        CustomGroupPushEntity pushEntity = pushEntityJSONObjectMutualParser.parseToObject(json);
        tranObject.setDataType(pushEntity.getDataType());
        tranObject.setData(pushEntity);


        return tranObject;
    }

    @Override
    public void toDealWith(final Context context, TranObject tranObject) {
        this.context = context;

        // Kept in a field because toSaveGroupUser, which runs later from the HttpPort callback,
        // reads it.
        this.entityDB = EntityDB.getInstance(context);


        final CustomGroupPushEntity pushEntity = (CustomGroupPushEntity) tranObject.getData();
        try {
            JSONObject js = new JSONObject(pushEntity.getData());
            final int gId = js.getInt("gId");
            final int operateUserId = js.getInt("operateUserId");
            String tip = js.getString("tip");

            // Only an existing recent entry is updated, and no new one is created for the group.
            // The tip is still saved as a group chat message under GROUP_CHAT_TIP_ID, with the
            // same timestamp.
            boolean isHasRencentInfo = entityDB.isRecentInfoHasId(gId);
            long date = System.currentTimeMillis();
            if (isHasRencentInfo) {
                // The entry gets the tip text, the current time and an unread count of 1.
                entityDB.updateRecentMsg(gId, tip, "text",
                        String.valueOf(date), 1);
            }
            //保存群消息

            entityDB.saveGroupChatMsg(gId, Constants.GROUP_CHAT_TIP_ID, "", tip, "text",
                    date, "", "", 1);

            // The member is saved only after the profile request answers. The fetched name and
            // image are stored under gId, and the same profile then goes to UpdateUserInfo for
            // that user id.
            new HttpPort(context).getUserInfo(operateUserId, new GetUserInfo() {
                @Override
                public void onEnd(UserInfo userInfo) {
                    toSaveGroupUser(gId,operateUserId, userInfo);
                    UpdateUserInfo.updateUserInfo(context,operateUserId,userInfo.data);
                }
            });

        } catch (JSONException e) {
            e.printStackTrace();
        }

    }

    /**
     * Saves or updates uid as a member of group gid, using the name and avatar from the fetched
     * profile.
     */
    private void toSaveGroupUser(int gid, int uid, UserInfo userInfo) {
        UserInfo.DataEntity member = userInfo.data;
        entityDB.saveOrUpdateGroupUserInfo(gid, new GroupUserInfoEntity(uid, member.getName(), member.getImg()));
    }

    /***
     * 更改群组头像
     */
    private void changeGroupAvatar(int groupId) {
        // Collects each stored member's avatar, loads the avatars as bitmaps and combines them
        // into one image. The image is named from the id (group 7 gives group_avatar_7), and its
        // file path is recorded for the logged-in user.
        String groupAvatarName = "group_avatar_" + String.valueOf(groupId);
        List<GroupUserInfoEntity> members = entityDB.getAllGroupUserInfo(groupId);
        // If the group has no stored members, nothing is built or saved.
        if (members.size() > 0) {
            try {
                List<String> memberAvatars = new ArrayList<String>();
                for (GroupUserInfoEntity single : members) {
                    memberAvatars.add(single.getAvatar());
                }
                List<Bitmap> bitmaps = Utils.getBitmapFromUrl(context, memberAvatars);
                Utils.getCombine9(context,context.getResources(), groupAvatarName, bitmaps,null);

                entityDB.saveCombineGroupAvatar(
                        SharePreferenceUtil.getInstance(context).getId(),
                        groupAvatarName,
                        BitmapUtil.getCombine9FilePath(groupAvatarName),
                        true);

                // The source bitmaps are freed once the combined image has been saved; null or
                // already recycled entries are skipped.
                for (Bitmap temporary : bitmaps) {
                    if (temporary != null && !temporary.isRecycled()) {
                        temporary.recycle();
                        System.gc();
                    }
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }
}
