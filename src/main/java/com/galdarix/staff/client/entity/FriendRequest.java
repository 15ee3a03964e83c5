/*
 * Friend-request entry parsed by Gson from server JSON, with @SerializedName keys equal to the
 * field names, including createyime as the server key spells it. Unlike the group and shop
 * records, it has no xUtils annotations and is not Serializable. Static helpers parse one entry or
 * a list, from either the whole string or the value under a key.
 */
package com.galdarix.staff.client.entity;

import com.google.gson.Gson;
import com.google.gson.annotations.SerializedName;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class FriendRequest {

    /**
     * state : ok
     * fuid : 0
     * cuid : 14
     * uid : 17
     * mname :
     * Name :
     * createyime :
     */

    @SerializedName("state")
    public String state;
    @SerializedName("fuid")
    public int fuid;
    @SerializedName("cuid")
    public int cuid;
    @SerializedName("uid")
    public int uid;
    @SerializedName("mname")
    public String mname;
    @SerializedName("Name")
    public String Name;
    @SerializedName("createyime")
    public String createyime;

    public static FriendRequest objectFromData(String str) {

        return new Gson().fromJson(str, FriendRequest.class);
    }

    /**
     * A JSONException from the outer parse or from a missing key prints the trace and returns
     * null.
     */
    public static FriendRequest objectFromData(String str, String key) {

        try {
            JSONObject jsonObject = new JSONObject(str);

            return new Gson().fromJson(jsonObject.getString(key), FriendRequest.class);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return null;
    }

    public static List<FriendRequest> arrayFriendRequestFromData(String str) {

        Type listType = new TypeToken<ArrayList<FriendRequest>>() {
        }.getType();

        return new Gson().fromJson(str, listType);
    }

    /**
     * Returns a fresh empty list rather than null when the outer JSON or the key lookup fails, so
     * callers can iterate the result without a null check.
     */
    public static List<FriendRequest> arrayFriendRequestFromData(String str, String key) {

        try {
            JSONObject jsonObject = new JSONObject(str);

            Type listType = new TypeToken<ArrayList<FriendRequest>>() {
            }.getType();

            return new Gson().fromJson(jsonObject.getString(key), listType);

        } catch (JSONException e) {
            e.printStackTrace();
        }

        return new ArrayList<>();
    }
}
