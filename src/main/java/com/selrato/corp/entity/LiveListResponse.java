/*
 * Holds the live-room list reply: a result code and a list of LiveRoomEntity entries, each giving
 * one room's owner, times, image, state and title. Gson fills both types by their serialized
 * names. Each type offers parsers for a whole JSON string or the value under one key, as one
 * object or as a list.
 */
package com.selrato.corp.entity;

import com.google.gson.Gson;
import com.google.gson.annotations.SerializedName;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class LiveListResponse {

    /**
     * data stays null when the key is absent, so callers need a null check.
     */
    @SerializedName("result")
    public int result;
    @SerializedName("data")
    public List<LiveRoomEntity> data;

    /**
     * The no-argument constructors give Gson a real constructor to call when building instances.
     */
    public LiveListResponse() {
    }

    public static LiveListResponse objectFromData(String str) {

        return new Gson().fromJson(str, LiveListResponse.class);
    }

    /**
     * Returns null when str is not a JSON object or lacks key.
     */
    public static LiveListResponse objectFromData(String str, String key) {

        try {
            JSONObject jsonObject = new JSONObject(str);

            return new Gson().fromJson(jsonObject.getString(key), LiveListResponse.class);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return null;
    }

    /**
     * The TypeToken captures ArrayList<LiveListResponse> so Gson creates typed elements; the
     * string must hold a JSON array.
     */
    public static List<LiveListResponse> arrayLiveListReponseFromData(String str) {

        Type listType = new TypeToken<ArrayList<LiveListResponse>>() {
        }.getType();

        return new Gson().fromJson(str, listType);
    }

    /**
     * Returns an empty list instead of null when a JSONException occurs.
     */
    public static List<LiveListResponse> arrayLiveListReponseFromData(String str, String key) {

        try {
            JSONObject jsonObject = new JSONObject(str);

            Type listType = new TypeToken<ArrayList<LiveListResponse>>() {
            }.getType();

            return new Gson().fromJson(jsonObject.getString(key), listType);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return new ArrayList<>();
    }

    /**
     * One live room. The times are kept as the strings the server sends, with no parsing.
     */
    public static class LiveRoomEntity {

        @SerializedName("userid")
        public int userid;
        @SerializedName("username")
        public String username;
        @SerializedName("starttime")
        public String starttime;
        @SerializedName("stoptime")
        public String stoptime;
        @SerializedName("img")
        public String img;
        @SerializedName("createtime")
        public String createtime;
        /**
         * An int code whose values are not interpreted in this class.
         */
        @SerializedName("state")
        public int state;
        @SerializedName("title")
        public String title;

        public LiveRoomEntity() {
        }

        public static LiveRoomEntity objectFromData(String str) {

            return new Gson().fromJson(str, LiveRoomEntity.class);
        }

        public static LiveRoomEntity objectFromData(String str, String key) {

            try {
                JSONObject jsonObject = new JSONObject(str);

                return new Gson().fromJson(jsonObject.getString(key), LiveRoomEntity.class);
            } catch (JSONException e) {
                e.printStackTrace();
            }

            return null;
        }

        public static List<LiveRoomEntity> arrayDataEntityFromData(String str) {

            Type listType = new TypeToken<ArrayList<LiveRoomEntity>>() {
            }.getType();

            return new Gson().fromJson(str, listType);
        }

        /**
         * Same contract as the outer list parser: an empty list on JSON errors.
         */
        public static List<LiveRoomEntity> arrayDataEntityFromData(String str, String key) {

            try {
                JSONObject jsonObject = new JSONObject(str);

                Type listType = new TypeToken<ArrayList<LiveRoomEntity>>() {
                }.getType();

                return new Gson().fromJson(jsonObject.getString(key), listType);
            } catch (JSONException e) {
                e.printStackTrace();
            }

            return new ArrayList<>();
        }
    }
}
