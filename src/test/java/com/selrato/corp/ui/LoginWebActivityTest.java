/*
 * Robolectric tests for the screens built around the JavaScript interface registered as login: the
 * web login screen and the daily check-in screen a page opens. The login test calls success() as
 * the page would and checks the messaging services are stopped and started again in a fixed order,
 * the user id is taken from the cookies, and MainActivity afterwards no longer sends the user to
 * login. The check-in test opens the screen through the page's bridge and checks both ways out of
 * it. drain empties one of the shadow application's intent queues into class names, so it both
 * discards earlier intents and reports new ones.
 */
package com.selrato.corp.ui;

import android.content.Intent;
import android.webkit.WebView;

import com.galdarix.staff.client.service.GetMsgService;
import com.galdarix.staff.client.service.SendMsgService;
import com.selrato.corp.AppTestSupport;
import com.selrato.corp.app.Qtv4App;
import com.selrato.corp.capp.R;
import com.selrato.corp.consts.CommonConstants;
import com.selrato.corp.ui.fragment.MainWebFragment;
import com.selrato.corp.utils.JsBridgeLogin;
import com.selrato.corp.widget.HighLevelXWalkView;

import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowApplication;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The `login` bridge's screens: the web login and the daily check-in a page opens. */
@RunWith(RobolectricTestRunner.class)
public class LoginWebActivityTest extends AppTestSupport {

    @Before
    public void setUp() throws Exception {
        install();
    }

    @After
    public void tearDown() {
        stopServices();
    }

    /** Class names of the intents taken from one of the app's queues (activities, started or stopped services). */
    private static List<String> drain(String queue) {
        ShadowApplication app = shadowOf(RuntimeEnvironment.getApplication());
        List<String> names = new ArrayList<>();
        // Any queue name other than activities or started reads stopped services. The loop pulls
        // until the queue returns null, so each call empties that queue.
        for (Intent i; (i = queue.equals("activities") ? app.getNextStartedActivity() : queue.equals("started")
                ? app.getNextStartedService() : app.getNextStoppedService()) != null; ) {
            names.add(i.getComponent().getClassName());
        }
        return names;
    }

    @Test
    public void loginThroughTheBridgeRestartsMessagingAndLetsTheUserIn() throws Exception {
        LoginWebActivity login = Robolectric.buildActivity(LoginWebActivity.class).setup().get();
        HighLevelXWalkView web = (HighLevelXWalkView) login.findViewById(R.id.login_web);
        // The WebView is the HighLevelXWalkView's first child, and it must have loaded the login
        // gateway address on startup.
        assertEquals(CommonConstants.QAppWebGateway.login(), shadowOf((WebView) web.getChildAt(0)).getLastLoadedUrl());
        // Discards services started during setup, so the later comparison sees only those started
        // by success().
        drain("started");
        // The cookies must be in place before success() runs, since the user id is expected to
        // come out as 2.
        loginCookies(2, "bob");
        ((JsBridgeLogin) web.getJavascriptInterface("login")).success();

        List<String> services = new ArrayList<>();
        services.add(GetMsgService.class.getName());
        services.add(SendMsgService.class.getName());
        // Both services are stopped and then started, and in each queue GetMsgService comes before
        // SendMsgService.
        assertEquals(services, drain("stopped"));
        assertEquals(services, drain("started"));
        assertTrue(login.isFinishing());
        assertEquals("2", Qtv4App.getUid());

        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        runServices(1500);
        // A MainActivity started after login must not send the user back to LoginWebActivity.
        assertFalse(drain("activities").contains(LoginWebActivity.class.getName()));
        assertFalse(main.isFinishing());
    }

    @Test
    public void pageOpensTheDailyCheckInWhichClosesWhenDone() throws Exception {
        loginCookies(1, "alice");
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        MainWebFragment page = (MainWebFragment) main.getSupportFragmentManager()
                .findFragmentByTag(main.getTabhost().getCurrentTabTag());
        // Clears intents queued while MainActivity set up, so the next started activity is the one
        // checkIn() opens.
        drain("activities");
        ((JsBridgeLogin) page.getXWalkView().getJavascriptInterface("login")).checkIn();
        Intent opened = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(CheckInActivity.class.getName(), opened.getComponent().getClassName());

        // The check-in screen is built from the exact intent the page sent, so any extras it
        // carries reach the screen.
        CheckInActivity checkIn = Robolectric.buildActivity(CheckInActivity.class, opened).setup().get();
        HighLevelXWalkView web = (HighLevelXWalkView) checkIn.findViewById(R.id.login_web);
        assertEquals(CommonConstants.QAppWebGateway.checkIn(), shadowOf((WebView) web.getChildAt(0)).getLastLoadedUrl());
        ((JsBridgeLogin) web.getJavascriptInterface("login")).success();
        assertTrue(checkIn.isFinishing());

        // A second instance built from the same intent checks the other way out: tapping the
        // background view.
        checkIn = Robolectric.buildActivity(CheckInActivity.class, opened).setup().get();
        checkIn.findViewById(R.id.bg).performClick();
        assertTrue(checkIn.isFinishing());
    }
}
