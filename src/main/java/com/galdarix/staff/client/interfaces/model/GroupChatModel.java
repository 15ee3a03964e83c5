/*
 * Group-chat data access for a GroupChatPresenter that hands each operation to the shared
 * EntityDB. The constructor asks the presenter for its Context to obtain the EntityDB, so the
 * presenter must be able to return a context when the model is built. The recent-conversation
 * methods split a message into its text, type and date before storing it. saveRecentMsg marks the
 * row as a group-chat entry.
 */
package com.galdarix.staff.client.interfaces.model;

import android.util.Log;

import com.galdarix.staff.client.app.Constants;
import com.galdarix.staff.client.app.EntityDB;
import com.galdarix.staff.client.entity.ChatMsgEntity;
import com.galdarix.staff.client.entity.CrowdItem;
import com.galdarix.staff.client.entity.VoiceAddressMap;
import com.galdarix.staff.client.interfaces.presenter.GroupChatPresenter;

import java.util.List;

public class GroupChatModel implements IGroupChatModel {
    EntityDB entityDB;
    GroupChatPresenter groupChatPresenter;

    public GroupChatModel(GroupChatPresenter groupChatPresenter) {
        this.groupChatPresenter = groupChatPresenter;
        // Resolved once here and reused by every method, whereas SingleChatModel looks the
        // database up on each call.
        entityDB = EntityDB.getInstance(this.groupChatPresenter.getContext());
    }

    @Override
    public EntityDB getEntityDB() {
        return entityDB;
    }

    @Override
    public CrowdItem getGroupInfo(int groupId) {
        return entityDB.getGroupInfo(groupId);
    }

    @Override
    public ChatMsgEntity getGroupChatMsg(int groupId, long date) {
        return entityDB.getGroupChatMsg(groupId, date);
    }

    @Override
    public void saveGroupChatMsg(int groupId, ChatMsgEntity entity) {
        Log.d("TAG","保存到数据库 groupId:"+groupId);
        entityDB.saveGroupChatMsg(groupId, entity);
    }

    @Override
    public boolean isRecentInfoHasId(int groupId) {
        return entityDB.isRecentInfoHasId(groupId);
    }

    @Override
    public void updateRecentMsg(ChatMsgEntity msg, int uid, int newsCount) {
        // The date goes in as its decimal string, so a date of 42L is stored as "42".
        entityDB.updateRecentMsg(uid, msg.getMessage(), msg.getMessageType(), String.valueOf(msg.getDate()), newsCount);
    }

    @Override
    public void saveRecentMsg(ChatMsgEntity msg, int uid, String nickName, String imgPath, int newsCount) {
        // Constants.GROUP_CHAT_MSG lets these rows be told apart from the one-to-one rows that
        // SingleChatModel saves with Constants.P2P_CHAT_MSG.
        entityDB.saveRecentMsg(Constants.GROUP_CHAT_MSG, uid, nickName, imgPath, msg.getMessage(), String.valueOf(msg.getDate()), msg.getMessageType(), newsCount);
    }

    @Override
    public void clearUnreadMessagesCounts(int uid, int newsCount) {
        entityDB.clearUnreadMessagesCounts(uid, newsCount);
    }

    @Override
    public List<ChatMsgEntity> getAllGroupChatMsg(int groupId, int page, boolean isUp) {
        return entityDB.getAllGroupChatMsg(groupId, page, true);
    }

    @Override
    public void cleanNewsCount(int groupId) {
        entityDB.cleanNewsCount(groupId);
    }

    @Override
    public void saveVoiceAddressMap(VoiceAddressMap voiceAddressMap) {
        entityDB.saveVoiceAddressMap(voiceAddressMap);
    }
}
