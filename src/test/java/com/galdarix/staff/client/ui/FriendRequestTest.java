/*
 * Drives the friend-request flow through real screens, switching between accounts with loginAs on
 * one Robolectric device. User 2 sends a request from user 3's profile; user 3 opens it from the
 * notification and accepts; user 2 then finds user 3 stored as a friend. The second case has the
 * server resolve a request before user 1 refuses it, and checks that the refusal sends nothing and
 * leaves the row open. Every wait is a loop that checks a condition, calls runServices between
 * checks and gives up after a fixed count, so the assertion after it reports the failure instead
 * of hanging.
 */
package com.galdarix.staff.client.ui;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.galdarix.staff.client.app.Constants;
import com.galdarix.staff.client.app.EntityDB;
import com.galdarix.staff.client.entity.RecentChatEntity;
import com.galdarix.staff.client.fragment.ContactsFragment;
import com.selrato.corp.AppTestSupport;
import com.selrato.corp.ui.MainActivity;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;
import org.talleren.baselibrary.R;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Two phones of the replacement server's users, played one after the other by logging in. */
@RunWith(RobolectricTestRunner.class)
public class FriendRequestTest extends AppTestSupport {

    /**
     * Each case starts from install() and ends with stopServices(), so a case never runs on
     * services left over from the one before.
     */
    @Before
    public void setUp() throws Exception {
        install();
    }

    @After
    public void tearDown() {
        stopServices();
    }

    @Test
    public void requestFromAProfileIsAcceptedAndBothPhonesListTheFriend() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // 李娜's phone: 王芳's profile offers "add friend", which applies and pushes 8001.
        loginAs(2, "lina");
        PersonalFolderActivity profile = Robolectric.buildActivity(PersonalFolderActivity.class,
                new Intent(app, PersonalFolderActivity.class).putExtra("userId", 3)).setup().get();
        // The name field stays empty until the profile has loaded. The loop allows at most 20
        // rounds of runServices(250) before the assertions read it.
        for (int i = 0; i < 20 && text(profile.findViewById(R.id.name)).isEmpty(); i++) runServices(250);
        assertEquals("王芳", text(profile.findViewById(R.id.name)));
        assertEquals("手机：13800000003", text(profile.findViewById(R.id.mobile)));
        // Users 2 and 3 are not yet friends, so the profile must hide the send-message button.
        assertEquals(View.GONE, profile.findViewById(R.id.send_message).getVisibility());
        profile.findViewById(R.id.add_friend).performClick();
        // The click only sends the request, so this waits until an ADD_FRIEND_REQUEST message has
        // actually been received. The toast and the target are checked only after that.
        for (int i = 0; i < 20 && lastReceived(Constants.ADD_FRIEND_REQUEST) == null; i++) runServices(250);
        assertEquals("好友申请已发送", ShadowToast.getTextOfLatestToast());
        // The request must target user 3, the userId extra the profile was opened with.
        assertEquals(3, lastReceived(Constants.ADD_FRIEND_REQUEST).get("targetUserId").getAsInt());

        // 王芳's phone: the push, held for her, arrives at her login; its notification opens the
        // requests, where she accepts.
        loginAs(3, "wangfang");
        NotificationManager notes = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        // The request reaches user 3 only after her login and some service rounds. Until then the
        // notification list is empty and get(0) would fail.
        for (int i = 0; i < 20 && shadowOf(notes).getAllNotifications().isEmpty(); i++) runServices(250);
        Notification note = shadowOf(notes).getAllNotifications().get(0);
        assertEquals("李娜请求添加您为好友", note.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        // getSavedIntent takes the intent out of the notification's PendingIntent. The request
        // screen is therefore built from exactly what tapping the notification would start.
        Intent open = shadowOf(note.contentIntent).getSavedIntent();
        FriendRequestActivity requests = Robolectric.buildActivity(FriendRequestActivity.class, open).setup().get();
        ListView list = (ListView) requests.findViewById(R.id.list);
        for (int i = 0; i < 20 && list.getChildCount() == 0; i++) runServices(250);
        assertEquals(1, list.getCount());
        View row = list.getChildAt(0);
        assertEquals("李娜", text(row.findViewById(R.id.request_user)));
        row.findViewById(R.id.accept).performClick();
        // Both the reply message and the new recent-chat row come from the accept click, so the
        // loop waits until both are present.
        for (int i = 0; i < 20 && (lastReceived(Constants.ADD_FRIEND_RESPOND) == null || recentSenders(app).isEmpty()); i++) runServices(250);
        assertEquals(2, lastReceived(Constants.ADD_FRIEND_RESPOND).get("targetUserId").getAsInt());
        assertContacts("李娜", "张伟");
        // On user 3's phone the only recent-chat row is the one for requester 2.
        assertEquals(Arrays.asList("2"), recentSenders(app));

        // 李娜's phone again: the answer saves 王芳 as her friend, with a recent row.
        loginAs(2, "lina");
        // After the switch back, user 2's phone needs service rounds to take in the answer. The
        // recent row is the signal that it has been processed.
        for (int i = 0; i < 20 && recentSenders(app).isEmpty(); i++) runServices(250);
        assertTrue(EntityDB.getInstance(app).isHasFriends(3));
        assertEquals(Arrays.asList("3"), recentSenders(app));
        assertContacts("王芳", "张伟");
    }

