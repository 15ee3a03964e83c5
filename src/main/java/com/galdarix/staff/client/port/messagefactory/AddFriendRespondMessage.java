/*
 * Handles the other side's answer to a friend request. parsingJson decodes the push into an
 * AddFriendRequestOrRespond and wraps it in a TranObject with its data type. toDealWith then
 * decodes the wrapped data string again, this time as a FriendRequest. When the state is the
 * agreed value, the sender's profile is fetched asynchronously. In the callback the friend is
 * stored with a pinyin initial, counted as an unread new friend for the logged-in user, written
 * into the recent-message list and announced by a notification that opens ChatActivity for that
 * user.
 */
package com.galdarix.staff.client.port.messagefactory;

import android.content.Context;
import android.content.Intent;

import com.galdarix.staff.client.app.Constants;
import com.galdarix.staff.client.app.EntityDB;
import com.galdarix.staff.client.app.HttpPort;
import com.galdarix.staff.client.app.SharePreferenceUtil;
import com.galdarix.staff.client.app.UnreadFriendDao;
import com.galdarix.staff.client.callback.GetUserInfo;
import com.galdarix.staff.client.entity.AddFriendRequestOrRespond;
import com.galdarix.staff.client.entity.FriendRequest;
import com.galdarix.staff.client.entity.FriendsUserInfoEntity;
import com.galdarix.staff.client.entity.TranObject;
import com.galdarix.staff.client.entity.UserInfo;
import com.galdarix.staff.client.pinnerhelper.PinyinLetterHelper;
import com.galdarix.staff.client.port.messageinterface.PushMessage;
import com.galdarix.staff.client.ui.ChatActivity;
import com.galdarix.staff.client.util.JsonParser.JSONObjectMutualParser;
import com.galdarix.staff.client.util.NewMessageNotification;

/**
 * 添加好友响应
 */
public class AddFriendRespondMessage implements PushMessage {
    private Context context;

    private EntityDB entityDB;

    @Override
    public TranObject parsingJson(String json) {
        TranObject<AddFriendRequestOrRespond> tranObject = new TranObject<AddFriendRequestOrRespond>();
        JSONObjectMutualParser<AddFriendRequestOrRespond> respondJSONObjectMutualParser = new JSONObjectMutualParser<AddFriendRequestOrRespond>() {
        };
        AddFriendRequestOrRespond respond = respondJSONObjectMutualParser.parseToObject(json);
        tranObject.setDataType(respond.getDataType());
        tranObject.setData(respond);

        return tranObject;
    }

    @Override
    public void toDealWith(final Context context, TranObject tranObject) {
        this.context = context;

        // Kept in a field because saveRecentData, which runs later inside the HttpPort callback,
        // reads it.
        this.entityDB = EntityDB.getInstance(context);

        if (tranObject != null) {

            AddFriendRequestOrRespond respondObject = (AddFriendRequestOrRespond) tranObject.getData();

            String data = respondObject.getData();
            // The payload's data field is itself JSON text, so it is parsed a second time to get
            // the uid and state.
            final FriendRequest respond = gson.fromJson(data, FriendRequest.class);

            if (respond.state.equals("同意")) {// 对方同意添加好友
                new HttpPort(context).getUserInfo(respond.uid, new GetUserInfo() {
                    @Override
                    public void onEnd(UserInfo userInfo) {
                        UserInfo.DataEntity user = userInfo.data;
                        String letter = PinyinLetterHelper.getPinyinFirstLetter(user.Name);
                        //保存联系人
                        entityDB.saveOrUpdateFriendsUserInfo(new FriendsUserInfoEntity(respond.uid, user.Name, user.Img, letter));
                        //保存未读新联系人数
                        UnreadFriendDao.getInstance(context, SharePreferenceUtil.getInstance(context).getId()).insertUnreadNewFriend(respond.uid);
                        //保存消息列表
                        String message = "您与" + user.getName() + "已经成为好友，现在你们可以聊天了。";
                        // The time is kept as a millisecond string, the form saveRecentData and
                        // EntityDB take.
                        String date = String.valueOf(System.currentTimeMillis());
                        // The friendship notice is recorded as a point-to-point chat entry with an
                        // unread count of 0.
                        saveRecentData(Constants.P2P_CHAT_MSG, respond.uid, user.getName(), user.getImg(), message, date, "text", 0);

                        //发送通知
                        Intent intent = new Intent(context, ChatActivity.class).putExtra("userId", respond.uid);
                        NewMessageNotification.notify(context, message, intent);
                    }
                });

            } else if (respond.state.equals("拒绝")) {// 对方拒绝添加好友


            }
        }


    }

    /**
     * 保存消息列表
     *
     * @param dataType 类型
     * @param newsId   消息编号
     * @param Name     消息发送者名字
     * @param Img      消息发送者头像
     * @param message  消息内容
     * @param time     消息接受的时间
     * @param type     消息类型
     * @param newsNo 未读消息数
     */
    private void saveRecentData(int dataType, int newsId, String Name, String Img, String message, String time, String type, int newsNo) {
        // The update call is not given dataType, Name or Img; those are passed only when a new
        // entry is saved. For example, a second acceptance from uid 42 rewrites only the message,
        // type, time and count of its existing entry.
        boolean has = entityDB.isRecentInfoHasId(newsId);
        if (has) {
            entityDB.updateRecentMsg(newsId, message, type, String.valueOf(time), newsNo);
        } else {
            entityDB.saveRecentMsg(dataType, newsId, Name, Img, message, time, type, newsNo);
        }

    }
}
