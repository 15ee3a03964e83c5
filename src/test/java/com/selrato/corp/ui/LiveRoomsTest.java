/*
 * Robolectric tests that drive the live-room grid, both as MainActivity's third tab and as a
 * fragment in a bare AppCompatActivity, against a stub HTTP server that the tests also query
 * directly. Each expectation is built from the server's own answers, fetched through api and
 * serverTitles, so the tests follow whatever rooms the server holds rather than fixed titles.
 * Paging goes through reachEnd, which scrolls to the last row and fires the idle scroll callback
 * so the fragment asks for the next page, then gives the request time to finish. showList resets
 * cookies, optionally logs a user in, and drains already-started activity intents, so a later
 * nextStarted call sees only what the test's own tap started.
 */
package com.selrato.corp.ui;

import android.app.Activity;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.CookieManager;
import android.widget.AbsListView;
import android.widget.GridView;
import android.widget.TextView;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.selrato.corp.AppTestSupport;
import com.selrato.corp.app.CommonConstant;
import com.selrato.corp.ui.fragment.LiveIndexFragment;
import com.selrato.corp.ui.model.DefaultLiveListModel;
import com.selrato.corp.ui.model.LiveListModel;

import java.io.File;
import java.io.InputStream;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.net.URL;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.Scanner;
import java.util.concurrent.TimeUnit;

import net.ossrs.yasea.demo.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import stubserver.StubServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The live room list: MainActivity's live tab (LiveIndexFragment) and the standalone LiveIndexActivity. */
@RunWith(RobolectricTestRunner.class)
public class LiveRoomsTest extends AppTestSupport {

    @Before
    public void setUp() throws Exception {
        install();
        // With the cookie jar cleared first, each test starts logged out unless it calls
        // loginCookies itself.
        CookieManager.getInstance().removeAllCookies(null);
    }

    @After
    public void tearDown() {
        // Runs after every test, including failed ones, so the services and stub server set up by
        // install() are torn down each time.
        stopServices();
    }

    @Test
    public void liveTabShowsTheServersRoomsPageByPage() throws Exception {
        // Registering uids 101 to 110 gives the server more rooms than page 1 alone holds, which
        // the later paging steps rely on.
        for (int uid = 101; uid <= 110; uid++) api("RegisterLive?userid=" + uid); // other phones become hosts
        loginCookies(1, "zhangwei");
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.getTabhost().setCurrentTab(2);
        // Without this, the tab switch's fragment transaction stays queued and mygrid would not
        // yet be in the view tree.
        main.getSupportFragmentManager().executePendingTransactions();
        // Lets the first page request come back before the grid is read.
        runServices(1500);
        GridView grid = (GridView) main.findViewById(R.id.mygrid);
        // A mutable list, because later pages are appended to it in the order the grid should show
        // them.
        List<String> shown = serverTitles(1);
        assertEquals(shown, shownTitles(grid));
        // the first row is the seed's room on air; the model's closing null error is no network error
        JsonObject room = server.room(1);
        // getView with a null convertView builds a fresh row for position 0, independent of what
        // is laid out on screen.
        View row = grid.getAdapter().getView(0, null, grid);
        assertEquals(room.get("username").getAsString(), text(row, R.id.name));
        // The state label is chosen from the room's state field: 1 expects the on-air string and
        // any other value expects the off string.
        assertEquals(main.getString(room.get("state").getAsInt() == 1 ? R.string.live_state_on : R.string.live_state_off), text(row, R.id.state));
        assertEquals(View.GONE, main.findViewById(R.id.warning).getVisibility());

        // The first reachEnd asks for page 2, whose titles must follow page 1's titles in the
        // grid.
        reachEnd(grid);
        shown.addAll(serverTitles(2));
        assertEquals(shown, shownTitles(grid));
        reachEnd(grid); // page 3 is empty: the list stays and the page steps back
        assertEquals(shown, shownTitles(grid));
        // Ten more hosts (uids 111 to 120) push rooms onto page 3, so asking for that page again
        // now returns data.
        for (int uid = 111; uid <= 120; uid++) api("RegisterLive?userid=" + uid);
        reachEnd(grid); // page 3 again, which now has rooms
        List<String> page3 = serverTitles(3);
        // Guards the step. If page 3 were still empty, the retry could not be told apart from the
        // empty case above.
        assertFalse(page3.isEmpty());
        shown.addAll(page3);
        assertEquals(shown, shownTitles(grid));

        // Clicks the row built earlier at position 0. The watch screen must receive the seed
        // room's user id 1, and the 0 default makes a missing extra fail.
        grid.performItemClick(row, 0, 0);
        Intent watch = shadowOf(main).getNextStartedActivity();
        assertEquals(PlayingLiveActivity.class.getName(), watch.getComponent().getClassName());
        assertEquals(1, watch.getIntExtra("userId", 0));
    }

