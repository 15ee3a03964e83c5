/*
 * Shop record that xUtils stores in the Exp_Shop table and Gson fills from server JSON; every
 * server-mapped field is a String. Location arrives as one comma-separated Point string, which the
 * two coordinate getters split and parse again on each call. The static helpers parse either a
 * whole JSON string or the value under a key into one item or a list. The keyed calls return null
 * or an empty list on JSONException.
 */
package com.galdarix.staff.client.entity;

import com.google.gson.Gson;
import com.google.gson.annotations.SerializedName;
import com.google.gson.reflect.TypeToken;
import com.lidroid.xutils.db.annotation.Id;
import com.lidroid.xutils.db.annotation.Table;

import java.io.Serializable;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

@Table(name = "Exp_Shop")
public class ExperienceShopItem implements Serializable {

    /**
     * _id : 10
     * Name :
     * ProFile :
     * ContactAddress :
     * Contact :
     * Mobile :
     * Url : 10
     * Number : 0025247
     * Point : 27.01,61.39
     * Discount : 2
     * Img :
     * ContactMobile :
     */

    @Id
    public int _exp_id;
    @SerializedName("_id")
    public String _id;
    @SerializedName("Name")
    public String Name;
    @SerializedName("ProFile")
    public String profile;
    @SerializedName("ContactAddress")
    public String ContactAddress;
    @SerializedName("Contact")
    public String Contact;
    @SerializedName("Mobile")
    public String Mobile;
    @SerializedName("Url")
    public String Url;
    @SerializedName("Number")
    public String Number;
    @SerializedName("Point")
    public String Point;
    @SerializedName("Discount")
    public String Discount;
    @SerializedName("Img")
    public String Img;
    @SerializedName("ContactMobile")
    public String ContactMobile;

    /**
     * Takes the part before the comma, so for Point "27.01,61.39" it returns 27.01. A null Point
     * throws NullPointerException, and a non-numeric part throws NumberFormatException.
     */
    public double getLongtitude(){
        String [] pointArr = this.Point.split(",");
        return Double.parseDouble(pointArr[0]);
    }


    /**
     * Takes the part after the first comma, 61.39 in the same example. A Point with no comma
     * throws ArrayIndexOutOfBoundsException.
     */
    public double getLatitude(){
        String [] pointArr = this.Point.split(",");
        return Double.parseDouble(pointArr[1]);
    }

    public static ExperienceShopItem objectFromData(String str) {

        return new Gson().fromJson(str, ExperienceShopItem.class);
    }

    /**
     * Catches only JSONException, so a Gson syntax error in the nested value is not caught.
     */
    public static ExperienceShopItem objectFromData(String str, String key) {

        try {
            JSONObject jsonObject = new JSONObject(str);

            return new Gson().fromJson(jsonObject.getString(key), ExperienceShopItem.class);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return null;
    }

    public static List<ExperienceShopItem> arrayExperienceShopItemFromData(String str) {

        Type listType = new TypeToken<ArrayList<ExperienceShopItem>>() {
        }.getType();

        return new Gson().fromJson(str, listType);
    }

    public static List<ExperienceShopItem> arrayExperienceShopItemFromData(String str, String key) {

        try {
            JSONObject jsonObject = new JSONObject(str);

            Type listType = new TypeToken<ArrayList<ExperienceShopItem>>() {
            }.getType();

            return new Gson().fromJson(jsonObject.getString(key), listType);

        } catch (JSONException e) {
            e.printStackTrace();
        }

        return new ArrayList<>();
    }
}
