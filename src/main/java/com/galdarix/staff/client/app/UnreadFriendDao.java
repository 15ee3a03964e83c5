/*
 * Caches one instance for the last uid requested and writes to a SharedPreferences file named
 * after that uid. A friend is marked by storing true under the friend's uid as a string key.
 */
package com.galdarix.staff.client.app;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The new friends a user has not looked at yet, kept per user in SharedPreferences.
 */
public class UnreadFriendDao {
    private static UnreadFriendDao instance;
    private final int uid;
    private final SharedPreferences sp;

    private UnreadFriendDao(Context context, int uid) {
        this.uid = uid;
        // The application context keeps the static instance from holding whatever context the
        // caller passed in.
        sp = context.getApplicationContext().getSharedPreferences("unread_new_friend_" + uid, Context.MODE_PRIVATE);
    }

    public static synchronized UnreadFriendDao getInstance(Context context, int uid) {
        // A different uid replaces the cached instance, so only the latest user's instance is
        // kept.
        if (instance == null || instance.uid != uid) instance = new UnreadFriendDao(context, uid);
        return instance;
    }

    public void insertUnreadNewFriend(int friendUid) {
        sp.edit().putBoolean(String.valueOf(friendUid), true).apply();
    }
}
