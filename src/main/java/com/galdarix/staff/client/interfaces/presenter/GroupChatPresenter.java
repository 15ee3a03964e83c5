/*
 * Runs one group chat screen between its view and its model. The view must also be the Android
 * Context. Storage, recent-list and unread-count work goes to the model for the current groupId.
 * Group id, name, avatar and members are set through chained setters before other calls, because
 * most methods read these fields instead of taking arguments. initUploadService must run before
 * uploadFile, uploadImages, transformFileInfo or onDestroy, since they use the upload delegate it
 * creates. Every upload status update comes back through uploadFileCompeleteNextSteps, which
 * rewrites the stored message found by its tag, broadcasts finished uploads to the members and
 * refreshes the view.
 */
package com.galdarix.staff.client.interfaces.presenter;

import android.content.ComponentName;
import android.content.Context;
import android.os.IBinder;
import android.text.TextUtils;
import android.util.Log;

import com.galdarix.staff.client.api.SocialApi;
import com.galdarix.staff.client.app.Constants;
import com.galdarix.staff.client.app.EntityDB;
import com.galdarix.staff.client.app.SharePreferenceUtil;
import com.galdarix.staff.client.callback.GetAllGroupMembers;
import com.galdarix.staff.client.chat.ParseToObject;
import com.galdarix.staff.client.util.SendBroadcast;
import com.galdarix.staff.client.entity.ChatMsgEntity;
import com.galdarix.staff.client.entity.CrowdItem;
import com.galdarix.staff.client.entity.GroupUserInfoEntity;
import com.galdarix.staff.client.entity.VoiceAddressMap;
import com.galdarix.staff.client.interfaces.model.GroupChatModel;
import com.galdarix.staff.client.interfaces.model.IGroupChatModel;
import com.galdarix.staff.client.interfaces.view.IGroupChatView;
import com.galdarix.staff.client.util.Logger;
import com.galdarix.staff.client.util.Utils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;
import org.talleren.uploadlibrary.UploadServiceDelegate;
import org.talleren.uploadlibrary.UploadStatusCode;
import org.talleren.uploadlibrary.abstracts.OnUpdateInfo;
import org.talleren.uploadlibrary.abstracts.RequestParamsGetter;
import org.talleren.uploadlibrary.converter.UploadResultConverter;
import org.talleren.uploadlibrary.entity.FileUploadInfo;

public class GroupChatPresenter {

    private static final String TAG = "GroupChatPresenter";

    /**
     * Also cast to Context in getContext, so the implementation has to be a Context subclass such
     * as an Activity.
     */
    public IGroupChatView groupChatView;
    /**
     * Built in the constructor with this presenter passed in, so the model can call back into it.
     */
    public IGroupChatModel model;

    protected SharePreferenceUtil util = null;
    protected String groupName = "";
    protected String groupAvatar = "";
    /**
     * Starts at 0 until setGroupId runs; cleanNewCount skips when it is not above 0, and save
     * checks its own groupId argument the same way.
     */
    protected int groupId;
    /**
     * Starts empty. setMembersInfo replaces the reference, while refreshMembersInfo clears and
     * refills whichever list is current, so a list handed to setMembersInfo can later be changed
     * in place.
     */
    protected List<GroupUserInfoEntity> membersInfo = new ArrayList<GroupUserInfoEntity>();

    private UploadServiceDelegate uploadServiceDelegate;

    /**
     * getContext casts the view, so util can be built here only because the view is a Context.
     */
    public GroupChatPresenter(IGroupChatView view) {
        this.groupChatView = view;

        model = new GroupChatModel(this);

        util = new SharePreferenceUtil(getContext());
    }

    public GroupChatPresenter setGroupName(String groupName) {
        this.groupName = groupName;
        return this;
    }

    public GroupChatPresenter setGroupAvatar(String groupAvatar) {
        this.groupAvatar = groupAvatar;
        return this;
    }

    public GroupChatPresenter setGroupId(int groupId) {
        this.groupId = groupId;
        return this;
    }