    @Test
    public void aNetworkErrorShowsTheWarningAndAFailedPageStepsBack() throws Exception {
        // Stopping the server makes the first page request fail while showList builds the list.
        server.stop();
        Activity host;
        try {
            host = showList(0);
        } finally {
            // The restart sits in finally, so the stub server is back even if showList throws, and
            // the rest of the test and tearDown have a live server field.
            server = StubServer.start();
        }
        TextView warning = (TextView) host.findViewById(R.id.warning);
        assertEquals(View.VISIBLE, warning.getVisibility());
        assertEquals("请检查您的网络", warning.getText().toString());
        GridView grid = (GridView) host.findViewById(R.id.mygrid);
        reachEnd(grid); // the failed first page was stepped back: the end of the empty grid asks page 1 again
        assertEquals(serverTitles(1), shownTitles(grid));
    }

    @Test
    public void rightButtonSendsToLoginOrToTheHostsOwnRoom() throws Exception {
        // A logged-out user (uid 0) tapping the right button must be sent to the login screen.
        tapRight(showList(0));
        assertEquals(LoginWebActivity.class.getName(), nextStarted().getComponent().getClassName());
        // User 1 owns room 1, so the same tap opens the broadcast screen for roomId 1.
        tapRight(showList(1));
        Intent publish = nextStarted();
        assertEquals(LiveActivity.class.getName(), publish.getComponent().getClassName());
        assertEquals(1, publish.getIntExtra("roomId", 0));
    }

