/*
 * One-to-one chat data layer for a SingleChatPresenter that reads and writes messages,
 * recent-conversation rows and peer profiles through EntityDB. Upload status reports update the
 * stored message whose tag matches info.tag. When an upload completes, the message is sent to the
 * peer as a broadcast payload built by ParseToObject. After each such update, ACTION_REFRESH_UI is
 * broadcast with the updated entity. The local user's id, name and avatar come from the "saveUser"
 * preferences.
 */
package com.galdarix.staff.client.interfaces.model;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.util.Log;

import com.galdarix.staff.client.app.Constants;
import com.galdarix.staff.client.app.EntityDB;
import com.galdarix.staff.client.app.HttpPort;
import com.galdarix.staff.client.app.SharePreferenceUtil;
import com.galdarix.staff.client.chat.ParseToObject;
import com.galdarix.staff.client.util.SendBroadcast;
import com.galdarix.staff.client.entity.ChatMsgEntity;
import com.galdarix.staff.client.entity.UserInfo;
import com.galdarix.staff.client.entity.VoiceAddressMap;
import com.galdarix.staff.client.interfaces.presenter.SingleChatPresenter;
import com.galdarix.staff.client.util.Logger;
import com.galdarix.staff.client.util.Utils;
import com.lidroid.xutils.http.callback.RequestCallBack;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;

import org.talleren.uploadlibrary.UploadServiceDelegate;
import org.talleren.uploadlibrary.UploadStatusCode;
import org.talleren.uploadlibrary.entity.FileUploadInfo;

public class SingleChatModel implements ISingleChatModel {

    /**
     * Intent action broadcast after each upload-driven message change; its "entity" extra carries
     * the updated ChatMsgEntity.
     */
    public static final String ACTION_REFRESH_UI = "refresh_ui";

    private SingleChatPresenter chatPresenter;
    SharePreferenceUtil util;
    Context context;

    public SingleChatModel(SingleChatPresenter chatPresenter) {
        this.chatPresenter = chatPresenter;
        context = this.chatPresenter.getContext();
        // Supplies the local user's id, name and avatar for every message this model builds or
        // updates.
        util = new SharePreferenceUtil(context, "saveUser");
    }

    @Override
    public void cleanNewsCount(int groupId) {
        // Ids of zero or below are ignored, so no database call is made for them.
        if (groupId > 0) {
            EntityDB.getInstance(context).cleanNewsCount(groupId);
        }
    }

    @Override
    public void writeVoiceMessageEntity(int uid, FileUploadInfo info) {
        String response = info.response;
        Log.i("SingleChatModel", "writeVoiceMessageEntity:" + response);
        ChatMsgEntity entity = null;
        // Only a completed upload with a non-empty response marks the voice message done (status
        // 1), records the local-to-remote mapping and sends it; an empty response leaves entity
        // null, so nothing is broadcast.
        if (info.status == UploadStatusCode.STATUS_COMPLETE) {//response 是结果
            if (!TextUtils.isEmpty(response)) {
                Log.i("TAG", "更新数据并发送");
                entity = EntityDB.getInstance(context).updateChatVoiceMessageTransferStatus(util.getId(), info.tag, response, 1);
                saveUploadVoiceAddress(info.fileAbsolutePath, response);
                // Sends the stored message text with its original date, not the current time.
                send(uid, "voice", entity.getMessage(), entity.getDate());
            }
        } else if (info.status == UploadStatusCode.STATUS_UP_ERROR) {
            entity = EntityDB.getInstance(context).updateChatVoiceMessageTransferStatus(util.getId(), info.tag, response, -1);
        }
        // Statuses other than complete and error leave entity null, so a voice upload in progress
        // triggers no refresh.
        if (entity != null) {
            context.sendBroadcast(new Intent(ACTION_REFRESH_UI).putExtra("entity", entity));
        }
    }

