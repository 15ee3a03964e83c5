/*
 * Connects a one-to-one chat view with SingleChatModel. The peer's userId is passed into each call
 * instead of being kept as state. The view must also be a Context, which is stored for uploads and
 * server lookups. initUploadService returns the upload delegate, and callers hand it back into
 * uploadImages and uploadFile. Its status listener is bound to the userId given at setup and
 * routes voice and image uploads to the model by tag prefix. Peer details are read from the local
 * database first, and fetched from the server only when absent.
 */
package com.galdarix.staff.client.interfaces.presenter;

import android.content.ComponentName;
import android.content.Context;
import android.os.IBinder;
import android.util.Log;

import com.galdarix.staff.client.api.SocialApi;
import com.galdarix.staff.client.callback.GetUserInfo;
import com.galdarix.staff.client.chat.util.UpdateUserInfo;
import com.galdarix.staff.client.entity.ChatMsgEntity;
import com.galdarix.staff.client.entity.UserInfo;
import com.galdarix.staff.client.entity.UserInfo.DataEntity;
import com.galdarix.staff.client.interfaces.model.SingleChatModel;
import com.galdarix.staff.client.interfaces.view.ISingleChatView;
import com.galdarix.staff.client.util.Logger;
import com.lidroid.xutils.http.RequestParams;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;
import org.talleren.uploadlibrary.UploadServiceDelegate;
import org.talleren.uploadlibrary.abstracts.OnUpdateInfo;
import org.talleren.uploadlibrary.abstracts.RequestParamsGetter;
import org.talleren.uploadlibrary.converter.UploadResultConverter;
import org.talleren.uploadlibrary.entity.FileUploadInfo;

public class SingleChatPresenter {

    private ISingleChatView iSingleChatView;
    private Context context;
    private SingleChatModel singleChatModel;
    private UploadServiceDelegate uploadServiceDelegate;

    public SingleChatPresenter(ISingleChatView iSingleChatView) {
        this.iSingleChatView = iSingleChatView;
        // Throws ClassCastException unless the view is a Context. The stored context serves
        // uploads, server-host lookups and user-info updates.
        this.context = (Context) iSingleChatView;

        singleChatModel = new SingleChatModel(this);

    }

    public ISingleChatView getSingleChatView() {
        return iSingleChatView;
    }

    public Context getContext() {
        return context;
    }

    /**
     * Every status update from this delegate is written against the userId captured here. The
     * delegate is both kept in the field and returned to the caller.
     */
    public UploadServiceDelegate initUploadService(final int userId) {
        uploadServiceDelegate = new UploadServiceDelegate(context);
        uploadServiceDelegate.setOnServiceStatusChanged(new UploadServiceDelegate.OnServiceStatusChanged() {
            @Override
            public void onServiceConnected(ComponentName name, IBinder service) {
                // Uploads are enabled in the view only after the service connects.
                iSingleChatView.setCanUploadFile(true);
            }
        });
        // Used by tasks without their own getter, meaning those queued by uploadFile; it posts the
        // file and its name.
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
        uploadServiceDelegate.setOnUpdateInfo(new OnUpdateInfo() {
            @Override
            public void onUpdateUploadFileInfo(FileUploadInfo uploadInfo) {
                Log.d("UploadStatus in UI", uploadInfo.toString());
                uploadFileCompleteNextSteps(userId, uploadInfo);
            }
        });
        return uploadServiceDelegate;
    }

