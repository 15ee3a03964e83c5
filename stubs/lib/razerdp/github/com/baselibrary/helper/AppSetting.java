/* Stand-in for the razerdp FriendCircle base library's AppSetting, which no registry serves:
   boolean settings in the application's SharedPreferences. */
package razerdp.github.com.baselibrary.helper;

import android.content.Context;
import android.content.SharedPreferences;

import razerdp.github.com.baselibrary.base.AppContext;

public class AppSetting {

    private static SharedPreferences prefs() {
        return AppContext.getAppContext().getSharedPreferences("app_setting", Context.MODE_PRIVATE);
    }

    public static void saveBooleanPreferenceByKey(String key, boolean value) {
        prefs().edit().putBoolean(key, value).apply();
    }

    public static boolean loadBooleanPreferenceByKey(String key, boolean defaultValue) {
        return prefs().getBoolean(key, defaultValue);
    }
}
