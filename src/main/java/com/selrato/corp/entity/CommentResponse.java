/*
 * Models the server's comment list reply and turns JSON into these types with Gson. A response
 * carries comments and a separate users list. Comments and replies hold only a uid until
 * autoWireUsers matches each uid to a UsersEntity and stores it in their user field. That match
 * works because UsersEntity equality compares memberId alone. Each type offers four static
 * parsers: the whole string or the value under one key, as a single object or as a list.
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

public class CommentResponse {

    /**
     * Gson fills these fields from the annotated keys, and fields missing in the JSON stay 0 or
     * null.
     */
    @SerializedName("result")
    public int result;
    @SerializedName("msg")
    public String msg;
    @SerializedName("data")
    public List<CommentEntity> data;
    /**
     * Authors of the comments and replies, referenced by member id.
     */
    @SerializedName("users")
    public List<UsersEntity> users;

    /**
     * auto wire user id map to {@link User} object
     */
    public void autoWireUsers() {
        // Null lists become empty lists first, so data, users and each replylist can be iterated
        // afterwards without null checks.
        if (data == null) {
            data = new ArrayList<>();
        }

        if (users == null) {
            users = new ArrayList<>();
        }

        for (int i_comments = 0; i_comments < data.size(); i_comments++) {
            CommentEntity commentEntity = data.get(i_comments);

            // indexOf uses UsersEntity.equals, so a throwaway entity with only the uid set finds
            // the user with that memberId. For example, uid 7 with users [id 3, id 7] gives index
            // 1. A uid missing from users yields -1 and get throws IndexOutOfBoundsException, so
            // every author must be listed.
            int indexOfCommentUser = users.indexOf(new UsersEntity(commentEntity.uid));
            commentEntity.user = users.get(indexOfCommentUser);

            if (commentEntity.replylist == null)
                commentEntity.replylist = new ArrayList<>();

            // Replies are wired the same way by their uid, while buid stays a plain id.
            for (int j_reply = 0; j_reply < commentEntity.replylist.size(); j_reply++) {
                CommentEntity.ReplylistEntity entity = commentEntity.replylist.get(j_reply);
                int indexOfReplyUser = users.indexOf(new UsersEntity(entity.uid));
                entity.user = users.get(indexOfReplyUser);
            }
        }

    }

    /**
     * One comment. user has no serialized name, so Gson would read it only from a key named user;
     * otherwise autoWireUsers sets it.
     */
    public static class CommentEntity implements Comment {

        @SerializedName("id")
        public int id;
        @SerializedName("uid")
        public int uid;
        @SerializedName("createtime")
        public String createtime;
        @SerializedName("content")
        public String content;
        public UsersEntity user;

        /**
         * Ids of users who liked the comment; null when the key is absent.
         */
        @SerializedName("likes")
        public List<Integer> likes;

        @SerializedName("replylist")
        public List<ReplylistEntity> replylist;

        public static CommentEntity objectFromData(String str) {

            return new Gson().fromJson(str, CommentEntity.class);
        }

        /**
         * Returns null when str is not a JSON object or lacks key, because JSONObject.getString
         * throws JSONException on a missing key.
         */
        public static CommentEntity objectFromData(String str, String key) {

            try {
                JSONObject jsonObject = new JSONObject(str);

                return new Gson().fromJson(jsonObject.getString(key), CommentEntity.class);
            } catch (JSONException e) {
                e.printStackTrace();
            }

            return null;
        }

        /**
         * The anonymous TypeToken subclass captures ArrayList<CommentEntity>, so Gson builds
         * CommentEntity elements rather than maps.
         */
        public static List<CommentEntity> arrayDataEntityFromData(String str) {

            Type listType = new TypeToken<ArrayList<CommentEntity>>() {
            }.getType();

            return new Gson().fromJson(str, listType);
        }

        /**
         * On a JSONException this list form returns an empty list, while the single-object form
         * returns null.
         */
        public static List<CommentEntity> arrayDataEntityFromData(String str, String key) {

            try {
                JSONObject jsonObject = new JSONObject(str);

                Type listType = new TypeToken<ArrayList<CommentEntity>>() {
                }.getType();

                return new Gson().fromJson(jsonObject.getString(key), listType);
            } catch (JSONException e) {
                e.printStackTrace();
            }

            return new ArrayList<>();
        }

        @Override
        public int getCommentId() {
            return id;
        }

        @Override
        public int getCommentAuthorId() {
            return uid;
        }

        @Override
        public String getCommentContent() {
            return content;
        }

        @Override
        public String getCreateTime() {
            return createtime;
        }

        @Override
        public List<Integer> getLikesUsers() {
            return likes;
        }

        @Override
        public boolean didILikeIt(int myUid) {
            // Returns false when likes is null. Otherwise myUid is boxed to Integer, so contains
            // compares values, not list positions.
            return likes != null ? likes.contains(myUid) : false;
        }

        @Override
        public List<ReplylistEntity> getReplyList() {
            return replylist;
        }

        @Override
        public User getUser() {
            return user;
        }

        /**
         * One reply. uid is the replying user, and buid is a second user id exposed through
         * getReplyUid.
         */
        public static class ReplylistEntity implements Reply {

            @SerializedName("id")
            public int id;
            @SerializedName("uid")
            public int uid;
            @SerializedName("buid")
            public int buid;
            @SerializedName("createtime")
            public String createtime;
            @SerializedName("content")
            public String content;
            /**
             * Set by CommentResponse.autoWireUsers.
             */
            public UsersEntity user;

            public static ReplylistEntity objectFromData(String str) {

                return new Gson().fromJson(str, ReplylistEntity.class);
            }

            /**
             * Returns null on malformed JSON or a missing key, like the other single-object
             * parsers.
             */
            public static ReplylistEntity objectFromData(String str, String key) {

                try {
                    JSONObject jsonObject = new JSONObject(str);

                    return new Gson().fromJson(jsonObject.getString(key), ReplylistEntity.class);
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                return null;
            }

            public static List<ReplylistEntity> arrayReplylistEntityFromData(String str) {

                Type listType = new TypeToken<ArrayList<ReplylistEntity>>() {
                }.getType();

                return new Gson().fromJson(str, listType);
            }

            /**
             * Returns an empty list on JSON errors.
             */
            public static List<ReplylistEntity> arrayReplylistEntityFromData(String str, String key) {

                try {
                    JSONObject jsonObject = new JSONObject(str);

                    Type listType = new TypeToken<ArrayList<ReplylistEntity>>() {
                    }.getType();

                    return new Gson().fromJson(jsonObject.getString(key), listType);
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                return new ArrayList<>();
            }


            @Override
            public int getReplyId() {
                return id;
            }

            @Override
            public String getReplyContent() {
                return content;
            }

            @Override
            public int getUid() {
                return uid;
            }

            @Override
            public int getReplyUid() {
                return buid;
            }

            @Override
            public String getCreateTime() {
                return createtime;
            }

            @Override
            public User getUser() {
                return user;
            }
        }
    }

    /**
     * A user from the response's users list. Equality and hash use memberId only, which lets
     * autoWireUsers look users up by id.
     */
    public static class UsersEntity implements User {
        @SerializedName("member_id")
        public int memberId;
        @SerializedName("member_name")
        public String memberName;
        @SerializedName("member_mobile")
        public String memberMobile;
        @SerializedName("member_truename")
        public String memberTruename;
        @SerializedName("member_avatar")
        public String memberAvatar;

        public UsersEntity() {

        }

        /**
         * Builds a lookup key with only memberId set, and leaves the other fields null.
         */
        public UsersEntity(int memberId) {
            this.memberId = memberId;
        }

        /**
         * These parsers follow the same pattern as CommentEntity's: the single-object forms return
         * null on a JSONException, the list forms an empty list.
         */
        public static UsersEntity objectFromData(String str) {

            return new Gson().fromJson(str, UsersEntity.class);
        }

        public static UsersEntity objectFromData(String str, String key) {

            try {
                JSONObject jsonObject = new JSONObject(str);

                return new Gson().fromJson(jsonObject.getString(key), UsersEntity.class);
            } catch (JSONException e) {
                e.printStackTrace();
            }

            return null;
        }

        public static List<UsersEntity> arrayUsersEntityFromData(String str) {

            Type listType = new TypeToken<ArrayList<UsersEntity>>() {
            }.getType();

            return new Gson().fromJson(str, listType);
        }

        public static List<UsersEntity> arrayUsersEntityFromData(String str, String key) {

            try {
                JSONObject jsonObject = new JSONObject(str);

                Type listType = new TypeToken<ArrayList<UsersEntity>>() {
                }.getType();

                return new Gson().fromJson(jsonObject.getString(key), listType);
            } catch (JSONException e) {
                e.printStackTrace();
            }

            return new ArrayList<>();
        }

        @Override
        public CharSequence getNickname() {
            return memberName;
        }

        @Override
        public int getUserId() {
            return memberId;
        }

        @Override
        public String getAvatar() {
            return memberAvatar;
        }

        @Override
        public String getMobile() {
            return memberMobile;
        }

        @Override
        public String getRealName() {
            return memberTruename;
        }

        /**
         * Two UsersEntity objects are equal when their memberIds match, whatever their names or
         * avatars. Any other type falls back to identity.
         */
        @Override
        public boolean equals(Object obj) {
            if (obj instanceof UsersEntity) {
                return ((UsersEntity) obj).memberId == this.memberId;
            }
            return super.equals(obj);
        }

        /**
         * Returns memberId so equal objects share a hash, which keeps HashMap and HashSet use
         * consistent with equals.
         */
        @Override
        public int hashCode() {
            return memberId;
        }
    }

    /**
     * autoWireUsers is not called here, so callers must call it before reading any user field.
     */
    public static CommentResponse objectFromData(String str) {

        return new Gson().fromJson(str, CommentResponse.class);
    }

    /**
     * Returns null when str is not a JSON object or lacks key.
     */
    public static CommentResponse objectFromData(String str, String key) {

        try {
            JSONObject jsonObject = new JSONObject(str);

            return new Gson().fromJson(jsonObject.getString(key), CommentResponse.class);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return null;
    }

    public static List<CommentResponse> arrayCommentResponseFromData(String str) {

        Type listType = new TypeToken<ArrayList<CommentResponse>>() {
        }.getType();

        return new Gson().fromJson(str, listType);
    }

    /**
     * Returns an empty list, not null, on JSON errors.
     */
    public static List<CommentResponse> arrayCommentResponseFromData(String str, String key) {

        try {
            JSONObject jsonObject = new JSONObject(str);

            Type listType = new TypeToken<ArrayList<CommentResponse>>() {
            }.getType();

            return new Gson().fromJson(jsonObject.getString(key), listType);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return new ArrayList<>();
    }
}
