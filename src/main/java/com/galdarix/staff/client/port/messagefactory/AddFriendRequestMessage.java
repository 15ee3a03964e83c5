/*
 * Handles a pushed friend request across two calls on the same instance. parsingJson only keeps
 * the raw JSON and returns an empty TranObject. toDealWith later parses that stored text into an
 * AddFriendRequestOrRespond, looks up the sender's profile over HttpPort and raises a notification
 * that opens FriendRequestActivity. toDealWith therefore needs parsingJson to have run first on
 * this object, and it does not read the TranObject it is given.
 */
package com.galdarix.staff.client.port.messagefactory;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.galdarix.staff.client.app.HttpPort;
import com.galdarix.staff.client.callback.GetUserInfo;
import com.galdarix.staff.client.entity.AddFriendRequestOrRespond;
import com.galdarix.staff.client.entity.TranObject;
import com.galdarix.staff.client.entity.UserInfo;
import com.galdarix.staff.client.port.messageinterface.PushMessage;
import com.galdarix.staff.client.ui.FriendRequestActivity;
import com.galdarix.staff.client.util.NewMessageNotification;

/**
 * 解析发送对方添加好友的请求消息
 */
public class AddFriendRequestMessage implements PushMessage {
    private Context context;

    /**
     * Raw push text saved by parsingJson for toDealWith; when it is null or empty, toDealWith does
     * nothing.
     */
    private String json;

    @Override
    public TranObject parsingJson(String json) {
        this.json = json;
        return new TranObject<AddFriendRequestOrRespond>();

    }

    @Override
    public void toDealWith(final Context context, TranObject tranObject) {
        this.context = context;
        if (!TextUtils.isEmpty(json)) {
            final AddFriendRequestOrRespond request = gson.fromJson(json, AddFriendRequestOrRespond.class);
            final Intent intent = new Intent(context, FriendRequestActivity.class);
            HttpPort http = new HttpPort(context);
            http.getUserInfo(request.getSenderId(), new GetUserInfo() {
                @Override
                public void onEnd(UserInfo userInfo) {
                    // If the profile has no usable name, this empty default stays, so the
                    // notification text is only the request data.
                    String uName = "";
                    try {
                        uName = userInfo.data.getName();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    NewMessageNotification.notify(context, uName, uName + request.getData(), intent);
                }
            });

        }
    }
}
