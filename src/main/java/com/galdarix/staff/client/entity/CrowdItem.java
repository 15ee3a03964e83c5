/*
 * Group record that xUtils maps to the Groups table and that Gson parses from server JSON, with
 * @SerializedName keys equal to the field names. Four static helpers turn a JSON string into one
 * item or a list, reading either the whole string or the value under a named key. The keyed
 * variants catch only JSONException and return null for one item or an empty list; a Gson parse
 * error still propagates to the caller.
 */
package com.galdarix.staff.client.entity;

import com.google.gson.Gson;
import com.google.gson.annotations.SerializedName;
import com.google.gson.reflect.TypeToken;
import com.lidroid.xutils.db.annotation.Id;
import com.lidroid.xutils.db.annotation.Table;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

@Table(name="Groups")
public class CrowdItem {

    /**
     * Local primary key, distinct from id, which holds the server's _id value.
     */
    @Id
    public int _recordId;
    /**
     * _id : 33
     * uid : 14
     * cid : 14
     * storeid : 0
     * staffid : 0
     * name : zz群聊
     * describe :
     * img :

     * nickname : null
     * onmute : true
     * onnickname : true
     */

    @SerializedName("_id")
    public int id;
    @SerializedName("uid")
    public int uid;
    @SerializedName("cid")
    public int cid;
    @SerializedName("storeid")
    public int storeid;
    @SerializedName("staffid")
    public int staffid;
    @SerializedName("name")
    public String name;
    @SerializedName("describe")
    public String describe;
    @SerializedName("img")
    public String img;
    @SerializedName("createtime")
    public String createtime;
    @SerializedName("nickname")
    public String nickname;
    @SerializedName("onmute")
    public boolean onmute;
    @SerializedName("onnickname")
    public boolean onnickname;

    public CrowdItem() {
    }

    /**
     * Leaves nickname, onmute, onnickname and _recordId at their defaults (null, false, false, 0).
     */
    public CrowdItem(int cid, String createtime, String describe, int id, String img, String name, int staffid, int storeid, int uid) {
        this.cid = cid;
        this.createtime = createtime;
        this.describe = describe;
        this.id = id;
        this.img = img;
        this.name = name;
        this.staffid = staffid;
        this.storeid = storeid;
        this.uid = uid;
    }

    public static CrowdItem objectFromData(String str) {

        return new Gson().fromJson(str, CrowdItem.class);
    }

    /**
     * Parses str as a JSON object, reads the value under key as a string and hands that string to
     * Gson. Malformed outer JSON or a missing key prints the trace and yields null.
     */
    public static CrowdItem objectFromData(String str, String key) {

        try {
            JSONObject jsonObject = new JSONObject(str);

            return new Gson().fromJson(jsonObject.getString(key), CrowdItem.class);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return null;
    }

    /**
     * The TypeToken keeps the ArrayList<CrowdItem> element type, which a plain class literal would
     * lose to erasure.
     */
    public static List<CrowdItem> arrayCrowdItemFromData(String str) {

        Type listType = new TypeToken<ArrayList<CrowdItem>>() {
        }.getType();

        return new Gson().fromJson(str, listType);
    }

    /**
     * Does the same lookup as the keyed single-item version, but failure gives a new empty list
     * instead of null.
     */
    public static List<CrowdItem> arrayCrowdItemFromData(String str, String key) {

        try {
            JSONObject jsonObject = new JSONObject(str);

            Type listType = new TypeToken<ArrayList<CrowdItem>>() {
            }.getType();

            return new Gson().fromJson(jsonObject.getString(key), listType);

        } catch (JSONException e) {
            e.printStackTrace();
        }

        return new ArrayList<>();
    }

    @Override
    public String toString() {
        return "CrowdItem{" +
                "_recordId=" + _recordId +
                ", id=" + id +
                ", uid=" + uid +
                ", cid=" + cid +
                ", storeid=" + storeid +
                ", staffid=" + staffid +
                ", name='" + name + '\'' +
                ", describe='" + describe + '\'' +
                ", img='" + img + '\'' +
                ", createtime='" + createtime + '\'' +
                ", nickname='" + nickname + '\'' +
                ", onmute=" + onmute +
                ", onnickname=" + onnickname +
                '}';
    }
}