    public int getGroupId() {
        return groupId;
    }

    public GroupChatPresenter setMembersInfo(List<GroupUserInfoEntity> membersInfo) {
        this.membersInfo = membersInfo;
        return this;
    }

    public List<GroupUserInfoEntity> getMembersInfo() {
        return membersInfo;
    }

    public Context getContext() {
        // Throws ClassCastException if the view is not a Context.
        return (Context) groupChatView;
    }

    public IGroupChatView getGroupChatView() {
        return groupChatView;
    }

    public CrowdItem getGroupInfo(int groupId) {
        return model.getGroupInfo(groupId);
    }

    //获取最后一条历史消息
    public ChatMsgEntity getGroupChatMsg(long time) {
        // Passes the current groupId field, so setGroupId must have run first.
        return model.getGroupChatMsg(groupId, time);
    }

    //存储消息纪录
    public GroupChatPresenter saveGroupChatMsg(ChatMsgEntity entity) {
        model.saveGroupChatMsg(groupId, entity);
        return this;
    }

    //最近消息纪录表中是否存在该群组纪录
    public boolean isRecentInfoHasId() {
        return model.isRecentInfoHasId(groupId);
    }

    //更新最近消息记录表
    public GroupChatPresenter updateRecentMsg(ChatMsgEntity entity) {
        model.updateRecentMsg(entity, groupId, 0);
        return this;
    }

    //保存最近消息纪录
    public GroupChatPresenter saveRecentMsg(ChatMsgEntity entity) {
        model.saveRecentMsg(entity, groupId, groupName, groupAvatar, 0);
        return this;
    }

    //初始化上传服务
    public GroupChatPresenter initUploadService() {
        // A new delegate replaces any earlier one. The view is told it may upload only once the
        // upload service connects.
        uploadServiceDelegate = new UploadServiceDelegate(getContext());
        uploadServiceDelegate.setOnServiceStatusChanged(new UploadServiceDelegate.OnServiceStatusChanged() {
            @Override
            public void onServiceConnected(ComponentName name, IBinder service) {
                getGroupChatView().setCanUploadFile(true);
            }
        });
        // Default request builder for tasks that carry no getter of their own; it posts the file
        // and its name. uploadImages sets its own getter on each task instead.
        uploadServiceDelegate.setDefaultRequestParamsGetter(new RequestParamsGetter() {
            @Override
            public String getServerUrl(FileUploadInfo fileUploadInfo) {
                return "https://chat.example/mobile/chatapi/PostFile";
            }

            @Override
            public Object getRequestParams(FileUploadInfo fileUploadInfo) {
                RequestParams requestParams = new RequestParams();
                File file = new File(fileUploadInfo.fileAbsolutePath);
                requestParams.addBodyParameter("name", file.getName());
                requestParams.addBodyParameter("file", file);
                return requestParams;
            }
        });
        // Reads the groupId field when each update arrives, not when the listener is registered,
        // so a later setGroupId changes which group the updates touch.
        uploadServiceDelegate.setOnUpdateInfo(new OnUpdateInfo() {
            @Override
            public void onUpdateUploadFileInfo(FileUploadInfo uploadInfo) {
                Log.d("UploadStatus in UI", uploadInfo.toString());
                uploadFileCompeleteNextSteps(uploadInfo, groupId);
            }
        });
        return this;
    }

    /**
     * 保存或更新最近消息纪录列表
     */
    public GroupChatPresenter saveOrUpdateRecentData(ChatMsgEntity entity) {
        // Updates the group's recent-list row when the model reports one exists, and inserts a new
        // row otherwise.
        boolean has = isRecentInfoHasId();
        if (has) {
            updateRecentMsg(entity);
        } else {
            //否则 新建一条记录
            saveRecentMsg(entity);
        }
        return this;
    }

    //清除群组消息消息
    public GroupChatPresenter updateNewsCount(int counts) {
        model.clearUnreadMessagesCounts(groupId, counts);
        return this;
    }

