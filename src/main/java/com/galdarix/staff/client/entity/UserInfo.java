package com.galdarix.staff.client.entity;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * The chat server's answer to mobile/chatapi/UserId: {result, msg, data:{_id, uid, Name, Img,
 * Mobile, Address}}. DataEntity is also the locally stored profile; _id is its row id.
 */
public class UserInfo implements Serializable {
    private static final long serialVersionUID = 1L;
    public int result;
    public String msg;
    public DataEntity data;

    public static class DataEntity implements Serializable {
        private static final long serialVersionUID = 1L;
        public int _id;
        @SerializedName(value = "uid", alternate = {"Uid"})
        public int uid;
        public String Name;
        public String Img;
        @SerializedName(value = "Mobile", alternate = {"mobile"})
        public String Mobile;
        @SerializedName(value = "Address", alternate = {"address"})
        public String Address;

        public int getUid() {
            return uid;
        }

        public void setUid(int uid) {
            this.uid = uid;
        }

        public String getName() {
            return Name;
        }

        public void setName(String name) {
            Name = name;
        }

        public String getImg() {
            return Img;
        }

        public void setImg(String img) {
            Img = img;
        }

        public String getMobile() {
            return Mobile;
        }

        public String getAddress() {
            return Address;
        }

        @Override
        public String toString() {
            return "DataEntity{_id=" + _id + ", uid=" + uid + ", Name='" + Name + "', Img='" + Img + "', Mobile='"
                    + Mobile + "', Address='" + Address + "'}";
        }
    }
}
