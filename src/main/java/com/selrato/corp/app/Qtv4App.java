/*
 * Application subclass that runs the parent setup and then starts the app's parts: routing, the
 * xUtils layer, local host info, story storage and a photo-change observer. It also starts two
 * background services and installs a crash handler that reports to Umeng before handing off to the
 * previous default handler. Static helpers read the signed-in user's id and nickname from the web
 * gateway's cookies. On termination it asks the live-list model to stop live for the uid from
 * QTVUtils, and it ignores any failure.
 */
package com.selrato.corp.app;

import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import com.alibaba.android.arouter.launcher.ARouter;
import com.selrato.corp.PreparedApplication;
import com.selrato.corp.consts.CommonConstants;
import com.selrato.corp.service.SeekingService;
import com.selrato.corp.services.UpdateService;
import com.selrato.corp.ui.model.DefaultLiveListModel;
import com.selrato.corp.ui.model.LiveListModel;
import com.selrato.corp.ui.presenter.LiveListGridPresenter;
import com.selrato.corp.utils.CharUtil;
import com.selrato.corp.utils.QTVUtils;
import com.selrato.corp.utils.XWalkCookieHelper;
import com.umeng.analytics.MobclickAgent;

import java.net.URLDecoder;

import org.xutils.x;
import org.xwalk.core.XWalkPreferences;

import razerdp.friendcircle.app.manager.LocalHostManager;
import razerdp.github.com.baselibrary.base.AppContext;
import razerdp.github.com.baselibrary.helper.AppFileHelper;
import razerdp.github.com.baselibrary.helper.AppSetting;
import razerdp.github.com.baselibrary.manager.localphoto.LocalPhotoManager;

public class Qtv4App extends PreparedApplication {

    @Override
    public void onCreate() {
        super.onCreate();
        onCreateFC();
    }

    public void onCreateFC() {
        AppContext.initARouter();
        ARouter.init(this);
        initBmob();
        initDb();
        initLocalHostInfo();
        AppFileHelper.initStoryPath();
        // When the local photo store reports a change, this handler clears the saved scan flag and
        // starts a new asynchronous scan. It runs on the main looper.
        LocalPhotoManager.INSTANCE.registerContentObserver(new Handler(getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                AppSetting.saveBooleanPreferenceByKey("has_scan_img", false);
                LocalPhotoManager.INSTANCE.scanImgAsync(null);
            }
        });
        // A startup scan runs only when the stored has_scan_img flag is true. The flag reads as
        // false when the key has never been saved.
        if (AppSetting.loadBooleanPreferenceByKey("has_scan_img", false)) {
            LocalPhotoManager.INSTANCE.scanImgAsync(null);
        }
        // UpdateService starts first and SeekingService after it, each time the process is
        // created.
        startService(new Intent(this, UpdateService.class));
        // 关闭crosswalk远程调试
        XWalkPreferences.setValue(XWalkPreferences.REMOTE_DEBUGGING, false);
        Intent intent = new Intent();
        intent.setClass(this, SeekingService.class);
        startService(intent);
        // The current default handler is captured before it is replaced, so the new handler can
        // delegate to it after reporting.
        final Thread.UncaughtExceptionHandler originDefaultHandler = Thread.getDefaultUncaughtExceptionHandler();
        Thread.setDefaultUncaughtExceptionHandler(new Thread.UncaughtExceptionHandler() {
            @Override
            public void uncaughtException(Thread t, Throwable e) {
                // Any exception thrown inside is caught and dropped, so the handler never throws.
                // If reporting throws, the delegation to the old handler is skipped.
                try {
                    e.printStackTrace();
                    //友盟统计应用程序的异常
                    MobclickAgent.reportError(mInstance, e);
                    originDefaultHandler.uncaughtException(t, e);
                } catch (Exception e2) {

                }
            }
        });
    }

    private void initDb() {
        // xUtils needs this init with the application before its other calls are used.
        x.Ext.init(this);
        x.Ext.setDebug(false); // 是否输出debug日志
    }

    private void initBmob() {
    }


    /**
     * Initialises LocalHostManager with the uid read from the web gateway cookie. Being static, it
     * can be called again from elsewhere.
     */
    public static void initLocalHostInfo() {
        LocalHostManager.INSTANCE.init(getUid());
    }

    /**
     * Reads the cookies stored for the web gateway address into a map and returns its id entry.
     */
    public static String getUid() {
        return XWalkCookieHelper.newInstance(CommonConstants.QAppWebGateway.endPoint())
                .readIntoMap().getId();
    }

    /**
     * Reads the username cookie, turns each percent sign into a backslash, runs
     * CharUtil.decodeUnicode on that, and then URL-decodes the result with the platform default
     * charset.
     */
    public static String getNickname() {
        // cookie中的%编码先转成\形式再做unicode解码
        return URLDecoder.decode(CharUtil.decodeUnicode(
                XWalkCookieHelper.newInstance(CommonConstants.QAppWebGateway.endPoint())
                        .readIntoMap()
                        .getKey("username")
                .replace("%", "\\")
        ));
    }

    /**
     * Returns 0 when the cookie id is empty; otherwise it parses it, so a non-numeric id throws
     * NumberFormatException. The cookie is read twice here.
     */
    public static int getUidAsInt() {
        int uid = 0;
        if (!TextUtils.isEmpty(getUid())) {
            uid = Integer.parseInt(getUid());
        }
        return uid;
    }

    @Override
    public void onTerminate() {
        super.onTerminate();
        // A fresh DefaultLiveListModel stops live for the QTVUtils uid, with a SimpleResult built
        // from null. Exceptions are printed so termination goes on.
        try {
            LiveListModel mModel = new DefaultLiveListModel();
            mModel.stopLive(QTVUtils.getUid(), new LiveListGridPresenter.SimpleResult(null));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
