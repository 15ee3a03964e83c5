/*
 * Parses the reply's data with Gson as a JSON array of friends. When that gives a list, all stored
 * friends are deleted. Each parsed friend then gets the first pinyin letter of its name and is
 * saved. Server errors and failed requests are only logged.
 */
package com.galdarix.staff.client.callback;

import android.content.Context;
import android.util.Log;

import com.galdarix.staff.client.api.BaseApi;
import com.galdarix.staff.client.app.EntityDB;
import com.galdarix.staff.client.entity.FriendsUserInfoEntity;
import com.galdarix.staff.client.pinnerhelper.PinyinLetterHelper;
import com.google.gson.Gson;
import com.google.gson.JsonParseException;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.List;

/**
 * Answer of SocialApi.pullAllFriends: the friends, each with the first letter of its name, replace
 * the stored friend list, then onEnd runs.
 */
public abstract class GetMyFriendsDataCallBack extends BaseApi.JsonResponseResolverCallback {
    private final EntityDB entityDB;

    public GetMyFriendsDataCallBack(Context context, EntityDB entityDB) {
        this.entityDB = entityDB;
    }

    @Override
    public void onDataSuccess(String data, String json, String msg) {
        List<FriendsUserInfoEntity> friends = null;
        try {
            friends = new Gson().fromJson(data, new TypeToken<ArrayList<FriendsUserInfoEntity>>() {
            }.getType());
        } catch (JsonParseException e) {
            e.printStackTrace();
        }
        // A null result leaves the stored friends untouched, whereas the group callbacks wipe
        // their tables on a failed parse.
        if (friends != null) {
            entityDB.deleteAllFriends();
            for (FriendsUserInfoEntity friend : friends) {
                // The letter is set before saving because ContactsAdapter reads it for ordering
                // headers and section lookup.
                friend.setLetter(PinyinLetterHelper.getPinyinFirstLetter(friend.getName()));
                entityDB.saveOrUpdateFriendsUserInfo(friend);
            }
        }
        // onEnd takes no list and runs whether or not the data parsed, so it cannot tell the
        // caller which case happened.
        onEnd();
    }

    @Override
    public void onDataError(int result, String msg, String json) {
        Log.w("GetMyFriendsData", "friends: " + result + " " + msg);
    }

    @Override
    public void onRequestFailure(int httpStatusCode, String failMsg) {
        Log.w("GetMyFriendsData", "friends request failed: " + httpStatusCode + " " + failMsg);
    }

    public abstract void onEnd();
}
