/*
 * Reacts to a push saying that a user changed their avatar by fetching that user's full profile
 * again. parsingJson wraps the decoded CustomGroupPushEntity. toDealWith asks SocialApi for the
 * profile of the entity's sender id. The inner callback parses the returned data into a
 * UserInfo.DataEntity and hands it to UpdateUserInfo with the same id. The new avatar therefore
 * comes from the profile response, not from the push itself.
 */
package com.galdarix.staff.client.port.messagefactory;

import android.content.Context;
import android.util.Log;

import com.google.gson.Gson;
import com.galdarix.staff.client.api.BaseApi;
import com.galdarix.staff.client.api.SocialApi;
import com.galdarix.staff.client.chat.util.UpdateUserInfo;
import com.galdarix.staff.client.entity.CustomGroupPushEntity;
import com.galdarix.staff.client.entity.TranObject;
import com.galdarix.staff.client.entity.UserInfo;
import com.galdarix.staff.client.port.messageinterface.PushMessage;
import com.galdarix.staff.client.util.JsonParser.JSONObjectMutualParser;

/**
 * 个人头像变化
 */
public class ChangeOwnAvatarMessage implements PushMessage {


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
    public void toDealWith(Context context, TranObject tranObject) {
        CustomGroupPushEntity pushEntity = (CustomGroupPushEntity) tranObject.getData();
        Log.d(this.getClass().getName(), "接收到修改头像推送" + pushEntity.getSenderId());
        // The sender id goes both to the request and to the callback, so the update is applied to
        // the user the push named.
        SocialApi.getInstance(context).referUserprofileByUid(pushEntity.getSenderId(), new SingleUserInfoCallBack(context, pushEntity.getSenderId()));
    }


    /**
     * The error and failure callbacks are empty, so a failed lookup leaves the local user data as
     * it was.
     */
    class SingleUserInfoCallBack extends BaseApi.JsonResponseResolverCallback {

        private Context context;

        private int senderId;

        public SingleUserInfoCallBack(Context context, int senderId) {
            this.context = context;
            this.senderId = senderId;
        }

        @Override
        public void onDataSuccess(String jsonData, String entireJsonResponseContent, String msg) {
            UserInfo.DataEntity user = new Gson().fromJson(jsonData, UserInfo.DataEntity.class);
            Log.i(this.getClass().getName(), "获取要修改对象的个人信息：" + user.toString());
            UpdateUserInfo.updateUserInfo(context, senderId, user);
        }

        @Override
        public void onDataError(int errorCode, String errorMsg, String content) {

        }

        @Override
        public void onRequestFailure(int httpErrorCode, String httpErrorMsg) {

        }
    }
}
