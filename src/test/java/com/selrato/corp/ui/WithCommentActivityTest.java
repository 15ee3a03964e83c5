package com.selrato.corp.ui;

import android.content.Context;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import com.selrato.corp.capp.R;
import com.selrato.corp.widget.HighLevelXWalkView;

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
        Thread bridge = new Thread(call, "JavaBridge");
        bridge.start();
        bridge.join();
        ShadowLooper.idleMainLooper();
    }

    @Test
    public void thePageShowsAndHidesTheCommentBoxWhoseEmojiButtonSwitchesPanels() throws Exception {
        WithCommentActivity screen = Robolectric.buildActivity(WithCommentActivity.class).setup().get();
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
        ShadowLooper.idleMainLooper(300, TimeUnit.MILLISECONDS);
        assertEquals(View.VISIBLE, emojis.getVisibility());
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
}
