package com.galdarix.staff.client.util;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * A named SharedPreferences file of strings; each put is written at once, commit waits for it.
 */
public class Persistent {
    private final SharedPreferences sp;

    public Persistent(Context context, String name) {
        // MODE_PRIVATE: the file is readable only by this app.
        sp = context.getSharedPreferences(name, Context.MODE_PRIVATE);
    }

    public boolean contains(String key) {
        return sp.contains(key);
    }

    public void putString(String key, String value) {
        // apply returns before the disk write. Call commit when the value must be on disk before
        // going on.
        sp.edit().putString(key, value).apply();
    }

    public String getString(String key, String defValue) {
        return sp.getString(key, defValue);
    }

    public boolean commit() {
        // An empty edit; it returns true when the write succeeded.
        return sp.edit().commit();
    }
}