    //获取聊天纪录
    public List<ChatMsgEntity> getAllGroupChatMsg(int startPager, boolean isUp) {
        // Loads page startPager of the current group's history from the model.
        return model.getAllGroupChatMsg(groupId, startPager, true);
    }

    //清零未读消息数
    public GroupChatPresenter cleanNewsCount() {
        model.cleanNewsCount(groupId);
        return this;
    }

    //查询群组成员信息
    public void asyncFetchMembersInfo(int groupId) {
        // Asks the server for the members of the groupId argument. Each fallback below reloads
        // from the database by the groupId field.
        SocialApi.getInstance(getContext()).pullCrowdUserListByGid(groupId, new GetAllGroupMembers(model.getEntityDB(), groupId) {
            @Override
            public void onEnd(List<GroupUserInfoEntity> members) {

                // A null or empty reply falls back to the stored members. A non-empty reply is
                // filtered to drop the logged-in user before it becomes membersInfo.
                if (members == null || members.isEmpty()) {
                    setMembersFromDB();
                } else {
                    setMembersInfo(refreshMembersInfo(members));
                }
            }

            @Override
            public void onDataError(int errorCode, String errorMsg, String content) {
                // The base handler runs before the database fallback, so its own error handling is
                // kept.
                super.onDataError(errorCode, errorMsg, content);
                setMembersFromDB();
            }

            @Override
            public void onFailure(HttpException error, String msg) {
                super.onFailure(error, msg);
                setMembersFromDB();
            }
        });
    }