    @Override
    public void writeImageMessageEntity(int uid, FileUploadInfo info) {
        String response = info.response;
        Log.i("SingleChatModel", "writeImageMessageEntity:" + response);
        ChatMsgEntity entity = null;
        if (info.status == UploadStatusCode.STATUS_COMPLETE) {//response 是结果
            Logger.d(this, "upload success:" + response);
            // On completion the server response becomes the message content, with status 1 and
            // progress 100, and that response is what gets sent as the image message.
            entity = EntityDB.getInstance(context).updateChatPhotoMessage(util.getId(), info.tag, response, 1, 100);
            send(uid, "image", response, entity.getDate());
            //清理缓存
            File cacheDir = new File(Constants.PHOTO_CACHE_DIR_PATH);
            // Removes the cached copy named after the tag, so a tag of "img571234" deletes
            // "img571234.jpg".
            Utils.deleteFile(cacheDir, entity.getTag() + ".jpg");
        } else if (info.status == UploadStatusCode.STATUS_UPLOADING) {//更新当前进度
            // Percentage sent: 512 of 2048 gives (512.0/2048.0)*100 = 25. Dividing as doubles
            // keeps the fraction from truncating to 0, and a total of 0 makes the cast yield 0 or
            // Integer.MAX_VALUE.
            int progress = (int) (((double) info.progress / (double) info.total) * 100);
            // While uploading, the row keeps the local file path, with status 0.
            entity = EntityDB.getInstance(context).updateChatPhotoMessage(util.getId(), info.tag, info.fileAbsolutePath, 0, progress);
        } else if (info.status == UploadStatusCode.STATUS_UP_ERROR) {//fileAbsolutePath 是本地文件地址
            // Errors store status -1 and progress -100 with the local path, then drop the cached
            // jpg just as on success.
            entity = EntityDB.getInstance(context).updateChatPhotoMessage(util.getId(), info.tag, info.fileAbsolutePath, -1, -100);
            File cacheDir = new File(Constants.PHOTO_CACHE_DIR_PATH);
            Utils.deleteFile(cacheDir, entity.getTag() + ".jpg");
        }
        if (entity != null) {
            context.sendBroadcast(new Intent(ACTION_REFRESH_UI).putExtra("entity", entity));
        }
    }

    @Override
    public ChatMsgEntity makeChatMsgEntity(String messageType, String tagType, String message, UserInfo.DataEntity peerInfo) {
        long currTime = System.currentTimeMillis();
        ChatMsgEntity entity;
        Random random = new Random();
        int i = random.nextInt(1000);
        // Concatenates tagType, a random number from 0 to 999 and the millisecond time: "img" + 57
        // + 1234 gives "img571234". The random part makes a clash between two messages built in
        // the same millisecond less likely.
        String tag = tagType + i + String.valueOf(currTime);
        // The sender is the local user and the receiver is the peer; the same currTime is both the
        // message date and part of the tag.
        entity = new ChatMsgEntity(util.getId(), peerInfo.getUid(), util.getName(), peerInfo.getName(), message, messageType, currTime, util.getImg(), "", 0);
        entity.setTag(tag);
        return entity;
    }

    @Override
    public void updateRecentMsgUserInfo(int userId, String name, String avatar_path) {
        EntityDB.getInstance(context).updateRecentMsgUserInfo(userId, name, avatar_path);
    }

    @Override
    public void updateNewsCount(int uid, int count) {
        // Always passes -1, whatever count is.
        EntityDB.getInstance(context).clearUnreadMessagesCounts(uid, -1);
    }

    @Override
    public List<ChatMsgEntity> getP2PMsg(int targetUid, int page, boolean isUp) {
        return EntityDB.getInstance(context).getP2PMsg(targetUid, page, isUp);
    }

    /**
     * Records the local voice file path next to the remote address returned by the upload.
     */
    public void saveUploadVoiceAddress(String local, String remote) {
        VoiceAddressMap singleAddressMap = new VoiceAddressMap(local, remote);
        EntityDB.getInstance(context).saveVoiceAddressMap(singleAddressMap);
    }

