/*
 * Robolectric tests for MainActivity's start-up, its tab pages and its key handling. A logged-in
 * start must build one tab per title and load the home gateway with the shield header, and
 * switching to tab 1 loads the group-buying page. A logged-out start must open LoginWebActivity
 * and finish itself. Back starts the home screen rather than closing, while the volume key is left
 * unhandled.
 */
package com.selrato.corp.ui;

import android.content.Intent;
import android.support.v4.app.Fragment;
import android.view.KeyEvent;
import android.webkit.WebView;

import com.selrato.corp.AppTestSupport;
import com.selrato.corp.consts.CommonConstants;
import com.selrato.corp.ui.fragment.MainWebFragment;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest extends AppTestSupport {

    @Before
    public void setUp() throws Exception {
        install();
    }

    @Test
    public void launcherStartShowsTheTabsAndTheHomePage() throws Exception {
        loginCookies(1, "alice");
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Gives started services and network work time to settle before the tabs and web view are
        // inspected.
        runServices(2000);

        // One tab per entry of getTitleArray(), so adding a title without a tab fails here.
        assertEquals(activity.getTitleArray().length, activity.getTabhost().getTabWidget().getTabCount());
        Fragment shown = activity.getSupportFragmentManager().findFragmentByTag(activity.getTabhost().getCurrentTabTag());
        assertTrue(shown instanceof MainWebFragment);
        WebView web = (WebView) ((MainWebFragment) shown).getXWalkView().getChildAt(0);
        assertEquals(CommonConstants.QAppWebGateway.endPoint(), shadowOf(web).getLastLoadedUrl());
        // The home page load must carry the x-qdapp-header-shield extra header.
        assertTrue(shadowOf(web).getLastAdditionalHttpHeaders().containsKey("x-qdapp-header-shield"));
        assertFalse(activity.isFinishing());

        activity.getTabhost().setCurrentTab(1);
        // Runs the tab switch's fragment transaction now, so findFragmentByTag returns the newly
        // shown page.
        activity.getSupportFragmentManager().executePendingTransactions();
        shown = activity.getSupportFragmentManager().findFragmentByTag(activity.getTabhost().getCurrentTabTag());
        web = (WebView) ((MainWebFragment) shown).getXWalkView().getChildAt(0);
        assertEquals(CommonConstants.QAppWebGateway.groupOn(), shadowOf(web).getLastLoadedUrl());
    }

    @Test
    public void volumeKeyIsLeftToTheWindowWhileBackGoesHome() throws Exception {
        loginCookies(1, "alice");
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Unhandled here, the window's own handling adjusts the volume.
        assertFalse(activity.onKeyDown(KeyEvent.KEYCODE_VOLUME_UP, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_UP)));
        // Back is consumed (true) and starts a home-category intent, which leaves the activity in
        // the background instead of finishing it.
        assertTrue(activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
        assertTrue(shadowOf(activity).getNextStartedActivity().hasCategory(Intent.CATEGORY_HOME));
    }

    @Test
    public void loggedOutStartIsSentToTheLoginPage() throws Exception {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        runServices(2000);

        Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        // Other activities may be started first, so the queue is read until a LoginWebActivity
        // intent appears or the queue runs out.
        while (next != null && !LoginWebActivity.class.getName().equals(next.getComponent().getClassName())) {
            next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        }
        assertTrue(next != null);
        // The logged-out main screen must also finish itself after sending the user to login.
        assertTrue(activity.isFinishing());
    }
}
