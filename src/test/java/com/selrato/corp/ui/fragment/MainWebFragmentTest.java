/*
 * Robolectric tests for the home tab's MainWebFragment inside a logged-in MainActivity. setUp
 * builds the activity and keeps the fragment and its inner WebView. The tests then call the view's
 * client callbacks directly, as the page's navigation would. Covered are qtv4app route URLs that
 * open native screens for a result and return that result to the page as a JavaScript call, the
 * progress view's delayed hiding and the page's own control of it, and full-screen custom views
 * hiding the tab bar.
 */
package com.selrato.corp.ui.fragment;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.selrato.corp.AppTestSupport;
import com.selrato.corp.XWalkCoreClient;
import com.selrato.corp.consts.CommonConstants;
import com.selrato.corp.ui.CheckInActivity;
import com.selrato.corp.ui.LoginWebActivity;
import com.selrato.corp.ui.MainActivity;
import com.selrato.corp.utils.JsBridgeLogin;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLooper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The home tab's page in MainActivity: native screens it opens for a result, its progress view and full screen. */
@RunWith(RobolectricTestRunner.class)
public class MainWebFragmentTest extends AppTestSupport {
    private MainActivity activity;
    private MainWebFragment page;
    /**
     * The HighLevelXWalkView's first child. Its shadow holds the clients and the last loaded URL
     * that the tests inspect.
     */
    private WebView web;

    @Before
    public void setUp() throws Exception {
        install();
        loginCookies(1, "alice");
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        page = (MainWebFragment) activity.getSupportFragmentManager()
                .findFragmentByTag(activity.getTabhost().getCurrentTabTag());
        web = (WebView) page.getXWalkView().getChildAt(0);
    }

    @After
    public void tearDown() {
        stopServices();
    }

    @Test
    public void resultOfAScreenThePageOpenedGoesBackToThePage() {
        Intent data = new Intent().putExtra("day", "3");
        // The route URL must be intercepted (true), and its requestCode query value 7 becomes the
        // request code of the opened check-in screen.
        assertTrue(shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "qtv4app://route/user/checkin?requestCode=7"));
        ShadowActivity.IntentForResult opened = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(CheckInActivity.class.getName(), opened.intent.getComponent().getClassName());
        assertEquals(7, opened.requestCode);

        // A result for a screen the page did not open stays away from the page.
        Intent other = new Intent(activity, LoginWebActivity.class);
        activity.startActivityForResult(other, 8);
        shadowOf(activity).receiveResult(other, Activity.RESULT_OK, data);
        // The last loaded URL is still the home page, so no JavaScript result call reached the web
        // view.
        assertEquals(CommonConstants.QAppWebGateway.endPoint(), shadowOf(web).getLastLoadedUrl());

        shadowOf(activity).receiveResult(opened.intent, Activity.RESULT_OK, data);
        // The result is replayed into the page as onActivityResult(requestCode, resultCode, extras
        // as JSON). Here RESULT_OK is -1 and the day extra becomes {"day":"3"}.
        assertEquals("javascript:onActivityResult(7,-1,{\"day\":\"3\"})", shadowOf(web).getLastLoadedUrl());
    }

    @Test
    public void nonNumericRequestCodeIsReportedAndOpensNothing() {
        final List<String> reported = new ArrayList<>();
        // A separate client around the same view, given its own listener so the request-code
        // callbacks can be recorded.
        XWalkCoreClient client = new XWalkCoreClient(page.getXWalkView());
        client.setRequestCodeObtained(new XWalkCoreClient.RequestCodeObtained() {
            @Override
            public void onRequestCode(int requestCode) {
                reported.add("code " + requestCode);
            }

            @Override
            public void onErrorRequestCode(String errorRequestCode) {
                reported.add("error " + errorRequestCode);
            }
        });
        // A non-numeric code is still intercepted, and the raw text reaches onErrorRequestCode.
        assertTrue(client.shouldOverrideUrlLoading(page.getXWalkView(), "qtv4app://route/user/checkin?requestCode=seven"));
        assertEquals("[error seven]", reported.toString());
        // Neither a result nor a plain start was issued for the bad code.
        assertNull(shadowOf(activity).getNextStartedActivityForResult());
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void progressShowsWhileAPageLoadsUnlessThePageTookItOver() {
        WebViewClient client = shadowOf(web).getWebViewClient();
        View progress = page.getView().findViewById(com.selrato.corp.ijk.R.id.progress);
        client.onPageStarted(web, CommonConstants.QAppWebGateway.endPoint(), null);
        assertEquals(View.VISIBLE, progress.getVisibility());
        client.onPageFinished(web, CommonConstants.QAppWebGateway.endPoint());
        // Still visible 250 ms after the page finishes but hidden by 300 ms, so the hide is
        // delayed by a value in that window.
        ShadowLooper.idleMainLooper(250, TimeUnit.MILLISECONDS);
        assertEquals(View.VISIBLE, progress.getVisibility());
        ShadowLooper.idleMainLooper(50, TimeUnit.MILLISECONDS);
        assertEquals(View.INVISIBLE, progress.getVisibility());

        JsBridgeLogin login = (JsBridgeLogin) page.getXWalkView().getJavascriptInterface("login");
        client.onPageStarted(web, CommonConstants.QAppWebGateway.groupOn(), null);
        // Once startProgress is called during the load, page finish no longer hides the view, even
        // a full second later.
        login.startProgress();
        client.onPageFinished(web, CommonConstants.QAppWebGateway.groupOn());
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        assertEquals(View.VISIBLE, progress.getVisibility());
        login.stopProgress();
        // After stopProgress the view is hidden within 300 ms of looper time.
        ShadowLooper.idleMainLooper(300, TimeUnit.MILLISECONDS);
        assertEquals(View.INVISIBLE, progress.getVisibility());
    }

    @Test
    public void fullScreenPageHidesTheTabBar() {
        // Showing a custom view (full screen) hides the tab widget, and onHideCustomView shows it
        // again.
        shadowOf(web).getWebChromeClient().onShowCustomView(new View(activity), null);
        assertEquals(View.GONE, activity.getTabhost().getTabWidget().getVisibility());
        shadowOf(web).getWebChromeClient().onHideCustomView();
        assertEquals(View.VISIBLE, activity.getTabhost().getTabWidget().getVisibility());
    }
}
