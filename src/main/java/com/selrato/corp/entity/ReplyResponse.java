/*
 * Holds a comment-reply response parsed with Gson: a result code, a message, one comment with its
 * replies and likes, and a list of users. Each type has static helpers that parse either a whole
 * JSON string or the string found under one key of a JSON object. On a JSONException, the
 * single-object helpers return null and the list helpers return an empty list. After parsing,
 * autoWireUsers links the comment and each reply to the user entry with the matching id, which is
 * what their getUser methods return. CommentEntity, ReplylistEntity and UsersEntity implement the
 * Comment, Reply and User interfaces as plain getters over the parsed fields.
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

public class ReplyResponse {

    @SerializedName("result")
    public int result;
    @SerializedName("data")
    public CommentEntity data;
    @SerializedName("msg")
    public String msg;
    /**
     * Lookup table for autoWireUsers, which matches the comment and reply author ids against each
     * entry's member_id.
     */
    @SerializedName("users")
    public List<UsersEntity> users;

    /**
     * Parses the whole string as one response; a malformed string surfaces as Gson's own exception
     * and is not caught here.
     */
    public static ReplyResponse objectFromData(String str) {

        return new Gson().fromJson(str, ReplyResponse.class);
    }

    /**
     * Parses str as a JSON object, then parses the text under key. A malformed outer string or a
     * missing key raises JSONException, which is printed and turns into a null result.
     */
    public static ReplyResponse objectFromData(String str, String key) {

        try {
            JSONObject jsonObject = new JSONObject(str);

            return new Gson().fromJson(jsonObject.getString(key), ReplyResponse.class);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return null;

    }

    public static List<ReplyResponse> arrayReplyResponseFromData(String str) {

        // The anonymous TypeToken subclass keeps the ArrayList<ReplyResponse> element type at
        // runtime, which erasure would otherwise lose, so Gson builds ReplyResponse items rather
        // than generic maps.
        Type listType = new TypeToken<ArrayList<ReplyResponse>>() {
        }.getType();

        return new Gson().fromJson(str, listType);
    }

    /**
     * Same key lookup as the single-object form, but failure yields an empty mutable list instead
     * of null, so callers can iterate without a null check.
     */
    public static List<ReplyResponse> arrayReplyResponseFromData(String str, String key) {

        try {
            JSONObject jsonObject = new JSONObject(str);
            Type listType = new TypeToken<ArrayList<ReplyResponse>>() {
            }.getType();

            return new Gson().fromJson(jsonObject.getString(key), listType);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return new ArrayList<>();
    }

    /**
     * Attaches the matching entries of {@link #users} to the comment and to each of its replies.
     */
    public void autoWireUsers() {
        // An error response carries no data and is left unwired.
        if (data == null) {
            return;
        }
        // The comment's author is the first user whose memberId equals the comment uid, and the
        // break ignores any later duplicate. Example: with users of member_id 5 and 7 and a
        // comment uid of 7, data.user becomes the second entry.
        int commentUid = data.getCommentAuthorId();
        if (users != null) {
            for (int j = 0; j < users.size(); j++) {
                if (commentUid == users.get(j).memberId) {
                    data.user = users.get(j);
                    break;
                }
            }

            // Replies are wired only inside the users null check, so a null users list leaves
            // every reply author unset as well.
            List<? extends Reply> replyList = data.getReplyList();
            if (replyList != null) {
                for (int i = 0; i < replyList.size(); i++) {
                    // The items in the Gson-built replylist are ReplylistEntity, so the cast holds
                    // for parsed data; the author field is only writable on the concrete type.
                    CommentEntity.ReplylistEntity replyItem = (CommentEntity.ReplylistEntity) replyList.get(i);
                    int replyUid = replyItem.getUid();
                    // Unlike the comment loop, this one has no break, so with duplicate ids the
                    // last matching user wins. A reply uid of 5 with the users above sets author
                    // to the member_id 5 entry; an unmatched uid leaves author as it was.
                    for (int k = 0; k < users.size(); k++) {
                        UsersEntity u = users.get(k);
                        if (u.getUserId() == replyUid) {
                            replyItem.author = u;
                        }
                    }
                }
            }
        }
    }

    public static class CommentEntity implements Comment {

        @SerializedName("content")
        public String content;
        @SerializedName("uid")
        public int uid;
        @SerializedName("createtime")
        public String createtime;
        @SerializedName("id")
        public int id;
        @SerializedName("replylist")
        public List<ReplylistEntity> replylist;
        @SerializedName("likes")
        public List<Integer> likes;
        /**
         * Has no SerializedName; autoWireUsers sets it to the users entry whose member_id equals
         * uid, and leaves it unchanged when none matches.
         */
        UsersEntity user;

        public static CommentEntity objectFromData(String str) {

            return new Gson().fromJson(str, CommentEntity.class);
        }

        public static CommentEntity objectFromData(String str, String key) {

            try {
                JSONObject jsonObject = new JSONObject(str);

                return new Gson().fromJson(jsonObject.getString(key), CommentEntity.class);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            return null;

        }

        public static List<CommentEntity> arrayDataEntityFromData(String str) {

            Type listType = new TypeToken<ArrayList<CommentEntity>>() {
            }.getType();

            return new Gson().fromJson(str, listType);
        }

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
            // A missing likes list counts as not liked. contains boxes myUid to an Integer and
            // compares by value, so this tests membership, not an index.
            return likes != null ? likes.contains(myUid) : false;
        }

        @Override
        public User getUser() {
            return user;
        }

        @Override
        public List<? extends Reply> getReplyList() {
            return replylist;
        }

        /**
         * One entry of the comment's replylist; autoWireUsers fills author by matching uid against
         * each user's member_id.
         */
        public static class ReplylistEntity implements Reply {

            @SerializedName("content")
            public String content;
            @SerializedName("buid")
            public int buid;
            @SerializedName("uid")
            public int uid;
            @SerializedName("createtime")
            public String createtime;
            @SerializedName("id")
            public int id;
            UsersEntity author;


            public static ReplylistEntity objectFromData(String str) {

                return new Gson().fromJson(str, ReplylistEntity.class);
            }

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

            /**
             * Returns the buid field, while getUid returns uid; autoWireUsers matches authors on
             * uid only.
             */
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
                return author;
            }
        }
    }

    /**
     * A user from the response's users array; memberId is the key autoWireUsers matches against
     * comment and reply uids.
     */
    public static class UsersEntity implements User {

        @SerializedName("member_id")
        public int memberId;
        @SerializedName("member_avatar")
        public String memberAvatar;
        @SerializedName("member_name")
        public String memberName;
        @SerializedName("member_mobile")
        public String memberMobile;
        @SerializedName("member_truename")
        public String memberTruename;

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
    }
}
