/*
 * Callbacks a group-chat screen implements to toggle file upload and refresh its UI after an
 * upload.
 */
package com.galdarix.staff.client.interfaces.view;

import com.galdarix.staff.client.entity.ChatMsgEntity;

public interface IGroupChatView extends IGroupChatServiceView {

    /**
     * 上传文件
     */
    void updateUiAfterUpload(ChatMsgEntity chatMsgEntity);
    
    /**
     * 允许或禁止上传
     */
    void setCanUploadFile(boolean status);

}