    //查询数据库的群组成员信息
    public void setMembersFromDB() {
        try {
            // The stored list is used as-is; unlike the server path, the logged-in user is not
            // filtered out.
            List<GroupUserInfoEntity> groupUserInfoEntities = EntityDB.getInstance(
                    getContext()).getAllGroupUserInfo(groupId);
            // An empty or null result keeps the current membersInfo. Any exception is printed and
            // swallowed.
            if (groupUserInfoEntities != null && !groupUserInfoEntities.isEmpty()) {
                setMembersInfo(groupUserInfoEntities);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public GroupChatPresenter uploadFile(ArrayList<String> filePath, List<String> tags) {

        // Queues the tasks, which use the default request builder, then starts the upload.
        uploadServiceDelegate.addUploadTasks(transformFileInfo(filePath, tags));

        if (uploadServiceDelegate != null) {
            uploadServiceDelegate.startUpload();
            Logger.i(this, ">>>|>>>待上传文件：\n" + filePath);
        }
        return this;
    }

    public GroupChatPresenter uploadImages(ArrayList<String> filePath, List<String> tags) {

        // Each task gets its own request builder, which posts only the file to the image endpoint
        // under the configured server host, and a converter for the reply.
        List<FileUploadInfo> fileUploadInfos = transformFileInfo(filePath, tags);
        for (int i = 0; i < fileUploadInfos.size(); i++) {
            fileUploadInfos.get(i).setParamsGetter(new RequestParamsGetter() {
                @Override
                public Object getRequestParams(FileUploadInfo fileUploadInfo) {
                    RequestParams requestParams = new RequestParams();
                    File file = new File(fileUploadInfo.fileAbsolutePath);
                    requestParams.addBodyParameter("file", file);
                    return requestParams;
                }

                @Override
                public String getServerUrl(FileUploadInfo fileUploadInfo) {
                    return SocialApi.getInstance(getContext()).getServerHost() + "mobile/chatapi/PostImg";
                }
            });
            fileUploadInfos.get(i).setUploadResultConverter(new UploadResultConverter<String, String>() {
                @Override
                public String convertFrom(String fromTypeArgs) {
                    String result;
                    try {
                        // Takes the "imgurl" value from a JSON reply, so {"imgurl":"u"} gives "u".
                        // A reply that is not JSON or lacks the key is passed on unchanged.
                        result = new JSONObject(fromTypeArgs).getString("imgurl");
                    } catch (JSONException e) {
                        e.printStackTrace();
                        result = fromTypeArgs;
                    }
                    return result;
                }
            });
        }
        uploadServiceDelegate.addUploadTasks(fileUploadInfos);

        if (uploadServiceDelegate != null) {
            uploadServiceDelegate.startUpload();
            Logger.i(this, ">>>|>>>待上传文件：\n" + filePath);
        }
        return this;
    }

    public List<FileUploadInfo> transformFileInfo(ArrayList<String> photosLocalPath, List<String> tags) {
        List<FileUploadInfo> tmp = new ArrayList<>();
        // Paths and tags are paired by index, so tags needs at least as many entries as filePath,
        // or tags.get throws IndexOutOfBoundsException. An empty path list gives an empty result.
        File[] preparedToUploadFiles = new File[photosLocalPath.size()];

        for (int i = 0; i < photosLocalPath.size(); i++) {
            String photoPath = photosLocalPath.get(i);
            File imgFile = new File(photoPath);
            if (imgFile != null) {
                preparedToUploadFiles[i] = imgFile;
            }
        }

        for (int i = 0; i < preparedToUploadFiles.length; i++) {
            // Needs the delegate from initUploadService. The tag stored here is what
            // uploadFileCompeleteNextSteps later matches on.
            tmp.add(uploadServiceDelegate.transformFrom(preparedToUploadFiles[i], tags.get(i)));
            // Logs the whole list built so far on each pass.
            Log.i(TAG, "FileUploadInfo:" + tmp.toString());
        }
        return tmp;
    }

    public ChatMsgEntity getUploadEntity(String messageType, String tagType, String messge) {
        long time = System.currentTimeMillis();

        // The tag is the type prefix followed by the send time in milliseconds; for example,
        // "chat_send_voice_" at time 12345 gives "chat_send_voice_12345".
        String tag = (tagType) + String.valueOf(time);
        int receiverId = 0;
        String receiverName = "";
        // Sender id, name and avatar come from the stored preferences. The receiver id and name
        // stay 0 and empty.
        ChatMsgEntity entity = new ChatMsgEntity(util.getId(),
                receiverId, util.getName(), receiverName,
                messge, messageType,
                time, util.getImg(), "", 0);
        entity.setTag(tag);
        return entity;
    }

    public void cleanNewCount() {
        if (groupId > 0) {
            cleanNewsCount();
        }
    }

    public void saveUploadVoiceAddress(String localAddress, String remoteAddress) {
        VoiceAddressMap map = new VoiceAddressMap(localAddress, remoteAddress);
        model.saveVoiceAddressMap(map);
    }

    public void onDestroy() {
        // Needs initUploadService to have run, because the delegate is dereferenced without a
        // check.
        uploadServiceDelegate.onDestroy();
    }

    /**
     * 采集上传完成之后的后续操作：覆盖数据、发送给IM服务器、刷新UI
     */
    public void uploadFileCompeleteNextSteps(FileUploadInfo uploadInfo, int groupId) {
        // For image uploads this is the converter's output, the extracted URL or the raw reply.
        String path = uploadInfo.response;

        Log.i(TAG, "uploadInfo:" + path);

        ChatMsgEntity entity = null;
        // The upload is routed by the tag prefix set in getUploadEntity. A tag with neither prefix
        // leaves entity null, and the view still receives that null.
        if (uploadInfo.tag.contains("chat_send_voice_"))
        {
            if (uploadInfo.status == UploadStatusCode.STATUS_COMPLETE) {
                // An empty response on completion updates nothing, and the view gets null.
                if (!TextUtils.isEmpty(path)) {
                    // A completed voice upload is marked with status 1. The local path is mapped
                    // to the remote address, and the stored message is broadcast to the members.
                    entity = EntityDB.getInstance(getContext()).updateGroupChatVoiceMessageTransferStatus(
                            groupId, util.getId(),
                            uploadInfo.tag, path, 1);
                    saveUploadVoiceAddress(uploadInfo.fileAbsolutePath, path);
                    send(entity.getMessageType(), entity.getMessage(), entity.getDate());
                }
            } else if (uploadInfo.status == UploadStatusCode.STATUS_UP_ERROR) {
                // A failed voice upload is marked with status -1.
                entity = EntityDB.getInstance(getContext()).updateGroupChatVoiceMessageTransferStatus(
                        groupId, util.getId(),
                        uploadInfo.tag, path, -1);
            }
        } else if (uploadInfo.tag.contains("chat_send_image_")) {

            if (uploadInfo.status == UploadStatusCode.STATUS_COMPLETE) {
                // A completed image is stored with status 1 and progress 100 against the remote
                // path, broadcast as an "image" message, and its cached jpg, named after the tag,
                // is deleted.
                entity = EntityDB.getInstance(getContext()).updateGroupChatPhotoMessage(
                        groupId, util.getId(),
                        uploadInfo.tag, path, 1, 100);
                send("image", path, entity.getDate());
                File dir = new File(Constants.PHOTO_CACHE_DIR_PATH);
                Utils.deleteFile(dir, entity.getTag() + ".jpg");
            } else if (uploadInfo.status == UploadStatusCode.STATUS_UPLOADING) {
                // Percentage sent; for example, progress 512 of total 2048 gives 25. The local
                // path is kept while the upload is in progress.
                int progress = (int) (uploadInfo.progress * 100 / uploadInfo.total);
                entity = EntityDB.getInstance(getContext()).updateGroupChatPhotoMessage(
                        groupId, util.getId(),
                        uploadInfo.tag, uploadInfo.fileAbsolutePath, 0, progress);
            } else if (uploadInfo.status == UploadStatusCode.STATUS_UP_ERROR) {
                // A failed image is stored with status -1 and progress -100, keeping the local
                // path, and its cached copy is removed.
                entity = EntityDB.getInstance(getContext()).updateGroupChatPhotoMessage(
                        groupId, util.getId(),
                        uploadInfo.tag, uploadInfo.fileAbsolutePath, -1, -100);
                File dir = new File(Constants.PHOTO_CACHE_DIR_PATH);
                Utils.deleteFile(dir, entity.getTag() + ".jpg");
            }
        }

        // Called for every status update, including ones that leave entity null.
        groupChatView.updateUiAfterUpload(entity);
    }

    //保存到数据库
    public void save(ChatMsgEntity entity, int groupId, String groupName, String groupAvatar) {
        Log.d("TAG", "保存到数据库 groupId:" + groupId);
        // Only this guard reads the groupId argument. Both saves use the presenter's groupId,
        // groupName and groupAvatar fields.
        if (groupId > 0) {
            saveGroupChatMsg(entity);
            saveOrUpdateRecentData(entity);
        }
    }

    public void send(String messageType, String text, long time) {
        // Empty text sends nothing. Otherwise a payload is built for the current members and
        // broadcast only when it is non-null.
        if (!TextUtils.isEmpty(text)) {
            Object session = getObject(groupId, messageType, text, time, util.getId(), getMembersInfo());
            if (session != null)
                SendBroadcast.sendBroadcastUser(getContext(), session);
        }
    }

    public List<GroupUserInfoEntity> refreshMembersInfo(List<GroupUserInfoEntity> members) {
        // Refills the shared list in place, skipping the logged-in user's id, and returns that
        // same list. So setMembersInfo(refreshMembersInfo(...)) assigns the field to itself.
        membersInfo.clear();
        for (GroupUserInfoEntity userInfo : members) {
            if (userInfo.getUid() != util.getId())
                membersInfo.add(userInfo);
        }
        return membersInfo;
    }

    public Object getObject(int groupId, String messageType, String text, long time, int senderId, List<GroupUserInfoEntity> groupUserInfoEntityList) {
        return ParseToObject.getGroupChatTextObject(groupId, messageType, text, time, senderId, groupUserInfoEntityList);
    }

}
