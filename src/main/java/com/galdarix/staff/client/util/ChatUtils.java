/*
 * Resolves display names for chat contacts and rebuilds a group's avatar. Remark names come from
 * the local database per user/friend pair, or from a static map keyed by friend id. That map is
 * shared by every caller and is filled or pruned by the set/remove methods. For a group avatar,
 * member avatar URLs from the database are loaded as bitmaps and combined into one image file,
 * which is uploaded. The returned URL is then sent as the group's new image, and local records
 * change only once the server accepts it.
 */
package com.galdarix.staff.client.util;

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

public class ChatUtils {
	/**
	 * 聊天页面工具类
	 */
	// hash用户UID：备注名称
	public static HashMap<Integer, String> remarkNameHashMap = new HashMap<Integer, String>();

	/**
	 * With no stored record the result is the empty string, which mergeRemarkAndNickName treats as
	 * having no remark.
	 */
	public static String getRemarkName(Context context, int uid, int fid) {
		EntityDB entityDB = EntityDB.getInstance(context);
		UserRemarkListEntity.DataEntity entity = entityDB.getUserRemark(uid, fid);
		if (entity != null) {
			return entity.Name;
		}
		return "";
	}

	/**
	 * 合并昵称和备注名，如果备注不为空则取而代之
	 * 
	 * @param context
	 * @param uid
	 * @param fid
	 * @param nickName
	 */
	public static String mergeRemarkAndNickName(Context context, int uid, int fid, String nickName) {
		String mergeName = getRemarkName(context, uid, fid);
		if (!TextUtils.isEmpty(mergeName)) {
			return mergeName;
		}
		return nickName;
	}

	/**
	 * 检验备注名称是否第一次循环完毕
	 * 
	 * @param data
	 * @param remarkNameLists
	 */
	public static boolean isRemarkFirstLoop(List data, List remarkNameLists) {
		// Sizes 5 and 3 give true, while 2 and 3 give false; both lists must be non-null.
		int dListSize = data.size();
		int remarkListSize = remarkNameLists.size();
		if (dListSize >= remarkListSize) {
			return true;
		}
		return false;
	}

	/**
	 * 为hash沓初始化赋值
	 * 
	 * @param lists
	 */
	public static void setRemarkNameHashMap(List<UserRemarkListEntity.DataEntity> lists) {
		// Existing entries are kept, and when two entries share a Fuid the later one wins.
		for (UserRemarkListEntity.DataEntity entity : lists) {
			remarkNameHashMap.put(entity.Fuid, entity.Name);
		}
	}

	/**
	 * 通过好友id从hash沓中获取对应名称
	 * 
	 * @param fid
	 */
	public static String getRemarkNameHashMap(int fid) {
		// A friend with no entry gives the empty string.
		if (remarkNameHashMap.containsKey(fid)) {
			return remarkNameHashMap.get(fid);
		}
		return "";
	}

	/**
	 * 添加备注名称到hash沓
	 * 
	 * @param entity
	 */
	public static void setRemarkNameHashMap(UserRemarkListEntity.DataEntity entity) {
		remarkNameHashMap.put(entity.Fuid, entity.Name);
	}

	/**
	 * 删除
	 * 
	 * @param fid
	 */
	public static void removeRemarkNameHashMap(int fid) {
		if (remarkNameHashMap.containsKey(fid)) {
			remarkNameHashMap.remove(fid);
		}
	}

	/**
	 * 将群成员头像合成新的头像并上传
	 * 
	 * @param context
	 * @param gid
	 */
	public static void combine9BitmapAndPost(final Context context, final int gid,
			ImageView imageView) {
		EntityDB entityDB = EntityDB.getInstance(context);
		List<DbModel> members = entityDB.getGroupAllMemberAvatar(gid);
		File file = null;
		// Nothing is built or uploaded when the group has no stored members or none of their
		// avatars load. The file name comes from the group id, e.g. gid 42 gives
		// "group_avatar_42".
		String filePath = "group_avatar_" + gid;
		List<String> urlLists = new ArrayList<>();
		if (members != null && members.size() > 0) {
			for (DbModel dbModel : members) {
				urlLists.add(dbModel.getString("avatar"));
			}
			List<Bitmap> bitmaps = Utils.getBitmapFromUrl(context, urlLists);
			if (bitmaps.size() > 0) {
				file = combine9(context, bitmaps, filePath, imageView);
				postImage(context, gid, file);
			}
		}
	}

