/* Stand-in for the razerdp FriendCircle base library's BaseModuleApplication, which no registry
   serves: an Application that sets up ARouter for a module run on its own. */
package razerdp.github.com.baselibrary.base;

import android.app.Application;

import com.alibaba.android.arouter.launcher.ARouter;

public class BaseModuleApplication extends Application {

    @Override
    public void onCreate() {
        super.onCreate();
        AppContext.initARouter();
        ARouter.init(this);
    }
}
