/*
 * Stores the logged-in user's profile and notification settings in a private SharedPreferences
 * file, by default the one named by Constants.SAVE_USER. Every setter writes through the one
 * editor made in the constructor and commits at once, so the value is on disk when the setter
 * returns. getInstance shares one object built from the first Context it receives. A few helpers
 * go beyond plain fields: a per-user version flag in a separate store, a saved set of split
 * orders, and address joining.
 */
package com.galdarix.staff.client.app;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;
import android.util.Log;

import com.galdarix.staff.client.util.Persistent;

import java.lang.reflect.Method;
import java.util.HashSet;
import java.util.Set;

public class SharePreferenceUtil {

    private SharedPreferences sp;

    /**
     * Public and static, so any code can read or replace the shared instance that getInstance
     * returns.
     */
    public static SharePreferenceUtil sharePreferenceUtil = null;

    private SharedPreferences.Editor editor;

    public SharePreferenceUtil(Context paramContext) {
        this(paramContext, Constants.SAVE_USER);
    }

    /**
     * Synchronized, so only one instance is created. Contexts passed on later calls are ignored.
     */
    public static synchronized SharePreferenceUtil getInstance(
            Context paramContext) {
        if (sharePreferenceUtil == null) {
            sharePreferenceUtil = new SharePreferenceUtil(paramContext);
        }
        return sharePreferenceUtil;
    }

    /**
     * The editor is created once and reused by every setter, so writes from all setters go through
     * the same object.
     */
    public SharePreferenceUtil(Context paramContext, String filename) {
        this.sp = paramContext.getSharedPreferences(filename, Context.MODE_PRIVATE);
        this.editor = sp.edit();
    }

    public void setId(int id) {
        editor.putInt("id", id);
        editor.commit();
    }

    /**
     * The key contains the id, so id 42 uses key id_hasBeenLoginOnThisPhone_42. Only the key's
     * presence is checked later.
     */
    public void setUserIdHasLoginOnThisPhone(int id) {
        editor.putInt("id_hasBeenLoginOnThisPhone_" + id, id);
        editor.commit();
    }

    public boolean isUserIdHasLoginOnThisPhone(int id) {
        return sp.contains("id_hasBeenLoginOnThisPhone_" + id);
    }

    /**
     * Returns whether the uid and version pair was already marked, and marks it if not. The first
     * call for a pair returns false and every later call returns true. Example: uid 7 and version
     * 3 use key usr_updated_to_version:7:3 in the version_repo store.
     */
    public static boolean setIfUserUpdatedToVersion(Context ctx,
                                                    int uid, int version) {
        Persistent persistent = new Persistent(ctx, "version_repo");
        String key = "usr_updated_to_version:" + uid + ":" + version;
        boolean keyExist = persistent.contains(key);
        if (!keyExist) {
            persistent.putString(key, ":" + uid + ":" + version);
            persistent.commit();
        }
        return keyExist;
    }

    // 优先通过反射从应用类获取uid，失败时读取本地保存的id
    public int getId() {
        int id;
        try {
            // Any failure lands in the catch and falls back to the saved id, or -1 when none was
            // saved. Failures include a missing class or method, or a null result that cannot be
            // unboxed. invoke is passed null, which works only for a static method.
            Class<?> appClass = Class.forName("com.selrato.corp.app.Qtv4App");
            Method m = appClass.getMethod("getUidAsInt");
            id = (Integer) m.invoke(null);
        } catch (Exception e) {
            e.printStackTrace();
            id = sp.getInt("id", -1);
        }
        return id;
    }


    /**
     * Like the other int getters here, -1 means nothing was saved.
     */
    public int getInviterId() {
        return sp.getInt("inviterId", -1);
    }


    public void setInviterId(int id) {
        editor.putInt("inviterId", id);
        editor.commit();
    }

    // 年龄
    public void setAge(int age) {
        editor.putInt("age", age);
        editor.commit();
    }

    /**
     * -1 when no age was saved.
     */
    public int getAge() {
        return sp.getInt("age", -1);
    }

    // 电话
    public void setMobile(String phone) {
        editor.putString("mobile", phone);
        editor.commit();
    }

    public String getMobile() {
        // String getters in this class return an empty string, not null, when nothing was saved.
        return sp.getString("mobile", "");
    }

    // 姓名
    public String getName() {
        return sp.getString("name", "");
    }

    public void setName(String name) {
        editor.putString("name", name);
        editor.commit();
    }

    // 性别
    public String getGender() {
        return sp.getString("gender", "");
    }

    public void setGender(String gender) {
        editor.putString("gender", gender);
        editor.commit();
    }

    // 职位
    public void setStaffPosition(String position) {
        editor.putString("position", position);
        editor.commit();
    }

    public String getPosition() {
        return sp.getString("position", "");
    }

    // 员工的名字
    public String getStaffName() {
        return sp.getString("staffName", "");
    }

    public void setStaffName(String name) {
        editor.putString("staffName", name);
        editor.commit();
    }

    // 店名
    public String getStoreName() {
        return sp.getString("storeName", "");
    }

    public void setStoreName(String name) {
        editor.putString("storeName", name);
        editor.commit();
    }

    public int getStoreId() {
        return sp.getInt("storeId", -1);
    }

    public void setStoreId(int id) {
        editor.putInt("storeId", id);
        editor.commit();
    }

    // 头像
    public String getImg() {
        return sp.getString("img", "");
    }

