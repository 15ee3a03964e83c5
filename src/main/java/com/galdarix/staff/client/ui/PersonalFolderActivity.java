/*
 * Builds a profile screen for the userId extra. Which button shows depends on friendship in the
 * local database and on whether the id is the signed-in user's, while name, avatar, phone and
 * address arrive later from the server. A friend request goes to the server first; only on success
 * is the notice broadcast and the button disabled.
 */
package com.galdarix.staff.client.ui;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.galdarix.staff.client.api.BaseApi;
import com.galdarix.staff.client.api.SocialApi;
import com.galdarix.staff.client.app.Constants;
import com.galdarix.staff.client.app.EntityDB;
import com.galdarix.staff.client.app.HttpPort;
import com.galdarix.staff.client.callback.GetUserInfo;
import com.galdarix.staff.client.entity.AddFriendRequestOrRespond;
import com.galdarix.staff.client.entity.TranObject;
import com.galdarix.staff.client.entity.UserInfo;
import com.galdarix.staff.client.ui.base.BaseActionBarActivity;
import com.galdarix.staff.client.util.GlideImageFacade;
import com.galdarix.staff.client.util.SendBroadcast;

import org.talleren.baselibrary.R;

/**
 * A user's profile (extra "userId", and "groupNickName" when opened from a group): name, avatar,
 * phone and address from the server; a friend can be messaged, anyone else asked to be a friend,
 * which also pushes the request (8001) to that user.
 */
public class PersonalFolderActivity extends BaseActionBarActivity {
    int userId;
    ImageView avatar;
    TextView name, groupNickName, mobile, address;
    Button sendMessage, addFriend;

    @Override
    public void getMessage(TranObject msg) {

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_personal_folder);
        setTitle("详细资料");
        userId = extractIntentIntExtra("userId");
        avatar = (ImageView) findViewById(R.id.avatar);
        name = (TextView) findViewById(R.id.name);
        groupNickName = (TextView) findViewById(R.id.group_nick_name);
        mobile = (TextView) findViewById(R.id.mobile);
        address = (TextView) findViewById(R.id.address);
        sendMessage = (Button) findViewById(R.id.send_message);
        addFriend = (Button) findViewById(R.id.add_friend);

        // The group nickname line appears only when the extra is present and non-empty; otherwise
        // it is hidden.
        String nick = extractIntentStringExtra("groupNickName");
        if (!TextUtils.isEmpty(nick))
            groupNickName.setText("群昵称：" + nick);
        setVisibleViews(!TextUtils.isEmpty(nick), groupNickName);
        // At most one button shows: a friend gets the message button, anyone else the add button,
        // and the user's own profile neither; for example userId equal to getUid hides both.
        boolean isFriend = EntityDB.getInstance(this).isHasFriends(userId);
        boolean isSelf = userId == getUid();
        setVisibleViews(isFriend && !isSelf, sendMessage);
        setVisibleViews(!isFriend && !isSelf, addFriend);

        sendMessage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(getBaseActivity(), ChatActivity.class).putExtra("userId", userId));
                // The profile is closed, so going back from the chat does not return to it.
                finish();
            }
        });
        addFriend.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                applyToBeFriend();
            }
        });
        // Until onEnd arrives, the text and image views keep what the layout gives them.
        new HttpPort(this).getUserInfo(userId, new GetUserInfo() {
            @Override
            public void onEnd(UserInfo userInfo) {
                UserInfo.DataEntity user = userInfo.data;
                name.setText(user.getName());
                mobile.setText("手机：" + user.getMobile());
                address.setText("地址：" + user.getAddress());
                GlideImageFacade.loadAvatar(avatar, user.getImg());
            }
        });
    }

    private void applyToBeFriend() {
        // Every branch of the callback below stops this dialog.
        startMaterialProgressDialog("正在发送...");
        SocialApi.getInstance(this).applyToBeFriend(userId, getUid(), new BaseApi.JsonResponseResolverCallback() {
            @Override
            public void onDataSuccess(String jsonData, String entireJsonResponseContent, String msg) {
                stopMaterialProgressDialog();
                // The other phone shows this text after the sender's name.
                SendBroadcast.sendBroadcastUser(getBaseActivity(),
                        new AddFriendRequestOrRespond(Constants.ADD_FRIEND_REQUEST, getUid(), userId, "请求添加您为好友"));
                showToastInfo("好友申请已发送");
                // After a sent request the button stays disabled for the rest of this screen; on
                // an error or a failed request it stays enabled for another try.
                addFriend.setEnabled(false);
            }

            @Override
            public void onDataError(int errorCode, String errorMsg, String entireResultStr) {
                stopMaterialProgressDialog();
                showToastInfo(errorMsg);
            }

            @Override
            public void onRequestFailure(int httpErrorCode, String httpErrorMsg) {
                stopMaterialProgressDialog();
                showToastInfo("网络原因，操作不成功");
            }
        });
    }
}
