/*
 * Holds a video detail response with video and info strings and an integer result. It is parsed
 * with Gson either from a whole JSON string or from the string under one key of a JSON object.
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

public class VideoDetailEntity {

    @SerializedName("video")
    public String video;
    @SerializedName("info")
    public String info;
    @SerializedName("result")
    public int result;

    public static VideoDetailEntity objectFromData(String str) {

        return new Gson().fromJson(str, VideoDetailEntity.class);
    }

    /**
     * A malformed outer string or a missing key raises JSONException, which is printed and yields
     * null. The keyed list form yields an empty list instead.
     */
    public static VideoDetailEntity objectFromData(String str, String key) {

        try {
            JSONObject jsonObject = new JSONObject(str);

            return new Gson().fromJson(jsonObject.getString(key), VideoDetailEntity.class);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return null;

    }

    public static List<VideoDetailEntity> arrayVideoDetailFromData(String str) {

        // The anonymous TypeToken keeps the element type at runtime, so Gson builds
        // VideoDetailEntity items rather than maps.
        Type listType = new TypeToken<ArrayList<VideoDetailEntity>>() {
        }.getType();

        return new Gson().fromJson(str, listType);
    }

    public static List<VideoDetailEntity> arrayVideoDetailFromData(String str, String key) {

        try {
            JSONObject jsonObject = new JSONObject(str);
            Type listType = new TypeToken<ArrayList<VideoDetailEntity>>() {
            }.getType();

            return new Gson().fromJson(jsonObject.getString(key), listType);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return new ArrayList<>();

    }
}
