/*
 * Maps each friend, group and remark operation to one path under mobile/chatapi/ on a host chosen
 * by the static INDEV flag, and sends its arguments as query parameters through BaseApi. Every
 * call except uploadImage is a GET; uploadImage posts the file as a multipart body. The caller
 * learns the outcome only through the JsonResponseResolverCallback it passes in, which receives
 * the decoded data, an error code or a failure. Parameter key spelling and case differ between
 * endpoints and are sent exactly as written.
 */
package com.galdarix.staff.client.api;

import android.content.Context;

import com.lidroid.xutils.http.RequestParams;

import java.io.File;

public class SocialApi extends BaseApi {
    /**
     * getServerHost picks between these two hosts on every call.
     */
    public static final String dev_serverHost = "https://192.168.1.65:1123/";
    public static final String serverHost = "https://chat-server.example/" ;
    /**
     * Mutable and static, so changing it redirects every SocialApi instance, including existing
     * ones, from their next request on.
     */
    public static boolean INDEV = false;

    public SocialApi(Context context) {
        super(context);
    }

    public static SocialApi getInstance(Context context) {
        // Builds a fresh instance on every call; nothing is cached.
        return new SocialApi(context);
    }

    @Override
    public String getServerHost() {
        return INDEV ? dev_serverHost : serverHost;
    }


    //根据手机号查询用户资料
    public void referUserprofileByPhone(String mobile, JsonResponseResolverCallback callback) {
        // Uses RequestParams directly instead of the builder, so no path or callback check runs
        // here; the mobile string is sent as given.
        RequestParams params = new RequestParams();
        params.addQueryStringParameter("mobile", mobile);
        sendGetRequest("mobile/chatapi/UserMobile", params, callback);
    }

    //根据用户UId查询用户资料
    public void referUserprofileByUid(int uid, JsonResponseResolverCallback callback) {
        // The int uid is sent as its decimal text.
        FunctionalRequestParamsBuilder.initParams(this)
                .setQueryPath("mobile/chatapi/UserId")
                .addQueryParameter("uid", uid)
                .setJsonResolverCallback(callback)
                .sendGetRequest();
    }


    //申请添加好友UId加用户id
    public void applyToBeFriend(int peerUid, int muid, JsonResponseResolverCallback callback) {
        // The peer goes under lower-case "uid" and the current user under "Muid", as in
        // agreeToBeFriend and refuseToBeFriend.
        FunctionalRequestParamsBuilder.initParams(this)
                .setQueryPath("mobile/chatapi/ApplyUser")
                .addQueryParameter("uid", peerUid)
                .addQueryParameter("Muid", muid)
                .setJsonResolverCallback(callback)
                .sendGetRequest();
    }

    public void delFriend(int uid, int muid, JsonResponseResolverCallback callback) {
        // Unlike applyToBeFriend, this endpoint takes the current user as lower-case "muid".
        FunctionalRequestParamsBuilder.initParams(this)
                .setQueryPath("mobile/chatapi/DelUser")
                .addQueryParameter("uid", uid)
                .addQueryParameter("muid", muid)
                .setJsonResolverCallback(callback)
                .sendGetRequest();
    }


    //同意添加好友对方uid，muid
    public void agreeToBeFriend(int peerUid, int muid, JsonResponseResolverCallback callback) {
        FunctionalRequestParamsBuilder.initParams(this)
                .setQueryPath("mobile/chatapi/AgreeUser")
                .addQueryParameter("uid", peerUid)
                .addQueryParameter("Muid", muid)
                .setJsonResolverCallback(callback)
                .sendGetRequest();
    }

    //拒绝好友申请
    public void refuseToBeFriend(int peerUid, int muid, int gid, JsonResponseResolverCallback callback) {
        // Also sends a gid parameter, which the apply and agree calls do not.
        FunctionalRequestParamsBuilder.initParams(this)
                .setQueryPath("mobile/chatapi/NoAgreeUser")
                .addQueryParameter("uid", peerUid)
                .addQueryParameter("Muid", muid)
                .addQueryParameter("gid", gid)
                .setJsonResolverCallback(callback)
                .sendGetRequest();
    }