    @Test
    public void aNonHostAppliesToBeAHost() throws Exception {
        // A precondition that user 4 has no room yet, so the later status check proves the
        // application created it.
        assertNull(server.room(4));
        tapRight(showList(4));
        AlertDialog ask = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("您当前不是主播", text(ask.getWindow().getDecorView(), android.R.id.message));
        // Confirming the dialog sends the host application. runServices then waits for the request
        // and its toast.
        ask.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        runServices(1000);
        assertEquals(1, server.room(4).get("status").getAsInt());
        assertEquals("成功", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void notPassedAndCensoredHostsSeeTheReason() throws Exception {
        // Indexed by uid. Slots 0 and 1 are null fillers, so reasons[2] and reasons[3] hold the
        // texts expected for users 2 and 3.
        String[] reasons = {null, null, "审核未通过", "已被封禁"};
        for (int uid = 2; uid <= 3; uid++) {
            Activity host = showList(uid);
            TextView warning = (TextView) host.findViewById(R.id.warning);
            assertEquals(View.VISIBLE, warning.getVisibility());
            assertEquals(reasons[uid], warning.getText().toString());
            tapRight(host);
            // The same reason text must also appear as the message of the dialog opened by the
            // right button.
            assertEquals(reasons[uid], text(ShadowDialog.getLatestDialog().getWindow().getDecorView(), android.R.id.message));
        }
    }

    @Test
    public void standaloneListShowsTheRoomsAndItsMenuOpensTheBroadcast() throws Exception {
        LiveIndexActivity list = Robolectric.buildActivity(LiveIndexActivity.class).setup().get();
        runServices(1000);
        assertEquals(serverTitles(1), shownTitles((GridView) list.findViewById(R.id.mygrid)));
        // The menu is read from the toolbar view rather than the activity's options menu.
        Menu menu = ((Toolbar) list.findViewById(R.id.toolbar)).getMenu();
        assertEquals("直播", menu.getItem(0).getTitle().toString());
        // performIdentifierAction runs the item's action as a tap would, which must start the
        // broadcast screen.
        menu.performIdentifierAction(menu.getItem(0).getItemId(), 0);
        assertEquals(LiveActivity.class.getName(), shadowOf(list).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void aHostsNewCoverPhotoIsUploaded() throws Exception {
        File cover = File.createTempFile("cover", ".jpg");
        // Three arbitrary bytes are enough, because only the uploaded file's name is checked
        // later.
        Files.write(cover.toPath(), new byte[]{1, 2, 3});
        final List<String> answers = new ArrayList<>();
        // A dynamic proxy records the name of whichever OnResult method is called, without
        // implementing each callback by hand.
        LiveListModel.OnResult heard = (LiveListModel.OnResult) Proxy.newProxyInstance(LiveListModel.class.getClassLoader(),
                new Class[]{LiveListModel.OnResult.class}, new InvocationHandler() {
                    @Override
                    public Object invoke(Object proxy, Method method, Object[] args) {
                        answers.add(method.getName());
                        return null;
                    }
                });
        new DefaultLiveListModel().modifyLiveRoom(1, server.room(1).get("username").getAsString(), cover, heard);
        // Polls at most 40 times 50 ms, about 2 s of service time, and stops as soon as any
        // callback has been heard.
        for (int i = 0; i < 40 && answers.isEmpty(); i++) runServices(50);
        // Exactly one callback, and it must be onSuccess. An extra or failure callback changes the
        // string.
        assertEquals("[onSuccess]", answers.toString());
        // The room's img value must now end with the temporary file's generated name.
        assertTrue(server.room(1).get("img").getAsString().endsWith(cover.getName()));
    }

    /** The live tab's fragment in a plain activity, for a logged-in user (uid > 0) or logged out. */
    private static Activity showList(int uid) throws Exception {
        // Clears cookies again because tests call showList several times, and each call must
        // reflect only its own uid.
        CookieManager.getInstance().removeAllCookies(null);
        if (uid > 0) loginCookies(uid, "user" + uid);
        // commitNow attaches the fragment synchronously, so its views exist before runServices
        // lets the first load finish.
        AppCompatActivity host = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, new LiveIndexFragment()).commitNow();
        runServices(1000);
        while (nextStarted() != null) ;
        return host;
    }

    private static void tapRight(Activity host) {
        ViewGroup bar = (ViewGroup) host.findViewById(R.id.titlebar);
        // The right button is taken to be the titlebar's last child.
        bar.getChildAt(bar.getChildCount() - 1).performClick();
        // Runs the work the click posted to the main looper, such as showing a dialog, before the
        // caller inspects it.
        ShadowLooper.idleMainLooper();
    }

    /** Scrolls the grid to its last item and lets it settle, as a user's fling does. */
    private static void reachEnd(GridView grid) throws Exception {
        grid.setSelection(grid.getCount() - 1);
        // Lets the selection's layout and posted scroll work settle before the idle callback.
        ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
        // The idle scroll-state callback is called directly on the grid's listener. This is what
        // makes the fragment load the next page.
        shadowOf(grid).getOnScrollListener().onScrollStateChanged(grid, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
        runServices(1000);
    }

    private static Intent nextStarted() {
        // Reads the application-level queue, so it catches activities started from any context,
        // not just one activity.
        Application app = RuntimeEnvironment.getApplication();
        return shadowOf(app).getNextStartedActivity();
    }

    private static String text(View parent, int id) {
        return ((TextView) parent.findViewById(id)).getText().toString();
    }

    /** The titles the grid's rows show, in order. */
    private static List<String> shownTitles(GridView grid) {
        List<String> titles = new ArrayList<>();
        // Builds a row for every adapter position, including rows not laid out on screen, and
        // reads each row's title.
        for (int i = 0; i < grid.getAdapter().getCount(); i++) titles.add(text(grid.getAdapter().getView(i, null, grid), R.id.title));
        return titles;
    }

    /** The titles of one page of the server's room list, asked directly. */
    private static List<String> serverTitles(int page) throws Exception {
        List<String> titles = new ArrayList<>();
        // Expects a JSON object whose data array holds room objects. An empty array gives an empty
        // list.
        for (JsonElement room : new JsonParser().parse(api("Lives?page=" + page)).getAsJsonObject().getAsJsonArray("data"))
            titles.add(room.getAsJsonObject().get("title").getAsString());
        return titles;
    }

    private static String api(String call) throws Exception {
        try (InputStream in = new URL(CommonConstant.endPoint() + "Mobile/LiveVideo/" + call).openStream()) {
            // The \A delimiter makes Scanner return the whole body as one token. An empty body
            // makes next() throw NoSuchElementException.
            return new Scanner(in, "UTF-8").useDelimiter("\\A").next();
        }
    }
}
