/* Stand-in for the razerdp FriendCircle base library's AppFileHelper, which no registry serves:
   creates the app's storage folders. */
package razerdp.github.com.baselibrary.helper;

import android.content.Context;

import java.io.File;

import razerdp.github.com.baselibrary.base.AppContext;

public class AppFileHelper {
    private static final String[] FOLDERS = {"image", "cache", "download", "log"};

    /** Creates image/, cache/, download/ and log/ under the app's external files folder
        (the internal files folder when there is no external storage). */
    public static void initStoryPath() {
        Context context = AppContext.getAppContext();
        File root = context.getExternalFilesDir(null);
        if (root == null) root = context.getFilesDir();
        for (String name : FOLDERS) {
            new File(root, name).mkdirs();
        }
    }
}