    public void pullAllFriends(int muid, JsonResponseResolverCallback callback) {
        FunctionalRequestParamsBuilder.initParams(this)
                .setQueryPath("mobile/chatapi/MyUsers")
                .addQueryParameter("muid", muid)
                .setJsonResolverCallback(callback)
                .sendGetRequest();
    }


    //好友申请查询
    public void applyToMe(int muid, int page, JsonResponseResolverCallback callback) {
        // page is passed through unchanged; no starting value or range is enforced here.
        FunctionalRequestParamsBuilder.initParams(this)
                .setQueryPath("mobile/chatapi/MyApplys")
                .addQueryParameter("muid", muid)
                .addQueryParameter("page", page)
                .setJsonResolverCallback(callback)
                .sendGetRequest();
    }


    public void uploadImage(File file, JsonResponseResolverCallback callback) {
        // The only POST here; the File branch of addBodyParameter sends it as a file part named
        // "file".
        FunctionalRequestParamsBuilder.initParams(this)
                .setQueryPath("mobile/chatapi/PostImg")
                .addBodyParameter("file", file)
                .setJsonResolverCallback(callback)
                .sendPostRequest();
    }


    /**群相关API*/
    /**添加群*/
    public void addCrowd(int uid,String name,String describe,String img,String uids,JsonResponseResolverCallback callback){
        // Member uids travel as one string formatted by the caller. A null name, describe or img
        // is sent as the text "null", because addQueryParameter uses String.valueOf for anything
        // that is not a String.
        FunctionalRequestParamsBuilder.initParams(this)
        .setQueryPath("mobile/chatapi/AddCrowd")
                .addQueryParameter("uid", uid)
                .addQueryParameter("Name", name)
                .addQueryParameter("Describe", describe)
                .addQueryParameter("Img", img)
                .addQueryParameter("Uids", uids)
                .setJsonResolverCallback(callback)
                .sendGetRequest();
    }

    /**更新群*/
    public void updateCrowd(int uid,String name,String describe,String img,int gid,JsonResponseResolverCallback callback){
        // The group id goes under "id", not "gid", as in the other group calls.
        FunctionalRequestParamsBuilder.initParams(this)
                .setQueryPath("mobile/chatapi/UpdCrowd")
                .addQueryParameter("uid", uid)
                .addQueryParameter("Name", name)
                .addQueryParameter("Describe", describe)
                .addQueryParameter("Img", img)
                .addQueryParameter("id", gid)
                .setJsonResolverCallback(callback)
                .sendGetRequest();
    }

    /**删除群*/
    public void delCrowd(int uid,int gid,JsonResponseResolverCallback callback){
        // The group is again identified by "id" and the user by lower-case "uid".
        FunctionalRequestParamsBuilder.initParams(this)
                .setQueryPath("mobile/chatapi/DelCrowd")
                .addQueryParameter("uid", uid)
                .addQueryParameter("id", gid)
                .setJsonResolverCallback(callback)
                .sendGetRequest();
    }

    /**群列表*/
    public void pullAllCrowdList(int uid,JsonResponseResolverCallback callback){
        FunctionalRequestParamsBuilder.initParams(this)
                .setQueryPath("mobile/chatapi/CrowdList")
                .addQueryParameter("uid",uid)
                .setJsonResolverCallback(callback)
                .sendGetRequest();
    }

    /**群用户（根据群id）*/
    public void pullCrowdUserListByGid(int id,JsonResponseResolverCallback callback){
        // The only argument is the group id, sent as "id".
        FunctionalRequestParamsBuilder.initParams(this)
                .setQueryPath("mobile/chatapi/CrowdUserList")
                .addQueryParameter("id",id)
                .setJsonResolverCallback(callback)
                .sendGetRequest();
    }

    /**群未处理申请*/
    public void pullCrowdApplys(int gid,JsonResponseResolverCallback callback){
        FunctionalRequestParamsBuilder.initParams(this)
                .setQueryPath("mobile/chatapi/CrowdApplys")
                .addQueryParameter("id",gid)
                .setJsonResolverCallback(callback)
                .sendGetRequest();
    }

