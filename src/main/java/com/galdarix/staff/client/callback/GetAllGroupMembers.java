/*
 * Parses the reply's data with Gson as a JSON array of members. It then syncs the stored members
 * of gid to that array: each stored member whose uid is missing is deleted, and each parsed member
 * is saved or updated. onEnd gets the parsed list, or an empty one. Server errors and failed
 * requests are only logged, and onEnd does not run for them.
 */
package com.galdarix.staff.client.callback;

import android.util.Log;

import com.galdarix.staff.client.api.BaseApi;
import com.galdarix.staff.client.app.EntityDB;
import com.galdarix.staff.client.entity.GroupUserInfoEntity;
import com.google.gson.Gson;
import com.google.gson.JsonParseException;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.List;

/**
 * Answer of SocialApi.pullCrowdUserListByGid: the members are stored in the group's database
 * (members no longer listed are dropped), then onEnd gets them.
 */
public abstract class GetAllGroupMembers extends BaseApi.JsonResponseResolverCallback {
    private final EntityDB entityDB;
    private final int gid;

    public GetAllGroupMembers(EntityDB entityDB, int gid) {
        this.entityDB = entityDB;
        this.gid = gid;
    }

    @Override
    public void onDataSuccess(String data, String json, String msg) {
        List<GroupUserInfoEntity> members = null;
        try {
            members = new Gson().fromJson(data, new TypeToken<ArrayList<GroupUserInfoEntity>>() {
            }.getType());
        } catch (JsonParseException e) {
            e.printStackTrace();
        }
        // A failed or null parse is treated as an empty list, so every stored member of the group
        // is deleted below.
        if (members == null) members = new ArrayList<>();
        for (GroupUserInfoEntity old : entityDB.getAllGroupUserInfo(gid)) {
            // contains uses GroupUserInfoEntity.equals, which compares only uid, so a member whose
            // name or avatar changed is kept here and updated below.
            if (!members.contains(old)) entityDB.deleteGroupUserInfo(gid, old.getUid());
        }
        for (GroupUserInfoEntity member : members) {
            entityDB.saveOrUpdateGroupUserInfo(gid, member);
        }
        onEnd(members);
    }

    @Override
    public void onDataError(int result, String msg, String json) {
        Log.w("GetAllGroupMembers", "members of " + gid + ": " + result + " " + msg);
    }

    @Override
    public void onRequestFailure(int httpStatusCode, String failMsg) {
        Log.w("GetAllGroupMembers", "members request failed: " + httpStatusCode + " " + failMsg);
    }

    public abstract void onEnd(List<GroupUserInfoEntity> members);
}