    public void uploadImages(ArrayList<String> filePath, List<String> tags, UploadServiceDelegate uploadServiceDelegate) {

        // The model builds the upload tasks with the delegate passed in, not the stored field.
        List<FileUploadInfo> fileUploadInfos = singleChatModel.transformFileInfo(filePath, tags, uploadServiceDelegate);
        for (int i = 0; i < fileUploadInfos.size(); i++) {
            // Image tasks post only the file to the image endpoint under the configured server
            // host.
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
                    return SocialApi.getInstance(context).getServerHost() + "mobile/chatapi/PostImg";
                }
            });
            fileUploadInfos.get(i).setUploadResultConverter(new UploadResultConverter<String, String>() {
                @Override
                public String convertFrom(String fromTypeArgs) {
                    String result = null;
                    try {
                        JSONObject jsonObject = new JSONObject(fromTypeArgs);
                        // Takes "imgurl" from a JSON reply, so {"imgurl":"u"} gives "u". A reply
                        // that cannot be read that way is returned unchanged.
                        result = jsonObject.getString("imgurl");
                    } catch (JSONException e) {
                        e.printStackTrace();
                        result = fromTypeArgs;
                    }
                    return result;
                }
            });
        }
        uploadServiceDelegate.addUploadTasks(fileUploadInfos);

        uploadServiceDelegate.startUpload();
        Logger.i(context, ">>>待上传文件：\n" + filePath);
    }

    public void uploadFile(UploadServiceDelegate uploadServiceDelegate, ArrayList<String> filePath, List<String> tags) {

        uploadServiceDelegate.addUploadTasks(singleChatModel.transformFileInfo(filePath, tags, uploadServiceDelegate));

        if (uploadServiceDelegate != null) {
            uploadServiceDelegate.startUpload();
            Logger.i(context, ">>>待上传文件：\n" + filePath);
        }
    }


    //清除消息未读数
    public void cleanNewCount(int userId) {
        singleChatModel.cleanNewsCount(userId);
    }

    public void uploadFileCompleteNextSteps(int userId, FileUploadInfo uploadInfo) {
        // Tags without either prefix are ignored, and nothing reaches the model or the view.
        if (uploadInfo.tag.contains("chat_send_voice_"))
        {
            singleChatModel.writeVoiceMessageEntity(userId, uploadInfo);
        } else if (uploadInfo.tag.contains("chat_send_image_")) {

            singleChatModel.writeImageMessageEntity(userId, uploadInfo);
        }
    }

    //保存到数据库
    public void save(int userId, ChatMsgEntity entity, DataEntity userInfo) {
        singleChatModel.save(userId, entity, userInfo);
    }

    public void send(int userId, String messageType, String text, final long time) {
        singleChatModel.send(userId, messageType, text, time);
    }

    public void tellUserNoNet() {
        iSingleChatView.noNetTip();
    }

    public ChatMsgEntity makeChatMsgEntity(String messageType, String tagType, String message, DataEntity userInfo) {
        return singleChatModel.makeChatMsgEntity(messageType, tagType, message, userInfo);
    }

    public void updateRecentMsgUserInfo(int userId, String nickname, String avatar_path) {
        singleChatModel.updateRecentMsgUserInfo(userId, nickname, avatar_path);
    }

    public void updateNewsCount(int userId, int count) {
        singleChatModel.updateNewsCount(userId, count);
    }

    public List<ChatMsgEntity> getP2PMsg(int userId, int startPage, boolean desc) {
        return singleChatModel.getP2PMsg(userId, startPage, desc);
    }

    /**
     * Skips the refresh when there is no view.
     */
    public void refreshUploadUI(ChatMsgEntity entity) {
        if (iSingleChatView != null) {
            iSingleChatView.refreshUploadUI(entity);
        }
    }

    public void getPeerInfo(final int userId) {

        // The database copy wins when present, and no network request is made in that case.
        DataEntity userInfo = getPeerInfoFromDB(userId);
        if (userInfo != null) {
            setUserEntity(userInfo);
        } else {
            singleChatModel.getPeerInfo(userId, new GetUserInfo() {
                @Override
                public void onEnd(UserInfo info) {
                    // The server reply gets the requested userId set as its uid. It is then shown,
                    // stored and passed to UpdateUserInfo.
                    DataEntity userInfo = info.data;
                    userInfo.setUid(userId);
                    setUserEntity(userInfo);
                    saveUserInfo(userInfo);
                    UpdateUserInfo.updateUserInfo(SingleChatPresenter.this.context, userId, userInfo);
                }

                @Override
                public void onFailed(int erro, String msg) {
                    // Failure runs only the base handling, so the view receives no user entity.
                    super.onFailed(erro, msg);
                }
            });
        }
    }

    public void setUserEntity(DataEntity userInfo) {
        iSingleChatView.setUserEntity(userInfo);
    }

    //查询数据中的userInfo信息
    public DataEntity getPeerInfoFromDB(int userId) {
        return singleChatModel.getPeerInfoFromDB(userId);
    }

    public void saveUserInfo(DataEntity userInfo) {
        singleChatModel.saveUserInfo(userInfo);
    }


}
