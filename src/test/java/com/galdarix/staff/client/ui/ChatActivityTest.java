/*
 * Runs the chat screens end to end against a stub server restarted for each test, playing both
 * ends on one device: a message is sent as one user, then the test logs in as the peer to receive
 * what the server held, or injects datagrams as if from the peer. Screens are built with
 * Robolectric controllers and read through their adapters. Each wait returns whatever it has when
 * time runs out, so a timeout shows as a failed comparison naming the rows actually seen. The
 * per-instance mark keeps rows left by earlier tests out of those comparisons.
 */
package com.galdarix.staff.client.ui;

import android.app.Activity;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.galdarix.staff.client.app.Constants;
import com.galdarix.staff.client.app.EntityDB;
import com.galdarix.staff.client.app.SharePreferenceUtil;
import com.galdarix.staff.client.chat.ParseToObject;
import com.galdarix.staff.client.entity.ChatMsgEntity;
import com.galdarix.staff.client.entity.CustomGroupPushEntity;
import com.galdarix.staff.client.fragment.RecentInfoFragment;
import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.selrato.corp.AppTestSupport;
import com.selrato.corp.ui.MainActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.talleren.baselibrary.R;

import stubserver.StubServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Two users of the replacement server on one phone: the other phone is played by logging in as
 * the other user afterwards (the server delivers held messages at login) or by raw datagrams.
 */
@RunWith(RobolectricTestRunner.class)
public class ChatActivityTest extends AppTestSupport {

    /** Marks this test's messages: the databases (xUtils' cache) outlive each test. */
    private final String mark = " #" + System.nanoTime();

    @Before
    public void setUp() throws Exception {
        // A fresh server for each test: who is online and what it holds must not carry over.
        server.stop();
        // Reassigns the shared server field, so helpers such as sent read this test's server.
        server = StubServer.start();
        install();
    }

    @After
    public void tearDown() {
        stopServices();
    }

    @Test
    public void textSentInChatReachesThePeersChatAndBothRecentLists() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        loginAs(1, "张伟");
        // Opens user 1's chat with user 2 and waits until it is ready.
        ActivityController<ChatActivity> chat = open(ChatActivity.class, "userId", 2);
        ((EditText) chat.get().findViewById(R.id.et_message)).setText("你好" + mark);
        chat.get().findViewById(R.id.btn_send).performClick();

        // The first P2P datagram the fresh server got must be addressed to user 2.
        assertEquals(2, sent(Constants.P2P_CHAT_MSG, 1).get(0).get("receiverID").getAsInt());
        // View type 0: the sender's own row.
        assertEquals("[0 你好" + mark + "]", rows(chat.get(), "[0 你好" + mark + "]"));
        // The sender's fields are the user's, the receiver's the peer's.
        ChatMsgEntity stored = EntityDB.getInstance(app).getP2PMsg(2, 0, true).get(0);
        // The sender's name comes from the saveUser preferences, the receiver's from the peer's
        // profile.
        assertEquals(new SharePreferenceUtil(app, "saveUser").getName(), stored.getSenderName());
        assertEquals("李娜", stored.getReceiverName());
        // The chat screen is run through destroy before the recent list is read.
        chat.pause().stop().destroy();
        // The recent row reads the peer's name, then the last message.
        assertEquals("李娜 你好" + mark, recentRows().get(0).text);

        // The held message comes at login, with a notification that opens the chat.
        loginAs(2, "李娜");
        Notification note = null;
        // At most 80 rounds of 250 ms, keeping the last notification seen.
        for (int i = 0; i < 80 && note == null; i++, runServices(250))
            for (Notification n : shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications())
                note = n;
        // The notification's pending intent must open ChatActivity on user 1.
        Intent opens = shadowOf(note.contentIntent).getSavedIntent();
        assertEquals(ChatActivity.class.getName(), opens.getComponent().getClassName());
        assertEquals(1, opens.getIntExtra("userId", -1));
        RecentRow row = recentRows().get(0);
        assertEquals("张伟 你好" + mark, row.text);
        row.view.performClick();
        // The row click started an activity; that intent builds the peer's screen.
        ChatActivity peer = Robolectric.buildActivity(ChatActivity.class, shadowOf(app).getNextStartedActivity()).setup().get();
        assertEquals("[1 你好" + mark + "]", rows(peer, "[1 你好" + mark + "]"));

