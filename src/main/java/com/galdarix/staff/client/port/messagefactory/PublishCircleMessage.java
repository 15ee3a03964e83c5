/*
 * Counts a new friend-circle post. parsingJson wraps the push in a TranObject holding a
 * CustomGroupPushEntity. toDealWith logs the sender id and raises the stored red-dot count by one.
 */
package com.galdarix.staff.client.port.messagefactory;

import android.content.Context;
import android.util.Log;

import com.galdarix.staff.client.app.SharePreferenceUtil;
import com.galdarix.staff.client.entity.CustomGroupPushEntity;
import com.galdarix.staff.client.entity.TranObject;
import com.galdarix.staff.client.port.messageinterface.PushMessage;
import com.galdarix.staff.client.util.JsonParser.JSONObjectMutualParser;

/**
 * 类描述：发布朋友圈推送消息
 */
public class PublishCircleMessage implements PushMessage {

    @Override
    public TranObject parsingJson(String json) {
        TranObject<CustomGroupPushEntity> translate = new TranObject<>();
        // The anonymous subclass keeps CustomGroupPushEntity in the runtime generic superclass
        // signature.
        JSONObjectMutualParser<CustomGroupPushEntity> pushEntityJSONObjectMutualParser = new JSONObjectMutualParser<CustomGroupPushEntity>() {
        };
        CustomGroupPushEntity pushEntity = pushEntityJSONObjectMutualParser.parseToObject(json);
        translate.setDataType(pushEntity.getDataType());
        translate.setData(pushEntity);
        return translate;
    }

    @Override
    public void toDealWith(Context context, TranObject translateObject) {
        // The cast requires that this TranObject came from parsingJson above.
        CustomGroupPushEntity customGroupPushEntity = (CustomGroupPushEntity) translateObject.getData();
        Log.d(this.getClass().getName(), "接收到发布朋友圈推送" + customGroupPushEntity.getSenderId());
        // Read, add one, write back: a stored count of 3 becomes 4 after one push.
        int number = SharePreferenceUtil.getInstance(context).getCircleFriendRedNumber();
        SharePreferenceUtil.getInstance(context).setCircleFriendRedNumber(number + 1);
    }
}
