/*
 * Lists friend requests sent to the current user, loaded through load, and lets the user accept or
 * refuse pending ones. load fetches requests using the activity's uid and the base class's page
 * value, then hands the parsed list to the base class. When a button's server call succeeds, the
 * request's state field is updated, the request is broadcast as a friend-request response, and the
 * list is redrawn. The state alone decides which buttons or label a row shows. Accepting also
 * stores the new friend, marks it unread and adds a greeting to recent messages. The Activity
 * passed in must be a FriendRequestActivity, since the current uid is read from it.
 */
package com.galdarix.staff.client.adapter;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.galdarix.staff.client.api.BaseApi;
import com.galdarix.staff.client.api.SocialApi;
import com.galdarix.staff.client.app.Constants;
import com.galdarix.staff.client.app.EntityDB;
import com.galdarix.staff.client.app.HttpPort;
import com.galdarix.staff.client.app.SharePreferenceUtil;
import com.galdarix.staff.client.app.UnreadFriendDao;
import com.galdarix.staff.client.callback.GetUserInfo;
import com.galdarix.staff.client.util.SendBroadcast;
import com.galdarix.staff.client.entity.AddFriendRequestOrRespond;
import com.galdarix.staff.client.entity.FriendRequest;
import com.galdarix.staff.client.entity.FriendsUserInfoEntity;
import com.galdarix.staff.client.entity.UserInfo;
import com.galdarix.staff.client.pinnerhelper.PinyinLetterHelper;
import com.galdarix.staff.client.ui.FriendRequestActivity;

import org.talleren.baselibrary.R;

public class ItemFriendRequestAdapter extends PageActiveBaseAdapter<FriendRequest>{

    private Context context;
    private LayoutInflater layoutInflater;

    public ItemFriendRequestAdapter(Activity context) {
        super(context);
        this.context = context;
        this.layoutInflater = LayoutInflater.from(context);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A holder is created once per inflated view and kept in its tag; recycled views reuse it.
        if (convertView == null) {
            convertView = layoutInflater.inflate(R.layout.item_friend_request, null);
            ViewHolder viewHolder = new ViewHolder(convertView);
            convertView.setTag(viewHolder);
        }
        initializeViews(getItem(position), (ViewHolder) convertView.getTag(), position);
        return convertView;
    }