	// 合成
	private static File combine9(Context context, List<Bitmap> bitmaps, String filePath,
			ImageView mImageView) {
		// The library's path for this name is tried first, then <files dir>/<name>.png, which is
		// returned even if it does not exist. Null comes back only when composing throws
		// IOException, and postImage skips a null file.
		File file = null;
		try {
			Utils.getCombine9(context, context.getResources(), filePath, bitmaps, mImageView);
			file = new File(BitmapUtil.getCombine9FilePath(filePath));
			if (!file.exists()) {
				file = new File(context.getFilesDir(), filePath + ".png");
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
		return file;
	}

	// 上传
	private static void postImage(final Context context, final int gid, File file) {
		// Failed uploads are ignored. On success the URL is read from the full response body under
		// "imgurl"; without that key nothing further happens.
		if (file != null) {
			SocialApi.getInstance(context).uploadImage(file,
					new BaseApi.JsonResponseResolverCallback() {

						@Override
						public void onRequestFailure(int httpErrorCode, String httpErrorMsg) {
						}

						@Override
						public void onDataSuccess(String jsonData,
								String entireJsonResponseContent, String msg) {
							try {
								JSONObject jsonObject = new JSONObject(entireJsonResponseContent);
								if (jsonObject.has("imgurl")) {
									String imgurl = jsonObject.getString("imgurl");
									updateGroupInfo(context, gid, imgurl);
								}
							} catch (JSONException e) {
								e.printStackTrace();
							}
						}

						@Override
						public void onDataError(int errorCode, String errorMsg, String content) {
						}
					});
		}
	}

	// 更新群头像；本地无群信息时先拉取群列表再重试
	private static void updateGroupInfo(final Context context,final int gid,final String imgurl){
		final int uid = SharePreferenceUtil.getInstance(context).getId();
		final EntityDB entityDB = EntityDB.getInstance(context);
		final CrowdItem group = entityDB.getGroupInfo(gid);
		// A missing group triggers a pull of the full group list. The retry runs only if the group
		// has since appeared locally, so a group that is still absent ends the chain instead of
		// recursing.
		if (group == null) {
			SocialApi.getInstance(context).pullAllCrowdList(uid, new GetAllGroupsInfo(entityDB) {
				@Override
				public void onEnd(List<CrowdItem> crowdList) {
					if (entityDB.getGroupInfo(gid) != null)
						updateGroupInfo(context,gid,imgurl);
				}
			});
			return;
		}
		// An empty URL sends nothing. The id, name and description are resent as stored, with only
		// the image replaced.
		if (!TextUtils.isEmpty(imgurl))
			SocialApi.getInstance(context)
					.updateCrowd(group.cid, group.name, group.describe, imgurl, gid,
							new BaseApi.JsonResponseResolverCallback() {

								@Override
								public void onRequestFailure(int httpErrorCode,
															 String httpErrorMsg) {
								}

								@Override
								public void onDataSuccess(String jsonData,
														  String entireJsonResponseContent, String msg) {
									Log.d(context.getClass().getName(), "后台修改群头像并上传成功");
									try {
										// A DbException while saving is printed, and the
										// recent-chat entry is still refreshed from the in-memory
										// group.
										group.img = imgurl;
										entityDB.saveOrUpdateGroupInfo(group);
									} catch (DbException e) {
										e.printStackTrace();
									}
									boolean isHasRencentInfo = entityDB.isRecentInfoHasId(gid);
									if (isHasRencentInfo) {
										entityDB.updateRecentMsgUserInfo(gid, group.name,group.img);
									}
								}

								@Override
								public void onDataError(int errorCode, String errorMsg, String content) {
									// Error code 0 with a message containing "群不存在" (group does
									// not exist) deletes the group's local data and its recent
									// chat; other errors change nothing locally.
									if (errorCode == 0 && errorMsg.contains("群不存在")) {
										entityDB.deleteGroupData(gid);
										boolean isHasRencentInfo = entityDB.isRecentInfoHasId(gid);
										if (isHasRencentInfo) {
											entityDB.deleteRecentlyChat(gid);
										}
									}
								}
							});
	}

}