    @Test
    public void answerTheServerRefusesIsNeitherSentToThePeerNorShownAsDone() throws Exception {
        loginAs(1, "zhangwei");
        FriendRequestActivity requests = Robolectric.buildActivity(FriendRequestActivity.class).setup().get();
        ListView list = (ListView) requests.findViewById(R.id.list);
        for (int i = 0; i < 20 && list.getChildCount() == 0; i++) runServices(250);
        assertEquals("刘洋", text(list.getChildAt(0).findViewById(R.id.request_user)));
        // 张伟 has accepted on another phone, so the server has no request left to refuse.
        GroupTestSupport.api("AgreeUser", "uid=4&Muid=1");
        list.getChildAt(0).findViewById(R.id.refuse).performClick();
        // The loop ends at the first toast of any kind, and the next line checks that it is the
        // server's error.
        for (int i = 0; i < 20 && ShadowToast.shownToastCount() == 0; i++) runServices(250);
        assertEquals("没有待处理的申请", ShadowToast.getTextOfLatestToast());
        // The extra 500 ms gives any reply that should not go out time to arrive before its
        // absence is checked.
        runServices(500);
        // This passes if no reply was received, or if the last reply targets someone other than
        // user 4.
        assertTrue(lastReceived(Constants.ADD_FRIEND_RESPOND) == null || lastReceived(Constants.ADD_FRIEND_RESPOND).get("targetUserId").getAsInt() != 4);
        // The accept button is still visible, so the row was not marked as handled.
        assertEquals(View.VISIBLE, list.getChildAt(0).findViewById(R.id.accept).getVisibility());
    }

    /** The messages tab's contacts page lists these names, in this order, once loaded. */
    private static void assertContacts(String... expected) throws Exception {
        // Each call builds a new MainActivity and switches it to tab 3. executePendingTransactions
        // makes the contacts fragment's view exist before it is read.
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.getTabhost().setCurrentTab(3);
        main.getSupportFragmentManager().executePendingTransactions();
        List<String> names = new ArrayList<>();
        // Names are cleared and read again from scratch on each of up to 40 passes. A list that is
        // still loading therefore never adds to the previous pass. The final assertEquals reports
        // the last pass read.
        for (int i = 0; i < 40 && !names.equals(Arrays.asList(expected)); i++) {
            runServices(250);
            names.clear();
            for (Fragment f : main.getSupportFragmentManager().getFragments()) {
                if (!(f instanceof ContactsFragment) || f.getView() == null) continue;
                ListView list = (ListView) f.getView().findViewById(R.id.list);
                // Counting starts at getHeaderViewsCount() because the ListView's count and
                // adapter include the header rows. getView(k, null, list) builds each row fresh,
                // so rows scrolled off screen are read too.
                for (int k = list.getHeaderViewsCount(); k < list.getCount(); k++) {
                    names.add(text(list.getAdapter().getView(k, null, list).findViewById(R.id.title)));
                }
            }
        }
        assertEquals(Arrays.asList(expected), names);
    }

    private static List<String> recentSenders(Application app) {
        List<String> ids = new ArrayList<>();
        // Sender ids become strings so the result compares directly with lists such as
        // Arrays.asList("2").
        for (RecentChatEntity r : EntityDB.getInstance(app).getRecentList()) ids.add(String.valueOf(r.getSenderId()));
        return ids;
    }

    private static String text(View view) {
        // This throws ClassCastException if the view is not a TextView.
        return ((TextView) view).getText().toString();
    }
}
