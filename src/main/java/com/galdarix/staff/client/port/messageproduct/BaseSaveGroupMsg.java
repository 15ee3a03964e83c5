/*
 * Stores an incoming group chat message in the local database and keeps the recent-conversation
 * list current. saveMsg fills the shared fields (database, context, HTTP port) and then calls the
 * subclass's toSave, which unpacks the transfer object and calls one of the three per-type savers;
 * so saveMsg must run before any saver, and setGetMsgService must be called before a voice message
 * is saved. Each saver writes the chat row, fetching the sender's profile over HTTP first when it
 * is not stored, and then the recent row, fetching group data from the server when the group is
 * unknown. A broadcast goes out only when a recent row is newly created.
 */
package com.galdarix.staff.client.port.messageproduct;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.util.Log;

import com.google.gson.Gson;
import com.galdarix.staff.client.api.SocialApi;
import com.galdarix.staff.client.app.Constants;
import com.galdarix.staff.client.app.EntityDB;
import com.galdarix.staff.client.app.HttpPort;
import com.galdarix.staff.client.app.SharePreferenceUtil;
import com.galdarix.staff.client.callback.GetAllGroupMembers;
import com.galdarix.staff.client.callback.GetAllGroupsInfo;
import com.galdarix.staff.client.chat.util.ChatUtils;
import com.galdarix.staff.client.entity.ChatMsgEntity;
import com.galdarix.staff.client.entity.CrowdItem;
import com.galdarix.staff.client.entity.GroupUserInfoEntity;
import com.galdarix.staff.client.entity.GroupUserSession;
import com.galdarix.staff.client.entity.Recorder;
import com.galdarix.staff.client.entity.TranObject;
import com.galdarix.staff.client.entity.UserSession;
import com.galdarix.staff.client.port.messageinterface.ChatMessage;
import com.galdarix.staff.client.service.GetMsgService;
import com.galdarix.staff.client.util.JsonParser.BaseHttpCallBack;
import com.galdarix.staff.client.util.Logger;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class BaseSaveGroupMsg implements ChatMessage {

    private EntityDB entityDB;

    private Context context;

    /**
     * Read only on the voice path, to start the audio download, so it must be set through
     * setGetMsgService before a voice message arrives.
     */
    private GetMsgService getMsgService;

    private HttpPort httpPort;

    private Gson gson = new Gson();

    /**
     * Prefix of the download tag; the message timestamp is appended, e.g. timestamp 12345 gives
     * this prefix followed by "12345".
     */
    private String DOWNLOAD_VOICE_TAG = "group_chat_recieve_voice_";

    @Override
    public void saveMsg(Context context, TranObject tranObject) {
        // The fields are reassigned on every call, and the HTTP callbacks read the context field
        // when they run, so they see whichever context was set last.
        entityDB = EntityDB.getInstance(context);

        this.context = context;
        httpPort = new HttpPort(context);
        Logger.i(context, "BaseSaveGroupMsg");
        // The subclass hook runs only after the fields above are set, since every saver path uses
        // them.
        toSave(tranObject);
    }

    public void setGetMsgService(GetMsgService getMsgService) {
        this.getMsgService = getMsgService;
    }

    /**
     * 这里是抽象方法 由子实现对不同的消息类型进行处理
     * @param tranObject
     */
    public abstract void toSave(TranObject tranObject);

    /**
     * 保存文本信息
     * @param msg
     */
    public void saveTextMsgData(GroupUserSession msg) {
        // 群的id和发送人的id
        int groupId = msg.getGroupId();
        int senderId = msg.getSenderID();
        // 发送的信息
        String message = msg.getContent(gson);
        // 信息类型
        String messageType = "text";
        // 发送的时间
        long date = msg.getTimestamp();
        // 信息发送的状态
        int transfer_Status = 1;
        // 信息未读状体
        int newsCount = 1;
        Log.e("TAG", "add text");
        // The chat row is requested before the recent row, but either may finish later inside an
        // HTTP callback when sender or group data has to be fetched first.
        saveGroupChatMsg(groupId, senderId, message, messageType, date, transfer_Status);
        // The timestamp is turned into a string for the recent table, and 1 is passed as the
        // unread count.
        saveRecentData(groupId, message, String.valueOf(date), messageType, newsCount);
    }

    /**
     * 保存图片信息
     * @param msg
     */
    public void saveImageMsgData(GroupUserSession msg) {
        // 群的id和发送人的id
        int groupId = msg.getGroupId();
        int senderId = msg.getSenderID();
        // 发送的信息
        String message = msg.getContent(gson);
        // 信息类型
        String messageType = "image";
        // 发送的时间
        long date = msg.getTimestamp();
        // 信息发送的状态
        int transfer_Status = 1;
        // 信息未读状体
        int newsCount = 1;
        Log.e("TAG", "add image");
        // Same as the text path apart from the type tag "image".
        saveGroupChatMsg(groupId, senderId, message, messageType, date, transfer_Status);
        saveRecentData(groupId, message, String.valueOf(date), messageType, newsCount);
    }

    /**
     * 保存语音信息
     * @param msg
     */
    public void saveVoiceMsgData(GroupUserSession msg) {
        // 群的id和发送人的id
        int groupId = msg.getGroupId();
        int senderId = msg.getSenderID();
        // 发送的信息
        String message = msg.getContent(gson);
        // 信息类型
        String messageType = "voice";
        // 发送的时间
        long date = msg.getTimestamp();
        // 信息发送的状态
        int transfer_Status = 0;
        // 信息未读状体
        int newsCount = 1;
        Log.e("TAG", "add voice");
        // Voice rows are stored with status 0 where text and image use 1, and saveGroupChatMsg
        // also starts the audio download for this type.
        saveGroupChatMsg(groupId, senderId, message, messageType, date, transfer_Status);
        saveRecentData(groupId, message, String.valueOf(date), messageType, newsCount);
    }

    /**
     * Writes one group chat row: if the sender's profile for this group is not stored it fetches
     * it, saves it and calls itself again; otherwise it builds the row from the stored profile.
     */
    public void saveGroupChatMsg(final int groupId, final int senderId, final String message, final String messageType, final long date,
            final int transfer_Status) {

        // Profiles are looked up by both group and sender, so the same user may be fetched once
        // for each group they post in.
        GroupUserInfoEntity entity = entityDB.getGroupUserInfo(groupId, senderId);
        if (entity == null) {
            // 网络加载获取数据
            httpPort.getUserInfo(senderId, new GetUserImgAndNameInfoCallBack() {

                @Override
                public void onRecieve(String name, String img) {
                    // name and img stay null when the request fails or the reply lacks those keys.
                    GroupUserInfoEntity groupUserInfoEntity = new GroupUserInfoEntity(senderId, name, img);
                    entityDB.saveOrUpdateGroupUserInfo(groupId, groupUserInfoEntity);
                    // The retry finds the profile just saved, so it recurses only once; if the
                    // request fails, the profile is saved without name and image.
                    saveGroupChatMsg(groupId, senderId, message, messageType, date, transfer_Status);
                }
            });
        } else {
            // A group row has no single receiver, so receiver id 0 and an empty receiver name are
            // stored.
            int receiverId = 0;
            String receiverName = "", senderName = "";
            // Display name order is the remark name from ChatUtils, then the nickname, then the
            // plain name; e.g. no remark and an empty nickname gives getName().
            if (!TextUtils.isEmpty(ChatUtils.getRemarkNameHashMap(entity.getUid()))) {
                senderName = ChatUtils.getRemarkNameHashMap(entity.getUid());
            } else if (!TextUtils.isEmpty(entity.getNickName())) {
                senderName = entity.getNickName();
            } else {
                senderName = entity.getName();
            }
            // The stored profile supplies the sender id and avatar; the receiver image is left
            // empty.
            ChatMsgEntity msgEntity = new ChatMsgEntity(entity.getUid(), receiverId, senderName, receiverName, message, messageType, date,
                    entity.getAvatar(), "", transfer_Status);
            // downloadVoice sets the tag on the entity before the row is saved below, so the
            // stored row carries the tag.
            if (messageType.equals("voice")) {
                Logger.d("BaseSaveGroupMsg", "to download group voice file");
                downloadVoice(groupId, msgEntity);
            }
            saveGroupChatMsg(groupId, msgEntity);
        }

    }

    private void saveGroupChatMsg(final int groupId, final ChatMsgEntity msgEntity) {
        entityDB.saveGroupChatMsg(groupId, msgEntity);
    }

    /**
     * Parses the message body as Recorder JSON and asks the service to fetch its file under a tag
     * built from the message time.
     */
    private void downloadVoice(int groupId, ChatMsgEntity msgEntity) {
        String downloadTag = DOWNLOAD_VOICE_TAG + String.valueOf(msgEntity.getDate());
        msgEntity.setTag(downloadTag);
        Gson gson = new Gson();
        Recorder recorder = gson.fromJson(msgEntity.getMessage(), Recorder.class);
        getMsgService.downloadGroupChatFile(groupId, recorder.filePathString, downloadTag);
    }

    /**
     * An existing recent row for this group id is updated in place with no broadcast; otherwise
     * the group's name and image are needed, read from the local table if present, else after
     * pulling the group list and then this group's members from the server.
     */
    private void saveRecentData(final int groupId, final String message, final String date, final String messageType, final int newsCount) {
        boolean has = entityDB.isRecentInfoHasId(groupId);
        if (has) {
            entityDB.updateRecentMsg(groupId, message, messageType, String.valueOf(date), newsCount);
        } else {
            CrowdItem group = entityDB.getGroupInfo(groupId);
            if (group != null) {
                Log.i("HAIER_ASSIST", "从本地获取群信息");
                saveRecentData(group, message, date, messageType, newsCount);
            } else {
                Log.i("HAIER_ASSIST", "从服务器端获取群信息");
                //群信息没有，就从请求获取
                int uid = SharePreferenceUtil.getInstance(context).getId();
                SocialApi.getInstance(context).pullAllCrowdList(uid, new GetAllGroupsInfo(entityDB) {
                    @Override
                    public void onEnd(List<CrowdItem> crowdList) {
                        // The crowdList argument is not read here; the member pull is chained next
                        // and the group is read back from the database afterwards.
                        loadingGroupMemberInfo(groupId, message, date, messageType, newsCount);
                    }
                });
            }
        }
    }

    private void loadingGroupMemberInfo(final int groupId, final String message, final String date, final String messageType, final int newsCount) {
        SocialApi.getInstance(context).pullCrowdUserListByGid(groupId, new GetAllGroupMembers(entityDB, groupId) {
            @Override
            public void onEnd(List<GroupUserInfoEntity> members) {
                // If the group is still not in the database after both pulls, saveRecentData does
                // nothing and no row or broadcast is made.
                CrowdItem group = entityDB.getGroupInfo(groupId);
                Log.i("BaseSaveGroupMsg:", "group info" + group);
                saveRecentData(group, message, date, messageType, newsCount);
            }
        });

    }

    /**
     * Creates the recent row for a known group, then broadcasts Constants.ACTION with a session
     * carrying only the group data type and the group id as sender id; a null group does nothing.
     */
    private void saveRecentData(CrowdItem group, String message, String date, String messageType, final int newsCount) {
        if (group != null) {
            entityDB.saveRecentMsg(Constants.GROUP_CHAT_MSG, group.id, group.name, group.img, message, date, messageType, newsCount);
            // 发送广播
            TranObject tranObject = new TranObject();
            UserSession userSession = new UserSession();
            userSession.setDataType(Constants.GROUP_CHAT_MSG);
            userSession.setSenderID(group.id);
            tranObject.setDataType(userSession.getDataType());
            tranObject.setData(userSession);
            Intent broadCast = new Intent();
            broadCast.setAction(Constants.ACTION);
            broadCast.putExtra("message", tranObject);
            context.sendBroadcast(broadCast);
        }
    }
    
    /**
     * Parses the profile reply and hands on whatever it read through onRecieve, on success, on a
     * JSON error and on request failure alike, so the message save carries on in each of these
     * cases.
     */
    abstract class GetUserImgAndNameInfoCallBack extends BaseHttpCallBack {
        public String name, img;
        private int userId;

        @Override
        public void onSucceed(String jsonString) {
            try {
                JSONObject jsonObject = new JSONObject(jsonString);
                JSONObject data = jsonObject.getJSONObject("data");
                // A missing key leaves its field null, e.g. a data object holding only Name yields
                // a null img.
                if (data.has("Name")) {
                    name = data.getString("Name");
                }
                if (data.has("Img")) {
                    img = data.getString("Img");
                }
                onRecieve(name, img);
            } catch (JSONException e) {
                e.printStackTrace();
                // A malformed reply still hands on what was read, so the message is stored.
                onRecieve(name, img);
            }
        }

        @Override
        public void onFailed(int erro, String msg) {
            System.out.print(msg);
            onRecieve(name, img);
        }

        public abstract void onRecieve(String name, String img);
    }

}
