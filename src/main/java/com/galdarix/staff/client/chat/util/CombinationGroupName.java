/*
 * Builds a default group name by joining member names with the "、" separator until the text
 * reaches 12 characters. The names come either from the members EntityDB holds for a group id or
 * from a friend list the caller passes in.
 */
package com.galdarix.staff.client.chat.util;

import android.content.Context;

import com.galdarix.staff.client.app.EntityDB;
import com.galdarix.staff.client.entity.FriendsUserInfoEntity;
import com.galdarix.staff.client.entity.GroupUserInfoEntity;

import java.util.List;

public class CombinationGroupName {

    /*群名称由成员昵称拼装组成
    长度达到限制后不再追加
    */

    public static String getGroupName(final Context context, int groupId)
    {

        EntityDB dbEntity = EntityDB.getInstance(context);
        String groupName ="";
        List<GroupUserInfoEntity> memberList = dbEntity.getAllGroupUserInfoNoLocalUser(groupId);
        // A null list yields "", and an empty list also ends as "" because the trim below is
        // skipped.
        if(memberList!=null) {
            for (GroupUserInfoEntity en : memberList) {
                // Length is checked before appending, so the last name can push past 12.
                // "Alexander" gives "Alexander、" (10 chars), so "Benjamin" is still added,
                // reaching 19, and every later member is skipped.
                if(groupName.length()<12) {
                    String childName = en.getName();
                    groupName += childName + "、";
                }
            }
        }else{
            return "";
        }
        // Strips the trailing "、" separator.
        if(groupName.length()>0) {
            groupName = groupName.substring(0, groupName.length() - 1);
        }
        return groupName;
    }

    /**
     * Same joining and length rule as the group-id overload, applied to a caller-supplied friend
     * list.
     */
    public static String getGroupName(List<FriendsUserInfoEntity> memberList)
    {
        String groupName ="";

        if(memberList!=null) {
            for (FriendsUserInfoEntity en : memberList) {
                if(groupName.length()<12) {
                    String childName = en.getName();
                    groupName += childName + "、";
                }
            }
        }else{
            return "";
        }
        if(groupName.length()>0) {
            groupName = groupName.substring(0, groupName.length() - 1);
        }
        return groupName;
    }
}
