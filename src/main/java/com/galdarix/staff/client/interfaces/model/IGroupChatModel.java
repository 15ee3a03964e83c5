/*
 * Group-chat persistence contract implemented by GroupChatModel: group lookups, saving and paging
 * messages, recent-conversation entries, unread counts and voice file address mappings.
 */
package com.galdarix.staff.client.interfaces.model;

import com.galdarix.staff.client.app.EntityDB;
import com.galdarix.staff.client.entity.ChatMsgEntity;
import com.galdarix.staff.client.entity.CrowdItem;
import com.galdarix.staff.client.entity.VoiceAddressMap;

import java.util.List;

public interface IGroupChatModel {
    /**
     * Exposes the underlying database so callers can reach operations this interface does not
     * wrap.
     */
    EntityDB getEntityDB();

    CrowdItem getGroupInfo(int gid);

    ChatMsgEntity getGroupChatMsg(int gid, long date);

    void saveGroupChatMsg(int gid, ChatMsgEntity single);

    boolean isRecentInfoHasId(int gid);

    void updateRecentMsg(ChatMsgEntity msg, int senderId, int newsCount);

    void saveRecentMsg(ChatMsgEntity msg, int senderId, String groupName, String imagePath, int newsCount);

    void saveVoiceAddressMap(VoiceAddressMap singleAddressMap);

    void clearUnreadMessagesCounts(int senderId, int newsCount);

    List<ChatMsgEntity> getAllGroupChatMsg(int gid, int page, boolean isUp);

    void cleanNewsCount(int groupId);
}