    private void initializeViews(final FriendRequest object, final ViewHolder holder, final int position) {
        holder.requestUser.setText(object.Name);
        // The state string chooses the row: "申请" shows both buttons, while "同意", "拒绝" and "成功"
        // hide them and show a label.
        switch (object.state) {
            case "同意":
                holder.accept.setVisibility(View.INVISIBLE);
                holder.refuse.setVisibility(View.INVISIBLE);
                holder.operated.setVisibility(View.VISIBLE);
                holder.operated.setText("对方同意");
                break;
            case "拒绝":
                holder.accept.setVisibility(View.INVISIBLE);
                holder.refuse.setVisibility(View.INVISIBLE);
                holder.operated.setVisibility(View.VISIBLE);
                holder.operated.setText("已拒绝");
                break;
            case "申请":
                holder.accept.setVisibility(View.VISIBLE);
                holder.refuse.setVisibility(View.VISIBLE);
                holder.operated.setVisibility(View.INVISIBLE);
                // Pending rows clear the label because a recycled view may still carry text from
                // an earlier row.
                holder.operated.setText("");
                // The state is changed locally and sent to the peer only once the server has
                // recorded the answer; a failed request leaves the row pending.
                holder.accept.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // fuid is passed as the peer and uid as the current user, with 0 for gid.
                        requestAccept(object.fuid, object.uid, 0, object);
                    }
                });
                holder.refuse.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        requestDecline(object.fuid, object.uid, 0, object);
                    }
                });
                break;
            case "成功":
                holder.accept.setVisibility(View.INVISIBLE);
                holder.refuse.setVisibility(View.INVISIBLE);
                holder.operated.setVisibility(View.VISIBLE);
                holder.operated.setText("已同意");
                break;
            // Unknown states change nothing, so the row keeps whatever a recycled view last
            // showed.
            default:
                break;
        }

    }

    /**
     * On success the request's state changes, the peer is told and the new friend is saved
     * locally; the list redraws the row from the state, whichever view now shows it.
     */
    public void requestAccept(final int peerUid, int muid, int gid, final FriendRequest object) {
        // A server-reported error toasts its message and a transport failure toasts a fixed
        // network message. In both cases the state is left as it was.
        SocialApi.getInstance(context).agreeToBeFriend(peerUid, muid ,new BaseApi.JsonResponseResolverCallback() {

            @Override
            public void onDataSuccess(String jsonData, String entireJsonResponseContent, String msg) {
                // toSendUdpMsg serializes the object when called, so the state must be set first.
                // Changing it afterwards does not alter what was sent.
                object.state = "同意";
                toSendUdpMsg(object);
                // The peer reads "同意"; this list shows the row as accepted here ("已同意").
                object.state = "成功";
                notifyDataSetChanged();
                // Runs after the row is redrawn, so the list updates without waiting for the
                // profile fetch that saves the friend.
                toSaveInfo(peerUid);
            }

            @Override
            public void onDataError(int errorCode, String errorMsg, String content) {
                Toast.makeText(context, errorMsg, Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onRequestFailure(int httpErrorCode, String httpErrorMsg) {
                Toast.makeText(context, "网络原因，操作不成功", Toast.LENGTH_SHORT).show();

            }
        });
    }

    /**
     * Same flow as requestAccept without the local save: the state becomes "拒绝" and is sent as is,
     * and here gid is forwarded to the server.
     */
    public void requestDecline(int peerUid, int muid, int gid, final FriendRequest object) {
        SocialApi.getInstance(context).refuseToBeFriend(peerUid, muid, gid, new BaseApi.JsonResponseResolverCallback() {

            @Override
            public void onDataSuccess(String jsonData, String entireJsonResponseContent, String msg) {
                object.state = "拒绝";
                toSendUdpMsg(object);
                notifyDataSetChanged();
            }

            @Override
            public void onDataError(int errorCode, String errorMsg, String content) {
                Toast.makeText(context, errorMsg, Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onRequestFailure(int httpErrorCode, String httpErrorMsg) {
                Toast.makeText(context, "网络原因，操作不成功", Toast.LENGTH_SHORT).show();

            }
        });
    }

    public void toMyRequests (){
        // Parsed results go to simpleAppendDataHandling from the base class; the error and failure
        // callbacks leave the list as it is.
        SocialApi.getInstance(context).applyToMe(getUid(), getPage(), new BaseApi.JsonResponseResolverCallback() {
            @Override
            public void onDataSuccess(String jsonData, String entireJsonResponseContent, String msg) {
                simpleAppendDataHandling(FriendRequest.arrayFriendRequestFromData(jsonData));
            }
            @Override
            public void onDataError(int errorCode, String errorMsg, String content) {

            }

            @Override
            public void onRequestFailure(int httpErrorCode, String httpErrorMsg) {

            }
        });
    }
    /**
     * Throws ClassCastException unless the adapter was built with a FriendRequestActivity.
     */
    private int getUid() {
        return ((FriendRequestActivity) context).getUid();
    }

    @Override
    public void load() {
        toMyRequests();
    }

    @Override
    public void endLoading() {

    }

    static class ViewHolder {
        TextView requestUser;
        TextView operated;
        Button refuse;
        Button accept;

        ViewHolder(View view) {
            requestUser = (TextView) view.findViewById(R.id.request_user);
            operated = (TextView) view.findViewById(R.id.operated);
            refuse = (Button) view.findViewById(R.id.refuse);
            accept = (Button) view.findViewById(R.id.accept);
        }
    }

    private void toSaveInfo(final int uid) {
        HttpPort httpPort = new HttpPort(context);
        httpPort.getUserInfo(uid, new GetUserInfo() {
            @Override
            public void onEnd(UserInfo userInfo) {
                UserInfo.DataEntity user = userInfo.data;
                // The pinyin first letter of the name is stored with the friend, in the same
                // letter field that contact lists use for their letter headers.
                String letter = PinyinLetterHelper.getPinyinFirstLetter(user.getName());
                FriendsUserInfoEntity entity = new FriendsUserInfoEntity(uid, user.getName(), user.getImg(), letter);
                EntityDB.getInstance(context).saveOrUpdateFriendsUserInfo(entity);
                // The unread marker is stored under the signed-in user's id from shared
                // preferences, so it belongs to that account.
                UnreadFriendDao unreadFriend = UnreadFriendDao.getInstance(context, SharePreferenceUtil.getInstance(context).getId());
                unreadFriend.insertUnreadNewFriend(uid);
                String content = "您与" + user.getName() + "已经成为好友，现在你们可以聊天了。";
                // The time is the current epoch milliseconds written as a decimal string.
                String time = String.valueOf(System.currentTimeMillis());
                EntityDB.getInstance(context).saveRecentMsg(Constants.P2P_CHAT_MSG, uid, user.getName(), user.getImg(), content,
                        time, "text", 0);
            }
        });
    }

    private void toSendUdpMsg(FriendRequest object) {
        String data = new Gson().toJson(object);
        // The response is built from ADD_FRIEND_RESPOND, the current uid, the request's cuid and
        // the request JSON, then handed to SendBroadcast.sendBroadcastUser.
        AddFriendRequestOrRespond respond = new AddFriendRequestOrRespond(Constants.ADD_FRIEND_RESPOND, getUid(), object.cuid, data);
        if (respond != null) {
            SendBroadcast.sendBroadcastUser(context, respond);
        }
    }
}
