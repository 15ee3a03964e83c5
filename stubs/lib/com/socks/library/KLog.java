/* Stand-in for KLog (com.socks.library), which no registry serves: logs to android.util.Log. */
package com.socks.library;

import android.util.Log;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class KLog {
    private static final String TAG = "KLog";

    public static void d(String msg) {
        // One fixed tag, unlike KLog, which tags by the calling class.
        Log.d(TAG, String.valueOf(msg));
    }

    /** Logs the JSON text indented; text that is not JSON is logged as it is. */
    public static void json(String json) {
        String text = String.valueOf(json).trim();
        try {
            text = text.startsWith("[") ? new JSONArray(text).toString(4) : new JSONObject(text).toString(4);
        } catch (JSONException e) {
            // not JSON: log the raw text
        }
        Log.d(TAG, text);
    }
}
