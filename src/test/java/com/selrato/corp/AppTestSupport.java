package com.selrato.corp;

import android.app.Application;
import android.app.Service;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.webkit.CookieManager;

import com.galdarix.staff.client.app.EntityDB;
import com.galdarix.staff.client.app.SharePreferenceUtil;
import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.selrato.corp.capp.R;
import com.selrato.corp.consts.CommonConstants;
import com.selrato.corp.services.UpdateService;
import com.selrato.corp.ui.LoginWebActivity;
import com.selrato.corp.utils.JsBridgeLogin;
import com.selrato.corp.widget.HighLevelXWalkView;

import com.talratra.socket.gzip.GZipUtils;

import java.lang.reflect.Field;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowLooper;

import stubserver.StubServer;

import org.talleren.uploadlibrary.services.UploadService;

import static org.robolectric.Shadows.shadowOf;

/**
 * What the tests and the start share: the replacement server for the whole class, and the host's
 * part that Robolectric leaves out: permissions granted at install, services that run when started
 * or bound, and the web login page's part (its cookies), which can't run here.
 */
public abstract class AppTestSupport {
    /**
     * One server per test class, started before its first test and stopped after its last.
     */
    protected static StubServer server;
    /** The chat server's UDP port. */
    public static final int SERVER_PORT = 25058;
    /**
     * Keyed by class name, so every start of a service type reaches the instance whose binder
     * install() registered.
     */
    private static final Map<String, ServiceController<? extends Service>> services = new HashMap<>();

    @BeforeClass
    public static void startServer() throws Exception {
        server = StubServer.start();
    }

    @AfterClass
    public static void stopServer() {
        server.stop();
    }

    /** Grants every permission the manifest asks for, as Android does at install for SDK 22, and
     * makes the services that screens bind answer with their binders. */
    public static void install() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        PackageInfo info = app.getPackageManager().getPackageInfo(app.getPackageName(), PackageManager.GET_PERMISSIONS);
        shadowOf(app).grantPermissions(info.requestedPermissions);
        // The map is static and outlives a test; tearDown's stopServices() destroys the old
        // controllers before this clears them.
        services.clear();
        // A new process: the app's singletons would otherwise hold the last test's application.
        EntityDB.getInstance(app).invalidateFormerUserDB();
        SharePreferenceUtil.sharePreferenceUtil = null;
        // One process keeps ARouter's first Application; each test has a new one.
        Field context = Class.forName("com.alibaba.android.arouter.launcher._ARouter").getDeclaredField("mContext");
        context.setAccessible(true);
        context.set(null, app);
        // Each service is created once and its onBind result registered, so bindService from a
        // screen delivers that binder.
        for (Class<? extends Service> type : new Class[]{UpdateService.class, UploadService.class}) {
            Intent intent = new Intent(app, type);
            shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(intent, new ComponentName(app, type),
                    service(type).get().onBind(intent));
        }
    }

    private static ServiceController<? extends Service> service(Class<? extends Service> type) {
        ServiceController<? extends Service> controller = services.get(type.getName());
        if (controller == null) {
            controller = Robolectric.buildService(type).create();
            services.put(type.getName(), controller);
        }
        return controller;
    }

    /** Runs what the app asked of its services since the last call: each stopped one is destroyed,
     * each started one created if needed and handed its start command; then the app runs for
     * the given time. */
    @SuppressWarnings("unchecked")
    public static void runServices(long millis) throws Exception {
        ShadowApplication app = shadowOf(RuntimeEnvironment.getApplication());
        for (Intent stopped; (stopped = app.getNextStoppedService()) != null; ) {
            // Removed, so the next start of that type creates a fresh instance.
            ServiceController<? extends Service> controller = services.remove(stopped.getComponent().getClassName());
            if (controller != null) controller.destroy();
        }
        for (Intent started; (started = app.getNextStartedService()) != null; ) {
            Class<? extends Service> type = (Class<? extends Service>) Class.forName(started.getComponent().getClassName());
            // Every start command is given flags 0 and start id 0.
            service(type).withIntent(started).startCommand(0, 0);
        }
        // The app's own threads (sockets, HTTP) run in real time, the main looper in steps.
        for (long waited = 0; waited < millis; waited += 50) {
            Thread.sleep(50);
            ShadowLooper.idleMainLooper(50, TimeUnit.MILLISECONDS);
        }
    }

    /** Stops every service still running, as the end of the process would. */
    public static void stopServices() {
        for (ServiceController<? extends Service> controller : services.values()) controller.destroy();
        services.clear();
    }

    /** Logs in on the web login screen, doing the page's part: its cookies, then login.success(),
     * which restarts the message services. */
    public static void loginAs(int uid, String name) throws Exception {
        loginCookies(uid, name);
        LoginWebActivity login = Robolectric.buildActivity(LoginWebActivity.class).setup().get();
        HighLevelXWalkView web = (HighLevelXWalkView) login.findViewById(R.id.login_web);
        ((JsBridgeLogin) web.getJavascriptInterface("login")).success();
        // One second for the message services restarted by success().
        runServices(1000);
    }

    /** A datagram as another phone (to the server's port) or the server (to the app's) sends it,
     * built with the app's own entity classes. */
    public static void datagram(Object message, int port) throws Exception {
        // The same form phone() uses: gzipped UTF-8 JSON.
        byte[] data = GZipUtils.compress(new Gson().toJson(message).getBytes("UTF-8"), 0);
        DatagramSocket socket = new DatagramSocket();
        socket.send(new DatagramPacket(data, data.length, InetAddress.getByName("chat-server.example"), port));
        socket.close();
    }

    /** The last datagram of that type the server has received, or null. */
    public static JsonObject lastReceived(int dataType) {
        JsonObject last = null;
        for (JsonObject o : server.received()) {
            // Every received object needs a dataType; the last match wins.
            if (o.get("dataType").getAsInt() == dataType) last = o;
        }
        return last;
    }

    /** What the shop's login page does before it calls window.login.success(). */
    public static void loginCookies(int uid, String name) {
        CookieManager cookies = CookieManager.getInstance();
        // setCookie takes one cookie per call, so the id and name go in separately.
        cookies.setCookie(CommonConstants.QAppWebGateway.endPoint(), "id=" + uid);
        cookies.setCookie(CommonConstants.QAppWebGateway.endPoint(), "username=" + name);
    }
}
