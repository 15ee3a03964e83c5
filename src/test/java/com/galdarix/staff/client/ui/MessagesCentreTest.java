/*
 * Drives MainActivity's messages tab through Robolectric against the stub chat server and its seed
 * users 张伟 (1), 李娜 (2) and 王芳 (3), plus uid 9, which the server does not know. Each test logs in,
 * either with cookies alone or through loginAs, which also restarts the message services. It then
 * builds the screen with messagesTab, finds a page by fragment type and acts on that page's views.
 * Background work advances only inside runServices or idle, so every assertion that waits on the
 * server polls first. Started screens are read from the application's queue, which
 * lastStartedActivity drains.
 */
package com.galdarix.staff.client.ui;

import android.app.Application;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.galdarix.staff.client.adapter.RecentMsgViewAdapter;
import com.galdarix.staff.client.app.Constants;
import com.galdarix.staff.client.app.EntityDB;
import com.galdarix.staff.client.app.SharePreferenceUtil;
import com.galdarix.staff.client.chat.ParseToObject;
import com.galdarix.staff.client.entity.RecentChatEntity;
import com.galdarix.staff.client.fragment.ContactsFragment;
import com.galdarix.staff.client.fragment.RecentInfoFragment;
import com.galdarix.staff.client.pinnerhelper.SideBar;
import com.selrato.corp.AppTestSupport;
import com.selrato.corp.ui.MainActivity;
import com.selrato.corp.ui.fragment.IMCenterFragment;

import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWindowManagerImpl;
import org.talleren.baselibrary.R;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The messages tab (IMCenterFragment) and the screens it opens, with the server's seed users. */
@RunWith(RobolectricTestRunner.class)
public class MessagesCentreTest extends AppTestSupport {

    /**
     * install runs before each test so the new Robolectric application gets the manifest's
     * permissions and fresh app singletons instead of the previous test's.
     */
    @Before
    public void setUp() throws Exception {
        install();
    }

    /**
     * Destroys the services the test started, so none keeps running into the next test.
     */
    @After
    public void tearDown() {
        stopServices();
    }

    @Test
    public void messagesTabStoresTheUsersProfileAndItsMenuOpensFriendSearchAndNewGroup() throws Exception {
        loginCookies(1, "zhangwei");
        MainActivity main = messagesTab();
        // Polls up to 20 times 250 ms, about 5 s. The cookie carried "zhangwei", so a stored "张伟"
        // can only have come from the server's profile answer.
        for (int i = 0; i < 20 && SharePreferenceUtil.getInstance(main).getName().isEmpty(); i++) runServices(250);
        assertEquals("张伟", SharePreferenceUtil.getInstance(main).getName());
        View centre = page(main, IMCenterFragment.class).getView();
        TabLayout tabs = (TabLayout) centre.findViewById(R.id.tablayout);
        // Joining both labels with a space checks their order too: 聊天 first, 通讯录 second.
        assertEquals("聊天 通讯录", tabs.getTabAt(0).getText() + " " + tabs.getTabAt(1).getText());
        View plus = centre.findViewById(R.id.menu_addfriend_qrcode_group);
        assertEquals(SearchContactsActivity.class.getName(), menuChoice(plus, R.id.add_friend).getComponent().getClassName());
        assertEquals(CreateOrUpdateGroupActivity.class.getName(), menuChoice(plus, R.id.generate_new_group).getComponent().getClassName());
    }

    @Test
    public void recentListShowsAnArrivingChatOpensItOnTapAndDeletesItOnLongPress() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // loginAs restarts the message services, which the datagram below has to reach through the
        // server; cookies alone would not start them.
        loginAs(1, "zhangwei");
        MainActivity main = messagesTab();
        RecyclerView recent = (RecyclerView) page(main, RecentInfoFragment.class).getView().findViewById(R.id.recycleview);
        // The list starts empty, so the count of 1 below can only be the arriving chat.
        assertEquals(0, recent.getAdapter().getItemCount());
        // 李娜's phone sends a message; its Constants.ACTION broadcast (dataType 2) refreshes the list.
        datagram(ParseToObject.getP2PChatObject(Constants.MESSAGE_TYPE_TEXT, "晚上一起吃饭", System.currentTimeMillis(), 2, 1), SERVER_PORT);
        for (int i = 0; i < 20 && recent.getAdapter().getItemCount() == 0; i++) runServices(250);
        assertEquals(1, recent.getAdapter().getItemCount());
        View row = recent.getChildAt(0);
        assertEquals("李娜", text(row.findViewById(R.id.sender_name)));
        assertEquals("晚上一起吃饭", text(row.findViewById(R.id.last_chat_msg)));

