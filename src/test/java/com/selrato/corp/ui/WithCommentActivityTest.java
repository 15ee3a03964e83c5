/*
 * Robolectric tests for the comment screen's page bridge and for the nested-scrolling web view.
 * The first test calls the object registered as feedstream from a separate thread named like the
 * web view's bridge thread, then idles the main looper, as a page's call would be delivered. It
 * checks the comment box showing and hiding, and the emoji button swapping between the emoji panel
 * and the soft keyboard. The second test sends raw touch events to a NestedScrollableXWalkView
 * inside a parent that records every nested pre-scroll.
 */
package com.selrato.corp.ui;

import android.app.Activity;
import android.content.Context;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.FrameLayout;

import com.selrato.corp.capp.R;
import com.selrato.corp.views.NestedScrollableXWalkView;
import com.selrato.corp.widget.HighLevelXWalkView;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class WithCommentActivityTest {

    /** Runs a call as the page makes it: on the web view's bridge thread, then lets the UI catch up. */
    private static void fromPage(Runnable call) throws Exception {
        // Running the call off the main thread and joining means the bridge method must post its
        // UI changes. idleMainLooper then applies them before the asserts.
        Thread bridge = new Thread(call, "JavaBridge");
        bridge.start();
        bridge.join();
        ShadowLooper.idleMainLooper();
    }

    @Test
    public void thePageShowsAndHidesTheCommentBoxWhoseEmojiButtonSwitchesPanels() throws Exception {
        WithCommentActivity screen = Robolectric.buildActivity(WithCommentActivity.class).setup().get();
        // The object registered as feedstream is the activity itself, so its bridge methods can be
        // called directly.
        final WithCommentActivity feedstream = (WithCommentActivity)
                ((HighLevelXWalkView) screen.findViewById(R.id.webview)).getJavascriptInterface("feedstream");
        View box = screen.findViewById(R.id.comment_box), emojis = screen.findViewById(R.id.emojicons);
        assertEquals(View.GONE, box.getVisibility());

        fromPage(new Runnable() {
            @Override
            public void run() {
                feedstream.showCommentBox("1", "1", "2", "李娜", "0", "");
            }
        });
        assertEquals(View.VISIBLE, box.getVisibility());
        assertEquals(View.GONE, emojis.getVisibility());
        InputMethodManager keyboard = (InputMethodManager) screen.getSystemService(Context.INPUT_METHOD_SERVICE);
        screen.findViewById(R.id.emoji_keyboard).performClick();
        // Advances 300 ms of looper time so posted or delayed panel and keyboard switches have run
        // before checking.
        ShadowLooper.idleMainLooper(300, TimeUnit.MILLISECONDS);
        assertEquals(View.VISIBLE, emojis.getVisibility());
        // The first tap shows the emoji panel and hides the soft keyboard. The second tap below
        // reverses both.
        assertFalse(shadowOf(keyboard).isSoftInputVisible());
        screen.findViewById(R.id.emoji_keyboard).performClick();
        ShadowLooper.idleMainLooper(300, TimeUnit.MILLISECONDS);
        assertEquals(View.GONE, emojis.getVisibility());
        assertTrue(shadowOf(keyboard).isSoftInputVisible());

        fromPage(new Runnable() {
            @Override
            public void run() {
                feedstream.hideCommentBox();
            }
        });
        assertEquals(View.GONE, box.getVisibility());
    }

    @Test
    public void dragsEitherWayReachTheNestedScrollingParentOneMoveAtATime() {
        Activity screen = Robolectric.buildActivity(Activity.class).setup().get();
        final List<Integer> scrolls = new ArrayList<>();
        // The parent accepts every nested scroll and records only each pre-scroll's dy.
        FrameLayout parent = new FrameLayout(screen) {
            @Override
            public boolean onStartNestedScroll(View child, View target, int axes) {
                return true;
            }

            @Override
            public void onNestedPreScroll(View target, int dx, int dy, int[] consumed) {
                scrolls.add(dy);
            }
        };
        NestedScrollableXWalkView web = new NestedScrollableXWalkView(screen);
        parent.addView(web);
        // Each pair is an action and a y position: a down at 100, then moves to 150, 200 and 120.
        int[][] events = {{MotionEvent.ACTION_DOWN, 100}, {MotionEvent.ACTION_MOVE, 150},
                {MotionEvent.ACTION_MOVE, 200}, {MotionEvent.ACTION_MOVE, 120}};
        // MotionEvent.obtain(downTime, eventTime, action, x, y, metaState) puts every event at x
        // 0, so only dy varies.
        for (int[] e : events) web.onTouchEvent(MotionEvent.obtain(0, 0, e[0], 0, e[1], 0));
        // Each move reports the previous y minus the new one: 100 to 150 gives -50, 150 to 200
        // gives -50, 200 to 120 gives 80. The down adds no entry.
        assertEquals("[-50, -50, 80]", scrolls.toString());
    }
}
