/*
 * Pushes a fresh name and image for one user into each local EntityDB store that already holds
 * that user: the user table, the recent-chat list and the friend list.
 */
package com.galdarix.staff.client.chat.util;

import android.content.Context;
import android.util.Log;

import com.galdarix.staff.client.app.EntityDB;
import com.galdarix.staff.client.entity.FriendsUserInfoEntity;
import com.galdarix.staff.client.entity.UserInfo;

public class UpdateUserInfo {

    /**
     * @param context
     * @param userId
     * @param data
     * 更新数据库中的用户信息、最近聊天信息和好友信息
     */
    public static void updateUserInfo(Context context, int userId, UserInfo.DataEntity data)  {
        EntityDB dbEntity = EntityDB.getInstance(context);
        // Null data changes nothing.
        if(data!=null) {
            // Each store is updated only if it has a record for userId; none is created here, so a
            // user missing from a store stays missing.
            boolean hasUserInfo = (dbEntity.getUserInfo(userId) == null) ? false : true;
            boolean isRecentInfo = dbEntity.isRecentInfoHasId(userId);

            if(hasUserInfo) {
                dbEntity.updateUserInfo(userId, data.Name, data.Img);
                Log.d(context.getClass().getName(), "update UserInfo");
            }

            if(isRecentInfo) {
                Log.d(context.getClass().getName(), "update RecentInfo");
                dbEntity.updateRecentMsgUserInfo(userId, data.Name, data.Img);
            }

            FriendsUserInfoEntity friendsEntity = dbEntity.getFriendsUserInfo(userId);
            if(friendsEntity!=null){
                Log.d(context.getClass().getName(), "update FriendsInfo");
                // The friend entity is edited in memory and written back with saveOrUpdate.
                friendsEntity.setName(data.Name);
                friendsEntity.setImg(data.Img);
                dbEntity.saveOrUpdateFriendsUserInfo(friendsEntity);
            }
        }
    }

}
