/*
 * Makes a random session id by MD5-hashing the decimal text of a SecureRandom long. It stores and
 * reads the id in the "sessionId" preferences file, keyed by the current user id, so each account
 * on the device keeps its own entry. create must run before saveToCache, because saveToCache
 * writes whatever the field holds.
 */
package com.galdarix.staff.client.util.sessionid;

import android.content.Context;
import android.content.SharedPreferences;

import com.galdarix.staff.client.app.SharePreferenceUtil;
import com.galdarix.staff.client.cipher.MD5Digist;

import java.security.SecureRandom;

public class SessionIdUtil {

    public String sessionId;

    public SessionIdUtil create() {
        long original = new SecureRandom().nextLong();
        sessionId = MD5Digist.getMD5Hash(original + "");
        return this;
    }

    public SessionIdUtil saveToCache(Context ctx) {
        int id = SharePreferenceUtil.getInstance(ctx).getId();
        final SharedPreferences sp = ctx.getSharedPreferences("sessionId", Context.MODE_PRIVATE);
        SharedPreferences.Editor mEditor = sp.edit();
        mEditor.putString(String.valueOf(id), sessionId);
        // commit writes synchronously, so a following getSessionId on this thread sees the new
        // value.
        mEditor.commit();
        return this;
    }

    public static String getSessionId(Context ctx) {
        int id = SharePreferenceUtil.getInstance(ctx).getId();
        // When nothing is stored for this user, callers get the four-letter string "null", not a
        // null reference.
        String sessionId = "null";
        final SharedPreferences sp = ctx.getSharedPreferences("sessionId", Context.MODE_PRIVATE);
        if (sp.contains(String.valueOf(id)))
            sessionId = sp.getString(String.valueOf(id), "null");
        return sessionId;
    }
}
