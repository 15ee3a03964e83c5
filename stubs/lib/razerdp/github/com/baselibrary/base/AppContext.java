/* Stand-in for the razerdp FriendCircle base library's AppContext, which no registry serves:
   the application context and the ARouter setup that runs before ARouter.init. */
package razerdp.github.com.baselibrary.base;

import android.app.ActivityThread;
import android.app.Application;
import android.content.pm.ApplicationInfo;

import com.alibaba.android.arouter.launcher.ARouter;

public class AppContext {

    /** The running application, as the platform knows it (set before Application.onCreate). */
    public static Application getAppContext() {
        return ActivityThread.currentApplication();
    }

    /** Opens ARouter's log and debug mode for a debuggable build; call before ARouter.init. */
    public static void initARouter() {
        if ((getAppContext().getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0) {
            ARouter.openLog();
            ARouter.openDebug();
        }
    }
}
