/*
 * Handles a push saying a member left a group. parsingJson wraps the push as a
 * CustomGroupPushEntity. toDealWith reads gId, operateUserId and tip from the entity's nested JSON
 * and deletes that member from the group's user info. If the group has a recent-chat row, it
 * updates that row with the tip and saves the tip as a group chat message under the tip sender id.
 * Unlike the removal handler, there is no separate branch for the local user, and the tip message
 * is saved only when a recent-chat row exists.
 */
package com.galdarix.staff.client.port.messagefactory;

import android.content.Context;

import com.galdarix.staff.client.app.Constants;
import com.galdarix.staff.client.app.EntityDB;
import com.galdarix.staff.client.entity.CustomGroupPushEntity;
import com.galdarix.staff.client.entity.TranObject;
import com.galdarix.staff.client.port.messageinterface.PushMessage;
import com.galdarix.staff.client.util.JsonParser.JSONObjectMutualParser;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 类描述：解析群员主动退群
 */
public class QuitGroupMessage implements PushMessage {
    @Override
    public TranObject parsingJson(String json) {
        TranObject<CustomGroupPushEntity> translate = new TranObject<>();
        JSONObjectMutualParser<CustomGroupPushEntity> pushEntityJSONObjectMutualParser = new JSONObjectMutualParser<CustomGroupPushEntity>() {
        };
        CustomGroupPushEntity pushEntity = pushEntityJSONObjectMutualParser.parseToObject(json);
        translate.setDataType(pushEntity.getDataType());
        translate.setData(pushEntity);
        return translate;
    }

    @Override
    public void toDealWith(Context context, TranObject translateObject) {
        //更新群成员数据
        EntityDB entityDB = EntityDB.getInstance(context);
        // The cast requires a TranObject produced by parsingJson.
        CustomGroupPushEntity customGroupPushEntity = (CustomGroupPushEntity) translateObject.getData();
        try {
            JSONObject groupObject = new JSONObject(customGroupPushEntity.getData());
            // All three fields are read before any database change, so a missing one throws
            // JSONException and leaves local data unchanged.
            int gId = groupObject.getInt("gId");
            int id = groupObject.getInt("operateUserId");
            String tip = groupObject.getString("tip");
            // The member row goes whether or not the tip is saved below.
            entityDB.deleteGroupUserInfo(gId, id);
            //保存本地的变更信息
            if (entityDB.isRecentInfoHasId(gId)) {
                // One timestamp is used for both the recent entry and the saved message, so they
                // match.
                long time = System.currentTimeMillis();
                entityDB.updateRecentMsg(gId, tip, "text", String.valueOf(time), 1);
                // Tip messages use the shared tip sender id with an empty avatar.
                int senderId = Constants.GROUP_CHAT_TIP_ID;
                String avatar = "";
                entityDB.saveGroupChatMsg(gId, senderId, avatar, tip, "text", time, "", "", 1);
            }
        } catch (JSONException e) {
            // JSON errors are only printed, and the push is dropped.
            e.printStackTrace();
        }
    }
}
