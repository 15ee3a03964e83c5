/*
 * Applies a group-rename push. parsingJson wraps the decoded CustomGroupPushEntity. toDealWith
 * reads gId and the new name, found under the key tip, from the entity's data JSON. It renames the
 * stored group and, if the group has a recent-list entry, renames that entry too. A malformed
 * payload raises JSONException, which is printed, and nothing is changed.
 */
package com.galdarix.staff.client.port.messagefactory;

import android.content.Context;

import com.galdarix.staff.client.app.EntityDB;
import com.galdarix.staff.client.entity.CustomGroupPushEntity;
import com.galdarix.staff.client.entity.TranObject;
import com.galdarix.staff.client.port.messageinterface.PushMessage;
import com.galdarix.staff.client.util.JsonParser.JSONObjectMutualParser;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 修改群名
 */
public class ChangeGroupNameMessage implements PushMessage {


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
            String tip = js.getString("tip");
            // Here the tip value is used as the new group name, not as a message to show.
            entityDB.changeGroupName(gId,tip);
            boolean isHasRencentInfo=entityDB.isRecentInfoHasId(gId);
            // When the group has no recent entry this step is skipped, so a rename never creates
            // one.
            if (isHasRencentInfo){
                entityDB.updateRecentMsgUserInfo(gId,tip,"");
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }

    }

    private void changeGroupInfo() {

    }
}
