/*
 * One-to-one chat contract implemented by SingleChatModel: paged history, turning upload status
 * reports into message updates, building outgoing messages, and recent-list bookkeeping.
 */
package com.galdarix.staff.client.interfaces.model;

import com.galdarix.staff.client.entity.ChatMsgEntity;
import com.galdarix.staff.client.entity.UserInfo;

import java.util.List;

import org.talleren.uploadlibrary.entity.FileUploadInfo;

public interface ISingleChatModel {
    public List<ChatMsgEntity> getP2PMsg(int targetUid, int page, boolean isUp);
    public void cleanNewsCount(int groupId);
    /**
     * Receives upload status reports for voice files sent to uid.
     */
    void writeVoiceMessageEntity(int uid, FileUploadInfo info);

    void writeImageMessageEntity(int uid, FileUploadInfo info);

    ChatMsgEntity makeChatMsgEntity(String messageType, String tagType, String message, UserInfo.DataEntity peerInfo);

    void updateNewsCount(int uid, int count);

    void updateRecentMsgUserInfo(int userId, String name, String avatar_path);
}
