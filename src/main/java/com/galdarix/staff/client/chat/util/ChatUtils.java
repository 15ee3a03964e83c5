/*
 * Resolves display names for chat contacts and keeps group avatars in step with the server. Remark
 * names come either from EntityDB on each lookup or from the static remarkNameHashMap, which
 * callers fill and prune by friend uid and which every caller shares. For avatars,
 * combine9BitmapAndPost reads member avatar URLs, turns them into bitmaps and combines them into
 * one image file. postImage then uploads that file, and updateGroupInfo sends the returned URL to
 * the server and writes it into the cached group and recent-chat rows. Upload and update results
 * arrive in SocialApi callbacks, not as return values.
 */
package com.galdarix.staff.client.chat.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.util.Log;
import android.widget.ImageView;

import com.galdarix.staff.client.api.BaseApi;
import com.galdarix.staff.client.api.SocialApi;
import com.galdarix.staff.client.app.EntityDB;
import com.galdarix.staff.client.app.SharePreferenceUtil;
import com.galdarix.staff.client.callback.GetAllGroupsInfo;
import com.galdarix.staff.client.entity.CrowdItem;
import com.galdarix.staff.client.entity.UserRemarkListEntity;
import com.galdarix.staff.client.util.Utils;
import com.lidroid.xutils.db.table.DbModel;
import com.lidroid.xutils.exception.DbException;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;
import org.talleren.combine9bitmap.BitmapUtil;

//聊天处理工具类
public class ChatUtils {

    /**
     * Maps friend uid (Fuid) to remark name; being static, one map serves every caller, and a
     * later put for the same uid replaces the earlier name.
     */
    public static HashMap<Integer,String> remarkNameHashMap = new HashMap<>();

    /**
     * Looks up the remark that user uid gave to friend fuid in EntityDB and returns its Name, or
     * an empty string when no remark row exists.
     */
    public static String getRemarkName(Context context, int uid, int fuid)
    {
        EntityDB dbEntity = EntityDB.getInstance(context);
        String remarkName = "";
        UserRemarkListEntity.DataEntity remarkEntity = dbEntity.getUserRemark(uid,fuid);
        if(remarkEntity!=null)
        {
            remarkName = remarkEntity.Name;
        }
        return remarkName;
    }

    //合并好友备注和好友昵称
    public static String mergeRemarkAndNickName(Context context, int uid, int fuid, String nickName) {
        String remarkName = getRemarkName(context,uid,fuid);
        // TextUtils.isEmpty treats both null and "" as empty, so a missing remark or a blank
        // remark name falls back to nickName.
        if(!TextUtils.isEmpty(remarkName))
        {
            return remarkName;
        }else{
            return nickName;
        }
    }

    /**
     * Returns true when data has at least as many elements as remarkData; sizes 5 and 5 give true,
     * 3 and 4 give false. Both lists must be non-null.
     */
    public static boolean isRemarkFirstLoop(List data,List remarkData){
        int dataSize = data.size();
        int remarkSize = remarkData.size();
        if(dataSize>=remarkSize) return true;
        return false;
    }

    /**
     * Adds every remark in data to the shared map; a Fuid already present takes the newer name.
     */
    public static void setRemarkNameHashMap(List<UserRemarkListEntity.DataEntity> data){
        for(UserRemarkListEntity.DataEntity remark:data)
        {
            remarkNameHashMap.put(remark.Fuid,remark.Name);
        }
    }

    /**
     * Returns "" rather than null for a uid with no entry.
     */
    public static String getRemarkNameHashMap(int userFuid){
        if(remarkNameHashMap.containsKey(userFuid))
        {
            return remarkNameHashMap.get(userFuid);
        }
        return "";
    }

    public static void setRemarkNameHashMap(UserRemarkListEntity.DataEntity data){
        remarkNameHashMap.put(data.Fuid,data.Name);
    }

    public static void removeRemarkNameHashMap(int fuid) {
        if(remarkNameHashMap.containsKey(fuid)) {
            remarkNameHashMap.remove(fuid);
        }
    }

    /**
     * 合成群组头像并上传服务器
     * 需放在线程中使用防止主线程堵塞
     */
    public static void combine9BitmapAndPost(final Context context, final int groupId, ImageView mImageView) {
        EntityDB dbEntity = EntityDB.getInstance(context);
        List<DbModel> members =  dbEntity.getGroupAllMemberAvatar(groupId);

        // The base name doubles as the combined file's name: group 15 gives group_avatar_15 and,
        // in the fallback path, group_avatar_15.png.
        String groupAvatarName = "group_avatar_" + groupId;
        List<String> memberAvatars = new ArrayList<>();
        // Nothing is built or uploaded when the group has no member avatars cached.
        if(members!=null && members.size()>0) {
            for (DbModel model : members) {
                memberAvatars.add(model.getString("avatar"));
            }
            List<Bitmap> memberBitmaps = Utils.getBitmapFromUrl(context, memberAvatars);
            // The image is combined and posted only if at least one bitmap comes back; a combine
            // that fails returns null, which postImage skips.
            if (memberBitmaps.size() > 0) {
                File mPhotoFile = combine9(context, memberBitmaps, groupAvatarName,mImageView);
                postImage(context, groupId, mPhotoFile);
            }
        }
    }

