/*
 * Drives the JavaScript bridges of MainActivity's home-tab web view by calling the Java objects
 * registered as "qtv4app" and "util" directly. setUp sets login cookies for user 1, builds
 * MainActivity, takes the HighLevelXWalkView from the current tab's fragment and empties the queue
 * of started activities. Every test then works on that one view. Share tests start a share through
 * util, and sharedThroughChooser returns the Intent wrapped in the chooser that the bridge starts.
 * The last test reads the settings of the WebView that carries the bridges.
 */
package com.selrato.corp;

import android.content.Intent;
import android.net.Uri;
import android.webkit.WebSettings;
import android.webkit.WebView;

import com.selrato.corp.capp.R;
import com.selrato.corp.consts.CommonConstants;
import com.selrato.corp.ui.LoginWebActivity;
import com.selrato.corp.ui.MainActivity;
import com.selrato.corp.ui.fragment.MainWebFragment;
import com.selrato.corp.utils.JsBridgeUtil;
import com.selrato.corp.widget.HighLevelXWalkView;

import java.io.File;
import java.io.FileInputStream;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** What a page of MainActivity's home tab calls on the `qtv4app` and `util` bridges. */
@RunWith(RobolectricTestRunner.class)
public class WebBridgesTest extends AppTestSupport {
    private HighLevelXWalkView web;

    @Before
    public void setUp() throws Exception {
        install();
        loginCookies(1, "alice");
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // The fragment is found by the TabHost's current tag. The loop below drains every activity
        // MainActivity started during setup, so a later getNextStartedActivity returns only what a
        // test starts.
        web = (HighLevelXWalkView) ((MainWebFragment) main.getSupportFragmentManager()
                .findFragmentByTag(main.getTabhost().getCurrentTabTag())).getXWalkView();
        while (shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity() != null) ;
    }

    @After
    public void tearDown() {
        stopServices();
    }

    @Test
    public void pageStoresAValueThatAnotherPageReadsBack() {
        ((XWalkJsInterface) web.getJavascriptInterface("qtv4app")).putStringTo("channel", "news");
        LoginWebActivity other = Robolectric.buildActivity(LoginWebActivity.class).setup().get();
        XWalkJsInterface bridge = (XWalkJsInterface) ((HighLevelXWalkView) other.findViewById(R.id.login_web))
                .getJavascriptInterface("qtv4app");
        assertEquals("news", bridge.getStringFrom("channel"));
        // A key that was never put reads back as null, not as an empty string.
        assertNull(bridge.getStringFrom("never stored"));
    }

    /** Waits for the share chooser and returns the share it offers. */
    private static Intent sharedThroughChooser() throws Exception {
        Intent chooser = null;
        // The loop polls at most 50 times, calling runServices(100) before each look. If no
        // chooser appears, chooser stays null and the getAction call below ends the test with a
        // NullPointerException.
        for (int i = 0; i < 50 && chooser == null; i++) {
            runServices(100);
            chooser = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        }
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        // The real share is the Intent held in the chooser's EXTRA_INTENT.
        return chooser.getParcelableExtra(Intent.EXTRA_INTENT);
    }

    @Test
    public void pageSharesTextLinkAndImageFetchedFromTheServer() throws Exception {
        String link = CommonConstants.QAppWebGateway.groupOn();
        JsBridgeUtil util = (JsBridgeUtil) web.getJavascriptInterface("util");
        util.shareTextAndImage("Half price today " + link, CommonConstants.QAppWebGateway.endPoint() + "images/logo.png");
        Intent share = sharedThroughChooser();
        assertEquals(Intent.ACTION_SEND, share.getAction());
        // The link is separated from the words and put back after one added space. "Half price
        // today " already ends in a space, so the result has two spaces before the link.
        assertEquals("Half price today " + " " + link, share.getStringExtra(Intent.EXTRA_TEXT));
        assertEquals("image/*", share.getType());
        // EXTRA_STREAM is a file Uri, so its path opens the image the app fetched from the server.
        FileInputStream image = new FileInputStream(new File(((Uri) share.getParcelableExtra(Intent.EXTRA_STREAM)).getPath()));
        byte[] head = new byte[4];
        image.read(head);
        image.close();
        // The image is checked by its first four bytes, read as ISO-8859-1 so each byte maps to
        // one char. Those bytes are the PNG signature.
        assertEquals("\u0089PNG", new String(head, "ISO-8859-1"));

        // An image the server does not have: text and link are shared alone.
        util.shareTextAndImage("Tonight", "Live at eight", CommonConstants.QAppWebGateway.endPoint() + "images/none.png", link);
        share = sharedThroughChooser();
        assertEquals("text/plain", share.getType());
        // The four-argument form shares the text and the link joined by one space. The title
        // "Tonight" does not appear in the result.
        assertEquals("Live at eight " + link, share.getStringExtra(Intent.EXTRA_TEXT));
        assertNull(share.getParcelableExtra(Intent.EXTRA_STREAM));
    }

    @Test
    public void pageSharesATitleWithNoLink() throws Exception {
        JsBridgeUtil util = (JsBridgeUtil) web.getJavascriptInterface("util");
        util.shareTextAndImage("Live at eight", CommonConstants.QAppWebGateway.endPoint() + "images/logo.png");
        // With no link in the text, the shared text still ends in the separating space.
        assertEquals("Live at eight ", sharedThroughChooser().getStringExtra(Intent.EXTRA_TEXT));
    }

    @Test
    public void theViewWithTheBridgesGivesPagesNoFileAccess() {
        // The HighLevelXWalkView holds its WebView as child 0.
        WebSettings settings = ((WebView) web.getChildAt(0)).getSettings();
        assertFalse(settings.getAllowFileAccess());
        assertFalse(settings.getAllowFileAccessFromFileURLs());
        assertFalse(settings.getAllowUniversalAccessFromFileURLs());
    }
}
