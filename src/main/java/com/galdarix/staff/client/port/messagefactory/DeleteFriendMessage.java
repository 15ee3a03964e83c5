/*
 * Handles a push saying the other side deleted this user as a friend. parsingJson wraps the
 * decoded DelFriendRequestOrResponse in a TranObject, and toDealWith deletes the recent-chat entry
 * keyed by the sender's id.
 */
package com.galdarix.staff.client.port.messagefactory;

import android.content.Context;

import com.galdarix.staff.client.app.EntityDB;
import com.galdarix.staff.client.entity.DelFriendRequestOrResponse;
import com.galdarix.staff.client.entity.TranObject;
import com.galdarix.staff.client.port.messageinterface.PushMessage;
import com.galdarix.staff.client.util.JsonParser.JSONObjectMutualParser;

/**
 * 删除好友
 */
public class DeleteFriendMessage implements PushMessage {

    private Context context;




    @Override
    public TranObject parsingJson(String json) {
        TranObject<DelFriendRequestOrResponse> tranObject = new TranObject<DelFriendRequestOrResponse>();
        JSONObjectMutualParser<DelFriendRequestOrResponse> pushEntityJSONObjectMutualParser = new JSONObjectMutualParser<DelFriendRequestOrResponse>() {
        };
        DelFriendRequestOrResponse pushEntity = pushEntityJSONObjectMutualParser.parseToObject(json);
        tranObject.setDataType(pushEntity.getDataType());
        tranObject.setData(pushEntity);


        return tranObject;
    }

    @Override
    public void toDealWith(Context context, TranObject tranObject) {
        this.context = context;
        EntityDB entityDB = EntityDB.getInstance(context);
        DelFriendRequestOrResponse delResp = (DelFriendRequestOrResponse) tranObject.getData();

        try {
            // This handler removes only the recent-chat entry. Any exception from the database
            // call is printed and swallowed, so a failure ends the handling with nothing else
            // done.
            entityDB.deleteRecentlyChat(delResp.getSenderId());
        } catch (Exception e) {
            e.printStackTrace();
        }

    }


}