    public void setImg(String img) {
        editor.putString("img", img);
        editor.commit();
    }

    // 地址
    public String getAdress() {
        return sp.getString("address", "");
    }

    public void setAdress(String address) {
        editor.putString("address", address);
        editor.commit();
    }

    // 端口
    public void setPort(int port) {
        // The key is kept exactly as written. A different key would lose ports that were already
        // saved.
        editor.putInt("com/galdarix/staff/client/port", port);
        editor.commit();
    }

    public int getPort() {
        // Falls back to Constants.SERVER_PORT when no port was saved.
        return sp.getInt("com/galdarix/staff/client/port", Constants.SERVER_PORT);
    }

    /**
     * Removes every key in this preferences file, including the id and all settings, but not
     * entries in the version_repo store.
     */
    public void clear() {
        editor.clear();
        editor.commit();
    }

    public void removeKey(String key) {
        editor.remove(key);
        editor.commit();
    }

    // 新消息在通知栏中是否显示昵称
    public void setShowNickName(int id, boolean isShwoNickName) {
        editor.putBoolean("showNickName_" + id, isShwoNickName);
        editor.commit();
    }


    /**
     * Stored per id under showNickName_ followed by the id, and false until set.
     */
    public boolean getShowNickName(int id) {
        return sp.getBoolean("showNickName_" + id, false);
    }

    // 是否接收到新消息时 设置通知
    public void setIsReceiveNewMsgNotify(boolean isReceiveNewMsg) {
        editor.putBoolean("isReceiveNewMsg", isReceiveNewMsg);
        editor.commit();
    }

    // 在settings中取 是否设置通知
    public boolean getIsReceiveNewMsgNotifyFromSettings() {
        // Notification settings default to true, so they are on until the user turns them off.
        return sp.getBoolean("isReceiveNewMsg", true);
    }

    public void setNetWork(boolean isNetWork) {
        editor.putBoolean("netWork", isNetWork);
        editor.commit();
    }

    public boolean getNetWork() {
        return sp.getBoolean("netWork", true);
    }

    public void setIsShowNotifyDetails(boolean isShowNotify) {
        editor.putBoolean("isShowNotify", isShowNotify);
        editor.commit();
    }

    public boolean getIsShowNotifyDetails() {
        return sp.getBoolean("isShowNotify", true);
    }

    public void setIsNotifyShowSound(boolean isShowVoice) {
        editor.putBoolean("isShowVoice", isShowVoice);
        editor.commit();
    }

    public boolean getIsNotifyShowSound() {
        return sp.getBoolean("isShowVoice", true);
    }

    public void setIsVibration(boolean isVibration) {
        editor.putBoolean("isVibration", isVibration);
        editor.commit();
    }

    // 是否允许振动
    public boolean getIsVibration() {
        return sp.getBoolean("isVibration", true);
    }

    public void setIsShowCircleFriendRed(boolean isShowCircleFriendRed) {
        editor.putBoolean("isShowCircleFriendRed", isShowCircleFriendRed);
        editor.commit();
    }

    public boolean getIsShowCircleFriendRed() {
        return sp.getBoolean("isShowCircleFriendRed",
                true);
    }

    public void setCircleFriendRedNumber(int redNumber) {
        editor.putInt("circleFriendRedNumber", redNumber);
        editor.commit();
    }

    public int getCircleFriendRedNumber() {
        // 0 when no count was saved.
        return sp.getInt("circleFriendRedNumber", 0);
    }

    /**
     * 保存已拆分的订单项<br/>
     * 子订单重复保存会有覆盖问题，先取出set，再执行添加，再保存
     */
    public void putAlreadySeparateOrder(String totalId, String id) {
        Log.i(getClass().getName(), "putAlreadySeparateOrder totalId-->"
                + totalId + "  id-->" + id);
        // Starts empty when totalId has no entry, so the first call saves a set with one element.
        Set<String> list = new HashSet<>();
        if (sp.contains(totalId)) {
            // 复制一份，不能直接修改getStringSet返回的实例
            Set<String> saved = sp.getStringSet(totalId, null);
            if (saved != null) {
                list.addAll(saved);
            }
        }
        // Adding an id already in the set leaves the set unchanged.
        list.add(id);
        editor.putStringSet(totalId, list);
        editor.commit();
    }

    /**
     * Returns null, not an empty set, when nothing was saved under totalId.
     */
    public Set<String> getAlreadySeparateOrder(String totalId) {
        return sp.getStringSet(totalId, null);
    }

    /**
     * A non-empty address is returned unchanged. Otherwise province, city and area are joined with
     * commas. A null part is skipped, and so is a province containing 市. A comma follows the city
     * even when area is empty. Example: province null, city "青岛", area "" gives "青岛,".
     */
    public String finalAddress(String address, String province, String city,
                               String area) {
        String finalAddress = "";
        if (!TextUtils.isEmpty(address)) {
            finalAddress = address;
        } else {
            String p = "", c = "", a = "";

            if (province != null && !province.contains("市")) {
                p = province;
            }
            if (city != null) {
                c = city;
            }
            if (area != null) {
                a = area;
            }
            if (!TextUtils.isEmpty(p)) {
                p += ",";
            }
            if (!TextUtils.isEmpty(c)) {
                c += ",";
            }
            finalAddress = p + c + a;
        }
        return finalAddress;
    }

}
