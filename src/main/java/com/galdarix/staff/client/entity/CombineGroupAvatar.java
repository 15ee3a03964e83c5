/*
 * Record tying a user id and a group avatar name to a local image file path, with an isChange
 * flag. The xUtils @Id field gives each stored row its primary key. No accessor in this class
 * reads or writes id.
 */
package com.galdarix.staff.client.entity;

import com.lidroid.xutils.db.annotation.Id;

public class CombineGroupAvatar{
    @Id
    private int id;//主键
    private String groupAvatarName;
    private String avatarFilePath;
    private boolean isChange;
    private int userId;

    public CombineGroupAvatar(){
    }
    
    /**
     * Leaves id at 0; takes userId first, then the avatar name, the file path and the flag.
     */
    public CombineGroupAvatar(int userId, String groupAvatarName, String avatarFilePath, boolean isChange){
        this.userId = userId;
        this.groupAvatarName = groupAvatarName;
        this.avatarFilePath = avatarFilePath;
        this.isChange = isChange;
    }

    public String getGroupAvatarName(){
        return groupAvatarName;
    }

    public void setGroupAvatarName(String groupAvatarName){
        this.groupAvatarName = groupAvatarName;
    }

    public String getAvatarFilePath(){
        return avatarFilePath;
    }

    public void setAvatarFilePath(String avatarFilePath){
        this.avatarFilePath = avatarFilePath;
    }

    public boolean isChange(){
        return isChange;
    }

    public void setChange(boolean isChange){
        this.isChange = isChange;
    }

    public int getUserId(){
        return userId;
    }

    public void setUserId(int userId){
        this.userId = userId;
    }
}