    /**
     * Calls Utils.getCombine9 to draw the member bitmaps into one image, also handing it
     * mImageView, then locates the output through BitmapUtil.getCombine9FilePath. An IOException
     * from either call leaves the result null.
     */
    private static File combine9(Context context,List<Bitmap> memberBitmaps,String groupAvatarName,ImageView mImageView) {
        File mPhotoFile = null;
        try {
            Utils.getCombine9(context, context.getResources(), groupAvatarName, memberBitmaps,mImageView);
            mPhotoFile = new File(BitmapUtil.getCombine9FilePath(groupAvatarName));
            //合成文件不存在时改用应用私有目录下的文件
            if (!mPhotoFile.exists()) {
                mPhotoFile = new File(context.getFilesDir(), groupAvatarName + ".png");
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        return mPhotoFile;
    }

    /**
     * Uploads the combined image and, on success, reads imgurl from the full JSON response rather
     * than the data argument, then passes it to updateGroupInfo. A response without imgurl, an
     * unparsable body, a data error or a request failure ends the flow with no group change.
     */
    private static void postImage(final Context context, final int groupId,final File mPhotoFile) {
        //上传到服务器
        if(mPhotoFile!=null ) {
            SocialApi.getInstance(context).uploadImage(mPhotoFile, new BaseApi.JsonResponseResolverCallback() {
                @Override
                public void onDataSuccess(String data, String jsonResponed, String msg) {
                    try {
                        JSONObject jsonObject = new JSONObject(jsonResponed);
                        if (jsonObject.has("imgurl")) {
                            final String imgurl = jsonObject.getString("imgurl");
                            updateGroupInfo(context,groupId,imgurl);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void onDataError(int code, String errorMsg, String content) {

                }

                @Override
                public void onRequestFailure(int httpErrorCode, String errorMsg) {

                }
            });
        }

    }


    /**
     * The group must be cached locally because updateCrowd resends its cached cid, name and
     * describe alongside the new image URL. An empty imageUrl changes nothing.
     */
    private static void updateGroupInfo(final Context context,final int groupId,final String imageUrl) {

        final int uid = SharePreferenceUtil.getInstance(context).getId();
        final EntityDB dbEntity = EntityDB.getInstance(context);
        final CrowdItem group = dbEntity.getGroupInfo(groupId);
        // When the group is not cached yet, the full group list is pulled and this method runs
        // again once it ends, only if the pull brought the group.
        if(group == null)
        {

            SocialApi.getInstance(context).pullAllCrowdList(uid, new GetAllGroupsInfo(dbEntity) {
                @Override
                public void onEnd(List<CrowdItem> grouplist) {
                    if (dbEntity.getGroupInfo(groupId) != null)
                        updateGroupInfo(context,groupId,imageUrl);
                }
            });

        } else
        if(!TextUtils.isEmpty(imageUrl)){
            SocialApi.getInstance(context)
                    .updateCrowd(group.cid, group.name, group.describe, imageUrl, groupId, new BaseApi.JsonResponseResolverCallback() {
                                @Override
                                public void onDataSuccess(String data, String jsonResponed, String msg) {
                                    Log.d(context.getClass().getName(), "后台修改群头像并上传成功");
                                    //修改成功后保存新的头像
                                    try {
                                        // The cached copy changes only after the server accepts
                                        // the update, so a rejected update leaves the local avatar
                                        // as it was.
                                        group.img = imageUrl;
                                        dbEntity.saveOrUpdateGroupInfo(group);
                                    } catch (DbException e) {
                                        e.printStackTrace();
                                    }
                                    // Runs even if the save threw. The recent-chat row's name and
                                    // image are refreshed only when a row exists for this group
                                    // id.
                                    boolean isHasRencentInfo = dbEntity.isRecentInfoHasId(groupId);
                                    if (isHasRencentInfo) {
                                        dbEntity.updateRecentMsgUserInfo(groupId, group.name, group.img);
                                    }
                                }
                                @Override
                                public void onDataError(int code, String errorMsg, String content) {
                                    // Code 0 with a message saying the group does not exist means
                                    // the group is gone on the server. Its local group data and
                                    // any recent-chat entry are then deleted.
                                    if (code == 0 && errorMsg.contains("群不存在")) {
                                        dbEntity.deleteGroupData(groupId);
                                        boolean isHasRencentInfo = dbEntity.isRecentInfoHasId(groupId);
                                        if (isHasRencentInfo) {
                                            dbEntity.deleteRecentlyChat(groupId);
                                        }
                                    }
                                }

                                @Override
                                public void onRequestFailure(int httpErrorCode, String errorMsg) {

                                }
                            }
                    );
        }
    }
}