        // While the screen is open, what the peer sends shows at once.
        datagram(ParseToObject.getP2PChatObject(Constants.MESSAGE_TYPE_TEXT, "在吗" + mark, System.currentTimeMillis(), 1, 2), SERVER_PORT);
        String both = "[1 你好" + mark + ", 1 在吗" + mark + "]";
        // Both rows in order, each of view type 1, others' messages.
        assertEquals(both, rows(peer, both));
    }

    @Test
    public void imageAndVoiceGoUpAreSentAndArriveAsImageAndVoiceRows() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        loginAs(1, "张伟");
        ChatActivity chat = open(ChatActivity.class, "userId", 2).get();
        // The photo cache is made when Constants loads; Robolectric deletes each test's storage.
        new File(Constants.PHOTO_CACHE_DIR_PATH).mkdirs();
        // A four-byte file; the size check below expects the same four bytes on the server.
        chat.sendImage(Uri.fromFile(file(app, "photo.png", new byte[]{(byte) 0x89, 'P', 'N', 'G'})));
        // Waits for the image's datagram first, so the two messages reach the server image then
        // voice.
        sent(Constants.P2P_CHAT_MSG, 1);
        // A unique name per run; the content is six bytes in UTF-8, the size checked below, and 3f
        // is the length shown as 3" on the peer's row.
        chat.sendVoice(file(app, "note" + System.nanoTime() + ".amr", "#!AMR\n".getBytes("UTF-8")).getAbsolutePath(), 3f);

        List<JsonObject> sent = sent(Constants.P2P_CHAT_MSG, 2);
        // messageData is a string holding JSON, parsed a second time here.
        JsonObject image = content(sent.get(0)), voice = content(sent.get(1));
        assertEquals("image", image.get("messageType").getAsString());
        // The image's content is the uploaded file's URL, which must serve the four bytes.
        assertEquals(4, bytes(image.get("content").getAsString()));
        assertEquals("voice", voice.get("messageType").getAsString());
        // The voice content is itself JSON, whose filePathString is the uploaded file's URL.
        String remote = new Gson().fromJson(voice.get("content").getAsString(), JsonObject.class).get("filePathString").getAsString();
        assertEquals(6, bytes(remote));
        // The sender's own rows (the newest two) are marked done.
        List<ChatMsgEntity> mine = EntityDB.getInstance(app).getP2PMsg(2, 0, true);
        assertEquals(1, mine.get(0).getTransfer_Status());
        assertEquals(1, mine.get(1).getTransfer_Status());

        loginAs(2, "李娜");
        ChatActivity peer = open(ChatActivity.class, "userId", 1).get();
        // The peer sees both as others' rows with the very content strings that were sent.
        String arrived = "[1 " + image.get("content").getAsString() + ", 1 " + voice.get("content").getAsString() + "]";
        assertEquals(arrived, rows(peer, arrived));
        ListView list = (ListView) peer.findViewById(R.id.lv_chat);
        // The last two positions, built fresh, are the image and the voice.
        View imageRow = row(list, list.getCount() - 2), voiceRow = row(list, list.getCount() - 1);
        assertTrue(imageRow.findViewById(R.id.iv_image) != null);
        assertTrue(voiceRow.findViewById(R.id.voice_layout) != null);
        assertEquals("3\"", ((TextView) voiceRow.findViewById(R.id.recorder_time)).getText().toString());
        imageRow.findViewById(R.id.iv_image).performClick();
        // Clicking the image opens ShowAllPicturesActivity.
        assertEquals(ShowAllPicturesActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void groupMessageReachesEveryMembersGroupChat() throws Exception {
        loginAs(1, "张伟");
        ActivityController<GroupChatActivity> group = open(GroupChatActivity.class, "groupId", 1);
        ((EditText) group.get().findViewById(R.id.et_message)).setText("开会了" + mark);
        group.get().findViewById(R.id.btn_send).performClick();

        // The receivers are members 2 and 3; sender 1 is left out.
        assertEquals("[2,3]", sent(Constants.GROUP_CHAT_MSG, 1).get(0).get("receiverID").toString());
        assertEquals("[0 开会了" + mark + "]", rows(group.get(), "[0 开会了" + mark + "]"));
        group.pause().stop().destroy();

        // Member 3 receives the held group message at login.
        loginAs(3, "王芳");
        GroupChatActivity member = open(GroupChatActivity.class, "groupId", 1).get();
        assertEquals("[1 开会了" + mark + "]", rows(member, "[1 开会了" + mark + "]"));
    }

    @Test
    public void groupTipsShowAsTipRows() throws Exception {
        loginAs(1, "张伟");
        GroupChatActivity group = open(GroupChatActivity.class, "groupId", 1).get();
        String tip = "李娜邀请了刘洋进入了群聊" + mark;
        // A push from user 2 to members 1 and 3 while user 1's group screen is open.
        datagram(new CustomGroupPushEntity(Constants.ADD_MEMBER_PUSH, 2, new int[]{1, 3},
                "{\"gId\":1,\"operateUserId\":4,\"tip\":\"" + tip + "\"}"), SERVER_PORT);

        // View type 2: a tip row.
        assertEquals("[2 " + tip + "]", rows(group, "[2 " + tip + "]"));
        ListView list = (ListView) group.findViewById(R.id.lv_chat);
        assertEquals(tip, ((TextView) row(list, list.getCount() - 1).findViewById(R.id.tv_tip)).getText().toString());
    }

    // ------------------------------------------------------------------ helpers
    // The app's threads run in real time on a busy machine: each wait polls for at most 20 s.

    /** Opens a chat screen and waits for the upload service and the peer's profile or the group's members. */
    private static <T extends Activity> ActivityController<T> open(Class<T> type, String extra, int id) throws Exception {
        // The screen is ready once btn_image is enabled and the peer's profile or the group's
        // members are stored.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), type).putExtra(extra, id);
        ActivityController<T> controller = Robolectric.buildActivity(type, intent).setup();
        EntityDB db = EntityDB.getInstance(controller.get());
        // At most 80 rounds of 250 ms; it does not fail on timeout, so a screen never ready shows
        // in the later checks.
        for (int i = 0; i < 80 && !(controller.get().findViewById(R.id.btn_image).isEnabled()
                && (type == ChatActivity.class ? db.getUserInfo(id) != null : !db.getAllGroupUserInfo(id).isEmpty())); i++)
            runServices(250);
        runServices(500);
        return controller;
    }

    /**
     * This test's rows of a chat screen (each "viewType message": 0 own, 1 others', 2 a tip), once
     * they read as expected.
     */
    private String rows(Activity chat, String expected) throws Exception {
        // The adapter is taken once and its contents re-read on each round.
        ListAdapter adapter = ((ListView) chat.findViewById(R.id.lv_chat)).getAdapter();
        for (int wait = 0; ; wait++, runServices(250)) {
            List<String> rows = new ArrayList<>();
            for (int i = 0; i < adapter.getCount(); i++) {
                // A row counts when it carries this test's mark, or when it is non-empty and
                // appears in the expected text, as image and voice URLs do without any mark.
                String message = ((ChatMsgEntity) adapter.getItem(i)).getMessage();
                if (message.contains(mark) || message.length() > 0 && expected.contains(message))
                    rows.add(adapter.getItemViewType(i) + " " + message);
            }
            // Returns on a match or after 80 waits, whichever comes first.
            if (wait == 80 || expected.equals(rows.toString())) return rows.toString();
        }
    }

    private static View row(ListView list, int position) {
        // Builds the row with no recycled view, so it shows the adapter's current data.
        return list.getAdapter().getView(position, null, list);
    }

    /**
     * A recent row's view, kept for clicking, and its name and last message joined by a space.
     */
    static class RecentRow {
        View view;
        String text;
    }

    /** The rows of the recent list, on the main screen's messaging tab. */
    private static List<RecentRow> recentRows() throws Exception {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Index 3 must stay the messaging tab.
        main.getTabhost().setCurrentTab(3);
        // Attaches the tab's fragment at once, so it can be found below.
        main.getSupportFragmentManager().executePendingTransactions();
        runServices(1500);
        RecentInfoFragment recent = null;
        for (Fragment f : main.getSupportFragmentManager().getFragments())
            if (f instanceof RecentInfoFragment) recent = (RecentInfoFragment) f;
        RecyclerView list = (RecyclerView) recent.getView().findViewById(R.id.recycleview);
        RecyclerView.Adapter adapter = list.getAdapter();
        List<RecentRow> rows = new ArrayList<>();
        for (int i = 0; i < adapter.getItemCount(); i++) {
            // Creates and binds a holder for every position by hand, so each row is read, not only
            // those laid out.
            RecyclerView.ViewHolder holder = adapter.createViewHolder(list, adapter.getItemViewType(i));
            adapter.bindViewHolder(holder, i);
            RecentRow row = new RecentRow();
            row.view = holder.itemView;
            row.text = ((TextView) row.view.findViewById(R.id.sender_name)).getText() + " "
                    + ((TextView) row.view.findViewById(R.id.last_chat_msg)).getText();
            rows.add(row);
        }
        return rows;
    }

    /** The datagrams of this type the server has received, once there are as many as expected. */
    private static List<JsonObject> sent(int dataType, int count) throws Exception {
        // Returns once at least count datagrams of the type are seen, or after 80 waits with
        // fewer; callers then index into the result.
        for (int wait = 0; ; wait++, runServices(250)) {
            List<JsonObject> sent = new ArrayList<>();
            for (JsonObject o : server.received()) if (o.get("dataType").getAsInt() == dataType) sent.add(o);
            if (wait == 80 || sent.size() >= count) return sent;
        }
    }

    private static JsonObject content(JsonObject session) {
        return new Gson().fromJson(session.get("messageData").getAsString(), JsonObject.class);
    }

    private static File file(Application app, String name, byte[] data) throws Exception {
        // Written under the app's files directory, which Robolectric gives each test afresh.
        File file = new File(app.getFilesDir(), name);
        FileOutputStream out = new FileOutputStream(file);
        out.write(data);
        out.close();
        return file;
    }

    /** The size of what the server serves at this address. */
    private static int bytes(String url) throws Exception {
        // Counts the bytes one at a time until -1.
        InputStream in = new URL(url).openStream();
        int n = 0;
        while (in.read() >= 0) n++;
        in.close();
        return n;
    }
}