    public void save(int uid, ChatMsgEntity msg, UserInfo.DataEntity peerInfo) {
        // Only positive peer ids are persisted; the message is saved first, then the recent list
        // is refreshed from that same message.
        if (uid > 0) {
            EntityDB.getInstance(context).saveP2PMsg(msg);
            saveOrUpdateRecentData(msg, peerInfo);
        }
    }

    public void saveOrUpdateRecentData(ChatMsgEntity msg, UserInfo.DataEntity dataEntity) {
        EntityDB db = EntityDB.getInstance(context);
        boolean hasId = db.isRecentInfoHasId(dataEntity.uid);
        // An existing recent row gets the new text, type and date; otherwise a P2P row is created
        // with the peer's name and avatar. Both paths pass 0 as the unread count.
        if (hasId) {
            db.updateRecentMsg(dataEntity.uid, msg.getMessage(), msg.getMessageType(), String.valueOf(msg.getDate()), 0);
        } else {
            db.saveRecentMsg(Constants.P2P_CHAT_MSG, dataEntity.getUid(), dataEntity.getName(), dataEntity.getImg(), msg.getMessage(), String.valueOf(msg.getDate()), msg.getMessageType(), 0);
        }
    }

    public void send(int uid, String messageType, String str, long currTime) {
        // Empty content returns at once, without notifying the presenter or broadcasting.
        if (!TextUtils.isEmpty(str)) {
            // Runs before every non-empty send, whatever the result of the send.
            chatPresenter.tellUserNoNet();
            // Re-reads the preferences for the sender id instead of using the util field.
            SharePreferenceUtil util = new SharePreferenceUtil(context, "saveUser");
            Object message = makeData(messageType, str, currTime, util.getId(), uid);
            // A null payload from makeData means nothing is broadcast.
            if (message != null) {
                SendBroadcast.sendBroadcastUser(context, message);
            }
        }
    }

    public Object makeData(String messageType, String str, long currTime, int senderId, int recieveId) {
        // Arguments are, in order, message type, content, time, sender id and receiver id.
        return ParseToObject.getP2PChatObject(messageType, str, currTime, senderId, recieveId);
    }

    //将本地文件路径转化成FileUploadInfo
    public List<FileUploadInfo> transformFileInfo(ArrayList<String> imagePath, List<String> tags, UploadServiceDelegate delegate) {
        // tags is matched to imagePath by index and must have at least as many entries, or
        // tags.get(i) throws IndexOutOfBoundsException.
        List<FileUploadInfo> fileUploadInfos = new ArrayList<>();
        File[] files = new File[imagePath.size()];
        for (int i = 0; i < imagePath.size(); i++) {
            File file = new File(imagePath.get(i));
            if (file != null) {
                files[i] = file;
            }
        }
        for (int i = 0; i < files.length; i++) {
            File file = files[i];
            FileUploadInfo info = delegate.transformFrom(file, tags.get(i));
            fileUploadInfos.add(info);
            Log.i("transformFileInfo", "FileUploadInfo:" + fileUploadInfos.toString());
        }
        return fileUploadInfos;
    }

    public void getPeerInfo(int userId, RequestCallBack<String> callBack) {
        // Fetches the peer profile over the network; the result reaches the caller only through
        // callBack.
        HttpPort httpPort = new HttpPort(context);
        httpPort.getUserInfo(userId, callBack);
    }


    public UserInfo.DataEntity getPeerInfoFromDB(int peerId) {
        UserInfo.DataEntity userInfo = null;
        // A peerId of -1 returns null without querying the database.
        if (peerId != -1) {
            EntityDB db = EntityDB.getInstance(context);
            userInfo = db.getUserInfo(peerId);
        }
        return userInfo;
    }

    public void saveUserInfo(UserInfo.DataEntity userInfo) {
        // A null profile is skipped, so nothing is written.
        if (userInfo != null) {
            EntityDB db = EntityDB.getInstance(context);
            db.saveUserInfo(userInfo);
        }
    }

}
