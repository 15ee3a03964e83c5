/*
 * Stores an incoming one-to-one chat message and keeps the recent-conversation list current.
 * saveMsg sets the shared database and context fields and then calls the subclass's toSave, which
 * unpacks the transfer object into one of the three per-type savers. Each saver writes the chat
 * row with empty names and images, then updates the sender's recent row, or, for a new
 * conversation, fetches the sender's profile over HTTP before creating the row and broadcasting
 * the change. Voice messages also start an audio download through the context passed to saveMsg,
 * which must therefore be a GetMsgService.
 */
package com.galdarix.staff.client.port.messageproduct;

import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.google.gson.Gson;
import com.galdarix.staff.client.app.Constants;
import com.galdarix.staff.client.app.EntityDB;
import com.galdarix.staff.client.app.HttpPort;
import com.galdarix.staff.client.entity.ChatMsgEntity;
import com.galdarix.staff.client.entity.Recorder;
import com.galdarix.staff.client.entity.TranObject;
import com.galdarix.staff.client.entity.UserSession;
import com.galdarix.staff.client.port.messageinterface.ChatMessage;
import com.galdarix.staff.client.service.GetMsgService;
import com.galdarix.staff.client.util.JsonParser.BaseHttpCallBack;
import com.galdarix.staff.client.util.Logger;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class BaseSaveP2PMsg implements ChatMessage {

    private EntityDB entityDB;

    private Context context;

    private GetMsgService getMsgService;

    /**
     * Prefix of the download tag; the message timestamp is appended, e.g. timestamp 12345 gives
     * this prefix followed by "12345".
     */
    private String DOWNLOAD_VOICE_TAG = "chat_recieve_voice_";

    @Override
    public void saveMsg(Context context, TranObject tranObject) {
        entityDB = EntityDB.getInstance(context);

        this.context = context;
        Logger.i(context, "执行BaseSaveP2PMsg");
        // The subclass hook runs only after the fields above are set, since every saver uses them.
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
    public void saveTextMsgData(UserSession msg) {
        // 发送人的id
        int senderID = msg.getSenderID();
        int receiverID = msg.getReceiverID();
        // 接收人的名字
        String receiverName = "";
        // 发送人的名字
        String senderName = "";
        // 发送的信息
        String message = msg.getContent();
        // 信息类型
        String messageType = "text";
        // 发送的时间
        long date = msg.getTimestamp();
        // 发送信息的用户头像URL
        String sendImg = "";
        // 接收信息的用户头像URL
        String receiverImg = "";
        // 信息发送的状态
        int transfer_Status = 1;
        // 信息未读状体
        int newsCount = 1;
        Log.e("TAG", "add text");
        // Names and images are stored empty in the chat row; the sender's name and image reach
        // only a newly created recent row, after the profile fetch.
        entityDB.saveP2PMsg(senderID, receiverID, senderName, receiverName, message, messageType, date, sendImg, receiverImg, transfer_Status);
        // The sender id keys the recent row, so each peer has one entry in the list.
        saveRecentData(senderID, senderName, sendImg, message, String.valueOf(date), messageType, newsCount);
    }

    /**
     * 保存图片信息
     * @param msg
     */
    public void saveImageMsgData(UserSession msg) {
        // 发送人的id
        int senderID = msg.getSenderID();
        int receiverID = msg.getReceiverID();
        // 接收人的名字
        String receiverName = "";
        // 发送人的名字
        String senderName = "";
        // 发送的信息
        String message = msg.getContent();
        // 信息类型
        String messageType = "image";
        // 发送的时间
        long date = msg.getTimestamp();
        // 发送信息的用户头像URL
        String sendImg = "";
        // 接收信息的用户头像URL
        String receiverImg = "";
        // 信息发送的状态
        int transfer_Status = 1;
        // 信息未读状体
        int newsCount = 1;
        Log.e("TAG", "add image");
        // Same as the text path apart from the type tag "image".
        entityDB.saveP2PMsg(senderID, receiverID, senderName, receiverName, message, messageType, date, sendImg, receiverImg, transfer_Status);
        saveRecentData(senderID, senderName, sendImg, message, String.valueOf(date), messageType, newsCount);
    }

    /**
     * 保存语音信息
     * @param msg
     */
    public void saveVoiceMsgData(UserSession msg) {
        // 发送人的id
        int senderID = msg.getSenderID();
        int receiverID = msg.getReceiverID();
        // 接收人的名字
        String receiverName = "";
        // 发送人的名字
        String senderName = "";
        // 发送的信息
        String message = msg.getContent();
        // 信息类型
        String messageType = "voice";
        // 发送的时间
        long date = msg.getTimestamp();
        // 发送信息的用户头像URL
        String sendImg = "";
        // 接收信息的用户头像URL
        String receiverImg = "";
        // 信息发送的状态
        int transfer_Status = 0;
        // 信息未读状体
        int newsCount = 1;
        Log.e("TAG", "add voice");
        // Built as an entity, not saved directly, so the download tag can be attached before the
        // row is written.
        ChatMsgEntity chatMsgEntity = new ChatMsgEntity(senderID, receiverID, senderName, receiverName, message, messageType, date, sendImg, receiverImg, transfer_Status);
        Gson gson = new Gson();
        // The message body must be Recorder JSON; its file path is what gets downloaded.
        Recorder recorder = gson.fromJson(message, Recorder.class);
        // The next line casts the context given to saveMsg to GetMsgService, so a voice message
        // saved with any other context throws ClassCastException.
        String downloadTag = DOWNLOAD_VOICE_TAG + String.valueOf(date);
        ((GetMsgService) context).download(recorder.filePathString, downloadTag);
        chatMsgEntity.setTag(downloadTag);
        entityDB.saveP2PMsg(chatMsgEntity);
        saveRecentData(senderID, senderName, sendImg, message, String.valueOf(date), messageType, newsCount);
    }

    /**
     * An existing recent row is updated in place with no broadcast; a new one is created only
     * after the profile request returns.
     */
    private void saveRecentData(final int senderId, final String senderName, final String sendImg, final String message, final String date, final String messageType, final int newsCount) {

        boolean has = entityDB.isRecentInfoHasId(senderId);
        if (has) {
            entityDB.updateRecentMsg(senderId, message, messageType, String.valueOf(date), newsCount);
        } else {
            // 1.获取头像和用户名
            Log.i("HAIER_ASSIST", "服务器获取");
            getUserInfo(senderId, message, date, messageType, newsCount);
        }

    }

    /**
     * The recent row and the broadcast happen once the profile response is in; a failed request
     * leaves the row without name and image.
     */
    private void getUserInfo(final int userId, final String message, final String date, final String messageType, final int newsCount) {
        HttpPort httpPort = new HttpPort(context);
        // 网络加载获取数据
        httpPort.getUserInfo(userId, new GetUserInfoCallBack() {

            @SuppressWarnings("unchecked")
            @Override
            public void onRecieve(String senderName, String sendImg) {
                // Runs inside the HTTP callback, so the new recent row and broadcast come after
                // saveMsg has returned.
                entityDB.saveRecentMsg(Constants.P2P_CHAT_MSG, userId, senderName, sendImg, message, date, messageType, newsCount);
                // The broadcast carries only the one-to-one data type and the peer's id as sender
                // id, sent under Constants.ACTION.
                TranObject tranObject = new TranObject();
                UserSession userSession = new UserSession();
                userSession.setDataType(Constants.P2P_CHAT_MSG);
                userSession.setSenderID(userId);
                tranObject.setDataType(userSession.getDataType());
                tranObject.setData(userSession);
                Intent broadCast = new Intent();
                // 广播的action
                broadCast.setAction(Constants.ACTION);
                // 要传递的消息
                broadCast.putExtra("message", tranObject);
                // 发送广播
                context.sendBroadcast(broadCast);
            }
        });
    }

    /**
     * Parses the profile reply and passes what it read to onRecieve on success, on a JSON error
     * and on request failure alike.
     */
    abstract class GetUserInfoCallBack extends BaseHttpCallBack {
        public String name, img;
        private int userId;

        @Override
        public void onSucceed(String jsonString) {
            try {
                JSONObject jsonObject = new JSONObject(jsonString);
                JSONObject data = jsonObject.getJSONObject("data");
                // A missing key leaves its field null, e.g. a data object holding only Img yields
                // a null name.
                if (data.has("Name")) {
                    name = data.getString("Name");
                }
                if (data.has("Img")) {
                    img = data.getString("Img");
                }
                onRecieve(name, img);
            } catch (JSONException e) {
                e.printStackTrace();
                // A malformed reply still hands on what was read, so the recent row is made.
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
