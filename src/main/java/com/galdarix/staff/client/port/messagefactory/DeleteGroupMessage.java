/*
 * Handles a push saying a group was removed. parsingJson wraps the decoded CustomGroupPushEntity.
 * toDealWith reads gId from the entity's data JSON and deletes the group's stored info, its group
 * data and, if present, its recent-list entry. A payload without an integer gId throws
 * JSONException before any deletion, and the exception is only printed.
 */
package com.galdarix.staff.client.port.messagefactory;

import android.content.Context;
import android.util.Log;

import com.galdarix.staff.client.app.EntityDB;
import com.galdarix.staff.client.entity.CustomGroupPushEntity;
import com.galdarix.staff.client.entity.TranObject;
import com.galdarix.staff.client.port.messageinterface.PushMessage;
import com.galdarix.staff.client.util.JsonParser.JSONObjectMutualParser;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 删除群
 */
public class DeleteGroupMessage implements PushMessage {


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
        EntityDB entityDB = EntityDB.getInstance(context);
        CustomGroupPushEntity pushEntity = (CustomGroupPushEntity) tranObject.getData();


        try {
            JSONObject js = new JSONObject(pushEntity.getData());
            final int gId = js.getInt("gId");
            Log.i("DeleteGroupMessage", "移除群");
            // Group info and group data are removed first, then the recent entry is checked and
            // deleted. A group with no recent entry still loses its stored records.
            entityDB.deleteGroupInfo(gId);
            entityDB.deleteGroupData(gId);
            boolean isHasRencentInfo=entityDB.isRecentInfoHasId(gId);
            if (isHasRencentInfo){
                entityDB.deleteRecentlyChat(gId);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

    }


}