        // A tap must start ChatActivity for the sender, uid 2, in its userId extra.
        row.performClick();
        assertStarted(ChatActivity.class, 2);
        // The long press brings up the row's delete control. The two database checks below require
        // that deleting removes both the recent entry and the stored messages with uid 2.
        row.performLongClick();
        row.findViewById(R.id.delete).performClick();
        idle();
        assertEquals(0, recent.getAdapter().getItemCount());
        assertTrue(EntityDB.getInstance(app).getRecentList().isEmpty());
        assertTrue(EntityDB.getInstance(app).getP2PMsg(2, 0, true).isEmpty());
    }

    @Test
    public void recentRowReusedAfterTheSystemEntryShowsItsTimeAndNoSystemIcon() throws Exception {
        loginCookies(1, "zhangwei");
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Binding two entries in turn to one holder reproduces RecyclerView's reuse of a row:
        // first the system entry, then 李娜's chat with a current timestamp.
        RecyclerView.Adapter adapter = new RecentMsgViewAdapter(main, Arrays.asList(
                new RecentChatEntity(Constants.SYSTEM_INFO, Constants.SYSTEM_ID, "", "", "[最近消息]", "", "text", 0),
                new RecentChatEntity(Constants.P2P_CHAT_MSG, 2, "李娜", "", "你好", String.valueOf(System.currentTimeMillis()), "text", 0)));
        RecyclerView list = new RecyclerView(main);
        list.setLayoutManager(new LinearLayoutManager(main));
        RecyclerView.ViewHolder holder = adapter.createViewHolder(list, 0);
        ImageView avatar = (ImageView) holder.itemView.findViewById(R.id.avatar_thumbnail);
        adapter.bindViewHolder(holder, 0);
        // Lets any asynchronous avatar load for the first binding finish before its drawable is
        // captured.
        runServices(1000);
        Drawable icon = avatar.getDrawable();
        adapter.bindViewHolder(holder, 1);
        runServices(1000);
        assertEquals(View.VISIBLE, holder.itemView.findViewById(R.id.send_time).getVisibility());
        // assertNotSame compares identity, so the avatar must hold a different drawable object,
        // not merely an equal one.
        assertNotSame(icon, avatar.getDrawable());
    }

    @Test
    public void contactsAreSortedByLetterAndTheSideBarJumpsToALetter() throws Exception {
        // 张伟 accepted 刘洋's request elsewhere: the server lists his friends 李娜, 王芳, 刘洋 by uid.
        get("AgreeUser?uid=4&Muid=1");
        loginCookies(1, "zhangwei");
        View page = page(messagesTab(), ContactsFragment.class).getView();
        ListView list = (ListView) page.findViewById(R.id.list);
        // 李娜 opens section L. 刘洋 shares L, so his header is hidden and his row reads " 刘洋". 王芳
        // opens W. The server's uid order was 2, 3, 4, so 刘洋 moved ahead of 王芳 by letter.
        assertEquals(Arrays.asList("L 李娜", " 刘洋", "W 王芳"), rows(list));

        SideBar bar = (SideBar) page.findViewById(R.id.sideBar);
        // The y value is the middle of slot 22 when the bar's height is split into 27 equal letter
        // slots; the assertion below expects W there.
        float w = (22 + 0.5f) * bar.getHeight() / 27;
        bar.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 4, w, 0));
        // With one header before the rows, 王芳's row comes after the header and the two L rows, at
        // position 3.
        assertEquals(3, list.getSelectedItemPosition());
        assertEquals("W", shownLetter(page));
        // Lifting the finger must hide the floating letter, so shownLetter then finds no visible
        // TextView.
        bar.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 4, w, 0));
        assertEquals(null, shownLetter(page));
    }

    @Test
    public void contactsOfferARetryWhenTheServerRefusesTheList() throws Exception {
        loginCookies(9, "nobody"); // not a user of the server: MyUsers answers with an error
        View page = page(messagesTab(), ContactsFragment.class).getView();
        TextView retry = (TextView) page.findViewById(R.id.loading_label);
        assertTrue(retry.isShown());
        assertEquals("服务器暂时忙，点击重试", text(retry));
        retry.performClick();
        // Right after the click the list block is hidden while the request runs. After 1 s the
        // server refuses again and the retry prompt has to return.
        assertEquals(View.GONE, page.findViewById(R.id.list_block).getVisibility());
        runServices(1000);
        assertTrue(retry.isShown());
    }

    @Test
    public void friendSearchFromTheContactsHeaderFiltersAsTypedAndOpensTheChat() throws Exception {
        loginCookies(1, "zhangwei");
        page(messagesTab(), ContactsFragment.class).getView().findViewById(R.id.search_friend).performClick();
        // Built from the intent that was actually sent, so its extras reach the screen.
        SearchContactsActivity search = Robolectric.buildActivity(SearchContactsActivity.class, lastStartedActivity()).setup().get();
        EditText box = (EditText) search.findViewById(R.id.search_friend);
        RecyclerView found = (RecyclerView) search.findViewById(R.id.recycleview);
        // Each setText is followed by idle so the filter's posted update runs before the results
        // are read.
        box.setText("娜");
        idle();
        // Search rows show no letter header, hence the leading space.
        assertEquals(Arrays.asList(" 李娜"), rows(found));
        box.setText("张");
        idle();
        // 张 matches none of 张伟's friends, so the results are empty and the blank page shows the
        // no-match text.
        assertEquals(0, found.getChildCount());
        assertEquals("无匹配好友", text(search.findViewById(R.id.blank_page)));
        box.setText("王");
        idle();
        assertEquals(Arrays.asList(" 王芳"), rows(found));
        found.getChildAt(0).performClick();
        assertStarted(ChatActivity.class, 3);
    }

    @Test
    public void phoneSearchFromNewFriendsFindsAStrangerAndOpensTheProfileButOnlyToastsForAFriend() throws Exception {
        loginCookies(2, "lina");
        page(messagesTab(), ContactsFragment.class).getView().findViewById(R.id.add_friend).performClick();
        FriendRequestActivity requests = Robolectric.buildActivity(FriendRequestActivity.class, lastStartedActivity()).setup().get();
        shadowOf(requests).clickMenuItem(R.id.add);
        SearchUserActivity search = Robolectric.buildActivity(SearchUserActivity.class, lastStartedActivity()).setup().get();
        EditText box = (EditText) search.findViewById(R.id.search_user);
        RecyclerView found = (RecyclerView) search.findViewById(R.id.recycleview);
        box.setText(" 13800000001 ");
        // The server's answer for this number is a friend, so the search must end in a toast only,
        // with the result list left empty.
        shadowOf(search).clickMenuItem(R.id.confirm);
        idle();
        assertEquals("此用户已经是你的好友。", ShadowToast.getTextOfLatestToast());
        assertEquals(0, found.getChildCount());
        box.setText("13800000003");
        shadowOf(search).clickMenuItem(R.id.confirm);
        for (int i = 0; i < 20 && found.getChildCount() == 0; i++) runServices(250);
        assertEquals(Arrays.asList(" 王芳"), rows(found));
        found.getChildAt(0).performClick();
        // A stranger's row opens PersonalFolderActivity, not a chat, for userId 3.
        assertStarted(PersonalFolderActivity.class, 3);
    }

    /** MainActivity on its messages tab, once the contacts page has the server's answer. */
    private static MainActivity messagesTab() throws Exception {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // executePendingTransactions attaches the tab's fragments now, so page can find them
        // straight away.
        main.getTabhost().setCurrentTab(3);
        main.getSupportFragmentManager().executePendingTransactions();
        // Polls up to 40 times 250 ms, about 10 s. It stops once the contacts list counts more
        // than one item, header included, or once the loading label has text, as it does after an
        // error. It also returns after the limit when neither happened.
        for (int i = 0; i < 40; i++) {
            runServices(250);
            Fragment contacts = page(main, ContactsFragment.class);
            View page = contacts == null ? null : contacts.getView();
            if (page != null && (((ListView) page.findViewById(R.id.list)).getCount() > 1
                    || text(page.findViewById(R.id.loading_label)).length() > 0)) break;
        }
        return main;
    }

    /**
     * Searches only the fragments the activity's manager lists directly and returns null when no
     * page of that type has been added.
     */
    private static <T extends Fragment> T page(MainActivity main, Class<T> type) {
        for (Fragment f : main.getSupportFragmentManager().getFragments()) {
            if (type.isInstance(f)) return type.cast(f);
        }
        return null;
    }

    /** Opens the "+" menu and picks an item in its popup; returns the screen that is started. */
    private static Intent menuChoice(View plus, int itemId) {
        // The click shows a popup, and idle lets it appear before the shadow application reports
        // it as the latest popup window.
        plus.performClick();
        idle();
        ListView items = (ListView) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        for (int i = 0; i < items.getAdapter().getCount(); i++) {
            // A null view is passed; only the position and id reach the listener.
            if (((MenuItem) items.getAdapter().getItem(i)).getItemId() == itemId) items.performItemClick(null, i, i);
        }
        idle();
        return lastStartedActivity();
    }

    /** Each row's letter header (when shown) and name: a ListView's rows as its adapter makes
     * them, past the header; a RecyclerView's as shown. */
    private static List<String> rows(ViewGroup list) {
        List<String> rows = new ArrayList<>();
        ListView l = list instanceof ListView ? (ListView) list : null;
        // A ListView's adapter counts header positions too, so rows start at the header count and
        // run to getCount, covering off-screen rows as well. A RecyclerView gives only its
        // laid-out children.
        int from = l == null ? 0 : l.getHeaderViewsCount(), to = l == null ? list.getChildCount() : l.getCount();
        for (int i = from; i < to; i++) {
            // With no convert view, getView builds a fresh row, so no view reused from another
            // position is read.
            View row = l == null ? list.getChildAt(i) : l.getAdapter().getView(i, null, l);
            View catalog = row.findViewById(R.id.catalog);
            rows.add((catalog.getVisibility() == View.VISIBLE ? text(catalog) : "") + " " + text(row.findViewById(R.id.title)));
        }
        return rows;
    }

    /** The floating letter the side bar shows over the list, or null. */
    private static String shownLetter(View page) {
        // The floating letter is added to the window manager rather than to the page, so it is
        // found among the shadow window manager's views.
        WindowManager windows = (WindowManager) page.getContext().getSystemService(android.content.Context.WINDOW_SERVICE);
        for (View v : ((ShadowWindowManagerImpl) Shadow.extract(windows)).getViews()) {
            if (v instanceof TextView && v.getVisibility() == View.VISIBLE) return text(v);
        }
        return null;
    }

    private static void assertStarted(Class<?> screen, int userId) {
        Intent started = lastStartedActivity();
        assertEquals(screen.getName(), started.getComponent().getClassName());
        // getIntExtra falls back to 0, which matches neither uid 2 nor uid 3, so a missing extra
        // fails.
        assertEquals(userId, started.getIntExtra("userId", 0));
    }

    /** The screen started last (earlier ones are passed over). */
    private static Intent lastStartedActivity() {
        Intent last = null;
        // Draining the queue means the next call sees only screens started after this one.
        for (Intent i; (i = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null; ) last = i;
        return last;
    }

    private static void idle() {
        // Runs main-looper tasks due within 100 ms without sleeping; unlike runServices, it does
        // not wait for background threads.
        ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
    }

    private static String text(View view) {
        return ((TextView) view).getText().toString();
    }

    /** Another phone's request to the chat server. */
    private static void get(String op) throws Exception {
        // getResponseCode is what performs the GET and waits for the status; opening the
        // connection alone sends nothing.
        assertEquals(200, ((HttpURLConnection) new URL("http://chat-server.example/mobile/chatapi/" + op).openConnection()).getResponseCode());
    }

}
