package com.galdarix.staff.client.chat;

import android.content.Context;

import com.galdarix.staff.client.app.Constants;
import com.galdarix.staff.client.app.EntityDB;
import com.galdarix.staff.client.entity.CustomGroupPushEntity;
import com.galdarix.staff.client.entity.GroupUserInfoEntity;
import com.galdarix.staff.client.entity.GroupUserSession;
import com.galdarix.staff.client.entity.UserSession;
import com.lidroid.xutils.db.table.DbModel;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * Builds the objects sent to the chat server (through SendBroadcast and SendMsgService).
 */
public class ParseToObject {

    /** A one-to-one message (dataType 2); null for a type other than text, image or voice. */
    public static UserSession getP2PChatObject(String messageType, String content, long time, int senderId,
                                               int receiverId) {
        UserSession session = new UserSession();
        // The type is checked first. An unknown type returns null before any other field is set.
        if (Constants.MESSAGE_TYPE_TEXT.equals(messageType)) session.setTextMsgEntity(content);
        else if (Constants.MESSAGE_TYPE_IMAGE.equals(messageType)) session.setImageMsgEntity(content);
        else if (Constants.MESSAGE_TYPE_VOICE.equals(messageType)) session.setVoiceMsgEntity(content);
        else return null;
        session.setDataType(Constants.P2P_CHAT_MSG);
        session.setSenderID(senderId);
        session.setReceiverID(receiverId);
        session.setTimestamp(time);
        return session;
    }

    /**
     * A group message (dataType 3) to the given members, the sender left out; null for a type
     * other than text, image or voice.
     */
    public static GroupUserSession getGroupChatTextObject(int gid, String messageType, String text, long time,
                                                          int senderId, List<GroupUserInfoEntity> members) {
        GroupUserSession session = new GroupUserSession();
        if (Constants.MESSAGE_TYPE_TEXT.equals(messageType)) session.setTextMsgEntity(text);
        else if (Constants.MESSAGE_TYPE_IMAGE.equals(messageType)) session.setImageMsgEntity(text);
        else if (Constants.MESSAGE_TYPE_VOICE.equals(messageType)) session.setVoiceMsgEntity(text);
        else return null;
        List<Integer> receivers = new ArrayList<>();
        for (GroupUserInfoEntity member : members) {
            // Only the sender's uid is left out. A uid listed twice gets two receiver entries.
            if (member.getUid() != senderId) receivers.add(member.getUid());
        }
        session.setDataType(Constants.GROUP_CHAT_MSG);
        session.setGroupId(gid);
        session.setSenderID(senderId);
        // If the sender is the only member, the receiver array is empty and the session is still
        // returned. groupPush returns null in that case.
        session.setReceiverID(toArray(receivers));
        session.setTimestamp(time);
        return session;
    }

    /** The group was renamed to groupName by uid (9010); the tip is the new name. */
    public static CustomGroupPushEntity changeGroupNameObject(Context context, int gid, int uid, String groupName) {
        // uid is both the sender and operateUserId.
        return groupPush(context, Constants.CHANGE_GROUP_NAME, gid, uid, uid, groupName);
    }

    /** myName added memberName to the group (9002); operateUserId is the new member. */
    public static CustomGroupPushEntity addMemberObject(Context context, int gid, int myId, String myName,
                                                        int memberId, String memberName) {
        // The tip is a sentence built from both names.
        return groupPush(context, Constants.ADD_MEMBER_PUSH, gid, myId, memberId,
                myName + "邀请了" + memberName + "进入了群聊");
    }

    /** myName removed memberName from the group (9001); operateUserId is the removed member. */
    public static CustomGroupPushEntity deleteMemberObject(Context context, int gid, int myId, String myName,
                                                           int memberId, String memberName) {
        return groupPush(context, Constants.DELETE_MEMBER_PUSH, gid, myId, memberId,
                myName + "将" + memberName + "移出了群聊");
    }

    /**
     * Goes to every stored member of the group but the local user; null when there is nobody to
     * tell.
     */
    private static CustomGroupPushEntity groupPush(Context context, int dataType, int gid, int senderId,
                                                   int operateUserId, String tip) {
        // Receivers come from the local database, so members not stored yet are not told.
        List<DbModel> ids = EntityDB.getInstance(context).getGroupAllMemberIdNoLocalUser(gid);
        List<Integer> receivers = new ArrayList<>();
        if (ids != null) {
            for (DbModel id : ids) receivers.add(id.getInt("uid"));
        }
        // Callers must check for null.
        if (receivers.isEmpty()) return null;
        JSONObject data = new JSONObject();
        try {
            // Example: {"gId":12,"operateUserId":7,"tip":"..."}.
            data.put("gId", gid).put("operateUserId", operateUserId).put("tip", tip);
        } catch (JSONException e) {
            // With literal keys and int or String values put does not throw. The checked exception
            // is rethrown unchecked.
            throw new IllegalStateException(e);
        }
        return new CustomGroupPushEntity(dataType, senderId, toArray(receivers), data.toString());
    }

    /**
     * This unboxes each element. The lists built here never hold null.
     */
    private static int[] toArray(List<Integer> list) {
        int[] array = new int[list.size()];
        for (int i = 0; i < array.length; i++) array[i] = list.get(i);
        return array;
    }
}