    /**删除用户（根据用户id和群id）*/
    public void delUserCrowd(int uid,int gid,JsonResponseResolverCallback callback){
        // The user to remove goes under capital "Uid", while addCrowd and delCrowd use lower-case
        // "uid".
        FunctionalRequestParamsBuilder.initParams(this)
                .setQueryPath("mobile/chatapi/DelUserCrowd")
                .addQueryParameter("Uid",uid)
                .addQueryParameter("id",gid)
                .setJsonResolverCallback(callback)
                .sendGetRequest();
    }

    /**申请加入群（根据用户id，创建人id和群id）*/
    public void toApplyCrowdEn(int uid,int muid,int gid,JsonResponseResolverCallback callback){
        // Takes three ids: the user under "uid", the other party under "Muid" and the group under
        // "id".
        FunctionalRequestParamsBuilder.initParams(this)
                .setQueryPath("mobile/chatapi/ToApplyCrowdEn")
                .addQueryParameter("uid",uid)
                .addQueryParameter("Muid",muid)
                .addQueryParameter("id",gid)
                .setJsonResolverCallback(callback)
                .sendGetRequest();
    }

    //群消息相关接口
    /**发送推送是否显示昵称*/
    public void setGroupShowNickName(final int uid,final int groupId,final boolean ifShowNickname,JsonResponseResolverCallback callback){
        // The three CrowdSetting calls share one path and differ only in the setting key they add.
        // The boolean is sent as "true" or "false".
        FunctionalRequestParamsBuilder.initParams(this)
                .setQueryPath("mobile/chatapi/CrowdSetting")
                .addQueryParameter("uid", uid)
                .addQueryParameter("CrowdId",groupId)
                .addQueryParameter("OnNickName",ifShowNickname)
                .setJsonResolverCallback(callback)
                .sendGetRequest();
    }

    /**设置消息是否消除*/
    public void setGroupIfMute(final int uid,final int groupId,boolean ifMute,JsonResponseResolverCallback callback){
        // Sends only OnMute, so the other settings are absent from this request.
        FunctionalRequestParamsBuilder.initParams(this)
                .setQueryPath("mobile/chatapi/CrowdSetting")
                .addQueryParameter("uid", uid)
                .addQueryParameter("CrowdId",groupId)
                .addQueryParameter("OnMute",ifMute)
                .setJsonResolverCallback(callback)
                .sendGetRequest();
    }

    /**设置自己的群昵称*/
    public void setOwnNickNameInGroup(final int uid,final int groupId,String nickname,JsonResponseResolverCallback callback){
        // Same path and ids as the other CrowdSetting calls, with NickName as the one setting
        // sent.
        FunctionalRequestParamsBuilder.initParams(this)
                .setQueryPath("mobile/chatapi/CrowdSetting")
                .addQueryParameter("uid", uid)
                .addQueryParameter("CrowdId",groupId)
                .addQueryParameter("NickName",nickname)
                .setJsonResolverCallback(callback)
                .sendGetRequest();
    }

    /**备注列表*/
    public void remarkList(int uid,JsonResponseResolverCallback callback){
        // Uses capital "Uid" here and in setRemark, unlike the friend calls.
        FunctionalRequestParamsBuilder.initParams(this)
                .setQueryPath("mobile/chatapi/RemarkList")
                .addQueryParameter("Uid",uid)
                .setJsonResolverCallback(callback)
                .sendGetRequest();
    }

    /**设置备注*/
    public void setRemark(String remark,int fuid,int uid,JsonResponseResolverCallback callback){
        // Parameters are added in the order Uid, Fuid, Remark, which differs from the order of the
        // Java arguments.
        FunctionalRequestParamsBuilder.initParams(this)
                .setQueryPath("mobile/chatapi/SetRemark")
                .addQueryParameter("Uid",uid)
                .addQueryParameter("Fuid",fuid)
                .addQueryParameter("Remark",remark)
                .setJsonResolverCallback(callback)
                .sendGetRequest();
    }


}
