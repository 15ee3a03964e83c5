/*
 * Contact record for the friends list that xUtils stores in the FriendsUserInfo table and that
 * Gson can fill from server JSON. Server fields carry @SerializedName keys. Uid and letter have
 * none, so Gson matches them by their field names. The four-argument constructor builds a light
 * list entry holding only Uid, Name, Img and letter; the rest of the class is plain bean
 * accessors.
 */
package com.galdarix.staff.client.entity;

import com.google.gson.Gson;
import com.google.gson.annotations.SerializedName;
import com.lidroid.xutils.db.annotation.Id;
import com.lidroid.xutils.db.annotation.Table;

import java.io.Serializable;

@Table(name="FriendsUserInfo")
public class FriendsUserInfoEntity implements Serializable {

        /**
         * xUtils primary key. objectFromData leaves it at 0 unless the JSON has an _id key,
         * because Gson matches this field by its name.
         */
        @Id
        public int _id;

        /**
         * _id : 1
         * StaffId :
         * TrueName :
         * Img :
         * Mobile:
         * Address:
         * Age :
         * Gender :
         * Name :
         * StoreName :
         */

        @SerializedName("StaffId")
        public int StaffId;
        @SerializedName("TrueName")
        public String TrueName;
        @SerializedName("Img")
        public String Img;
        /**
         * Age is an int, so a missing key parses to 0 and a non-numeric value makes Gson throw.
         */
        @SerializedName("Age")
        public int Age;
        @SerializedName("Gender")
        public String Gender;
        @SerializedName("Name")
        public String Name;
        @SerializedName("StoreName")
        public String StoreName;
        @SerializedName("Mobile")
        public String Mobile;
        @SerializedName("Address")
        public String Address;


        /**
         * Uid
         * Img
         * Name
         * letter:"#"   首字母
         */
        public int Uid;
        /**
         * Parameter order is Uid, Name, Img, letter. StaffId, Age and every string field other
         * than Name and Img keep their defaults.
         */
        public FriendsUserInfoEntity(int Uid, String Name, String Img, String letter) {
                this.Uid = Uid;
                this.Img = Img;
                this.Name = Name;
                this.letter = letter;
        }


        /**
         * Uid is both a public field and this accessor pair, so a write through either changes the
         * same value.
         */
        public int getUid() {
                return Uid;
        }

        public void setUid(int uid) {
                Uid = uid;
        }
        /**
         * Leaves every field at its default, so the ints read 0 and the strings read null until
         * they are set.
         */
        public FriendsUserInfoEntity() {

        }


        public int get_id() {
                return _id;
        }


        public void set_id(int _id) {
                this._id = _id;
        }


        public int getStaffId() {
                return StaffId;
        }

        public void setStaffId(int staffId) {
                StaffId = staffId;
        }


        public String getMobile() {
                return Mobile;
        }

        public void setMobile(String mobile) {
                Mobile = mobile;
        }

        public String getAddress() {
                return Address;
        }

        public void setAddress(String address) {
                Address = address;
        }

        public String getImg() {
                return Img;
        }

        public void setImg(String img) {
                Img = img;
        }

        public int getAge() {
                return Age;
        }

        public void setAge(int age) {
                Age = age;
        }

        public String getGender() {
                return Gender;
        }

        public void setGender(String gender) {
                Gender = gender;
        }

        public String getName() {
                return Name;
        }

        public void setName(String name) {
                Name = name;
        }

        public void setTrueName(String TrueName) {
                this.TrueName = TrueName;
        }

        public String getTrueName() {
                return TrueName;
        }


        public String getStoreName() {
                return StoreName;
        }

        public void setStoreName(String storeName) {
                StoreName = storeName;
        }

        /**
         * Declared below the accessors, but Gson and toString handle it like the other fields. It
         * is the only private instance field and is reached through getLetter and setLetter.
         */
        private String letter;

        public String getLetter() {
                return letter;
        }

        public void setLetter(String letter) {
                this.letter = letter;
        }

        /**
         * Plain Gson parse with no try block, so malformed input throws JsonSyntaxException to the
         * caller. There is no keyed or list variant here.
         */
        public static FriendsUserInfoEntity objectFromData(String str) {

                return new Gson().fromJson(str, FriendsUserInfoEntity.class);
        }


        @Override
        public String toString() {
                return "FriendsUserInfoEntity{" +
                        "_id=" + _id +
                        ", Uid=" + Uid +
                        ", StaffId=" + StaffId +
                        ", Mobile='" + Mobile + '\'' +
                        ", Address='" + Address + '\'' +
                        ", Img='" + Img + '\'' +
                        ", Age=" + Age +
                        ", Gender='" + Gender + '\'' +
                        ", Name='" + Name + '\'' +
                        ", TrueName='" + TrueName + '\'' +
                        ", StoreName='" + StoreName + '\'' +
                        ", letter='" + letter + '\'' +
                        '}';
        }
}
