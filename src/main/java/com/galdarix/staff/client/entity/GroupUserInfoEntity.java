/*
 * Gson fills it from the member list through the @SerializedName keys, accepting several spellings
 * per field, such as "Uid" for uid or "Img" for avatar. equals and hashCode both use only uid.
 * That lets GetAllGroupMembers match stored members against fresh ones with contains, and lets
 * hash sets hold one entry per member.
 */
package com.galdarix.staff.client.entity;

import com.google.gson.annotations.SerializedName;
import com.lidroid.xutils.db.annotation.Id;

import java.io.Serializable;

/**
 * One member of a group, stored in that group's own database and read from the server's member
 * list. Two entries are equal when their uid is, whatever their row id.
 */
public class GroupUserInfoEntity implements Serializable {
    private static final long serialVersionUID = 1L;
    /**
     * Left out of equals, so a parsed member with id 0 equals its stored copy.
     */
    @Id
    private int id;
    /**
     * When a JSON object has more than one of these spellings, Gson keeps the one it reads last.
     */
    @SerializedName(value = "uid", alternate = {"Uid"})
    private int uid;
    @SerializedName(value = "name", alternate = {"Name"})
    private String name;
    @SerializedName(value = "nickName", alternate = {"nickname", "NickName"})
    private String nickName;
    @SerializedName(value = "avatar", alternate = {"Img", "img"})
    private String avatar;

    public GroupUserInfoEntity() {
    }

    /**
     * Leaves nickName null and id 0.
     */
    public GroupUserInfoEntity(int uid, String name, String avatar) {
        this.uid = uid;
        this.name = name;
        this.avatar = avatar;
    }

    public int getUid() {
        return uid;
    }

    public void setUid(int uid) {
        this.uid = uid;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getNickName() {
        return nickName;
    }

    public void setNickName(String nickName) {
        this.nickName = nickName;
    }

    public String getAvatar() {
        return avatar;
    }

    public void setAvatar(String avatar) {
        this.avatar = avatar;
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof GroupUserInfoEntity && ((GroupUserInfoEntity) o).uid == uid;
    }

    @Override
    public int hashCode() {
        // Returning uid keeps hashCode consistent with equals: equal uids give equal hashes.
        return uid;
    }

    @Override
    public String toString() {
        return "GroupUserInfoEntity{uid=" + uid + ", name='" + name + "', nickName='" + nickName + "', avatar='"
                + avatar + "'}";
    }
}
