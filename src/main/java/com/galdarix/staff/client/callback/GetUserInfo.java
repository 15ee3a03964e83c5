package com.galdarix.staff.client.callback;

import android.util.Log;

import com.google.gson.Gson;
import com.galdarix.staff.client.entity.UserInfo;
import com.galdarix.staff.client.util.JsonParser.BaseHttpCallBack;

/**
 * Answer of HttpPort.getUserInfo: the whole reply parsed into a UserInfo and handed to onEnd.
 */
public abstract class GetUserInfo extends BaseHttpCallBack {

    @Override
    public void onSucceed(String json) {
        // The whole reply is parsed, not a data field. A malformed reply makes Gson throw
        // JsonSyntaxException out of onSucceed.
        onEnd(new Gson().fromJson(json, UserInfo.class));
    }

    @Override
    public void onFailed(int result, String msg) {
        Log.w("GetUserInfo", "user info failed: " + result + " " + msg);
    }

    public abstract void onEnd(UserInfo userInfo);
}
