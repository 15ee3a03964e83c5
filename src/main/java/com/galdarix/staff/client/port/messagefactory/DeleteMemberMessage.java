/*
 * Handles a group push that removes a member. parsingJson turns the raw push JSON into a
 * TranObject that wraps a CustomGroupPushEntity tagged with its data type. toDealWith reads that
 * entity's nested JSON payload for the group id, the removed user's id and a tip text. If the
 * removed user is the local user, the group's info, data and recent-chat row are deleted.
 * Otherwise only that member is deleted and the tip is stored as a group chat message. toDealWith
 * also stores the context in a field that changeGroupAvatar reads, so that helper depends on
 * toDealWith having run first.
 */
package com.galdarix.staff.client.port.messagefactory;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.Log;

import com.galdarix.staff.client.app.Constants;
import com.galdarix.staff.client.app.EntityDB;
import com.galdarix.staff.client.app.SharePreferenceUtil;
import com.galdarix.staff.client.entity.CustomGroupPushEntity;
import com.galdarix.staff.client.entity.GroupUserInfoEntity;
import com.galdarix.staff.client.entity.TranObject;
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
 * 类描述：解析群主踢人
 */
public class DeleteMemberMessage implements PushMessage {
    /**
     * Set by toDealWith and read by changeGroupAvatar; it stays null until the first toDealWith
     * call.
     */
    private Context context;

    @Override
    public TranObject parsingJson(String json) {
        TranObject<CustomGroupPushEntity> translate = new TranObject<>();
        // The empty braces create an anonymous subclass, so the CustomGroupPushEntity type
        // argument is kept in the class's generic superclass signature at runtime.
        JSONObjectMutualParser<CustomGroupPushEntity> pushEntityJSONObjectMutualParser = new JSONObjectMutualParser<CustomGroupPushEntity>() {
        };
        CustomGroupPushEntity pushEntity = pushEntityJSONObjectMutualParser.parseToObject(json);
        // The wrapper carries both the entity's data type and the entity itself; toDealWith later
        // casts getData back to CustomGroupPushEntity.
        translate.setDataType(pushEntity.getDataType());
        translate.setData(pushEntity);
        return translate;
    }

    @Override
    public void toDealWith(Context context, TranObject translateObject) {
        this.context = context;
        EntityDB entityDB = EntityDB.getInstance(context);
        CustomGroupPushEntity customGroupPushEntity = (CustomGroupPushEntity) translateObject.getData();

        try {
            // The entity's data is itself a JSON string. All three fields are read before any
            // database call, so a missing gId, operateUserId or tip throws JSONException and no
            // local data is changed.
            JSONObject groupObject = new JSONObject(customGroupPushEntity.getData());
            int gId = groupObject.getInt("gId");
            int id = groupObject.getInt("operateUserId");
            String tip = groupObject.getString("tip");

            // The local user's id from SharePreferenceUtil decides the branch: the user who was
            // removed is either this device's user or another member.
            if (id == SharePreferenceUtil.getInstance(context).getId()) {
                Log.i("DeleteMemberMessage", "本地用户被移除群");
                //本地用户被移除群
                entityDB.deleteGroupInfo(gId);
                // The group's info and its data are both deleted, so no trace of the group remains
                // apart from the recent-chat row handled next.
                entityDB.deleteGroupData(gId);
                // The recent-chat row is deleted only if one exists for this group id.
                if (entityDB.isRecentInfoHasId(gId)) {
                    entityDB.deleteRecentlyChat(gId);
                }
            } else {
                //群中其他成员被移除群
                entityDB.deleteGroupUserInfo(gId, id);
                // The recent-chat lookup is done only after the member row has been deleted.
                boolean isHasRencentInfo = entityDB.isRecentInfoHasId(gId);
                // One timestamp is shared by the recent-chat update and the saved tip message, so
                // both carry the same time.
                long date = System.currentTimeMillis();
                if (isHasRencentInfo) {
                    //更新最近聊天
                    entityDB.updateRecentMsg(gId, tip, "text", String.valueOf(date), 1);
                }
                String avatar = "";
                // The tip is saved under Constants.GROUP_CHAT_TIP_ID with an empty avatar, whether
                // or not a recent-chat row exists.
                entityDB.saveGroupChatMsg(gId, Constants.GROUP_CHAT_TIP_ID, avatar, tip, "text", date, "", "", 1);
            }
        } catch (JSONException e) {
            // Malformed or incomplete payloads are only printed, and the push is dropped.
            e.printStackTrace();
        }
    }

    /**
     * 非移除群员，即有另一人以上留在群中，则更换群头像
     */
    private void changeGroupAvatar(int gid) {
        // For gid 12 the file name is "group_avatar_12", so each group has one combined avatar
        // file.
        String fileName = "group_avatar_" + String.valueOf(gid);
        List<GroupUserInfoEntity> groupUserInfoEntityList = EntityDB.getInstance(context).getAllGroupUserInfo(gid);
        // An empty member list leaves the current avatar and the database untouched.
        if (groupUserInfoEntityList.size() > 0) {
            try {
                List<String> url = new ArrayList<>();
                for (GroupUserInfoEntity groupUserInfoEntity : groupUserInfoEntityList) {
                    url.add(groupUserInfoEntity.getAvatar());
                }
                // One bitmap is fetched per member avatar URL, in member-list order, and the
                // bitmaps are combined into the named file. The file's path is then saved for the
                // local user's id.
                List<Bitmap> list = Utils.getBitmapFromUrl(context, url);
                Utils.getCombine9(context, context.getResources(), fileName, list, null);
                String path = BitmapUtil.getCombine9FilePath(fileName);
                EntityDB.getInstance(context).saveCombineGroupAvatar(SharePreferenceUtil.getInstance(context).getId(), fileName, path, true);

                // Bitmaps are recycled only after the combined file has been written; null entries
                // and already recycled ones are skipped.
                for (Bitmap bitmap : list) {
                    if (bitmap != null && !bitmap.isRecycled()) {
                        bitmap.recycle();
                        System.gc();
                    }
                }
            } catch (IOException e) {
                // An IOException skips every remaining step, including the recycling loop.
                e.printStackTrace();
            }
        }
    }
}
