package com.galdarix.staff.client.ui;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;

import com.galdarix.staff.client.app.Constants;
import com.galdarix.staff.client.app.EntityDB;
import com.galdarix.staff.client.app.SharePreferenceUtil;
import com.galdarix.staff.client.entity.ChatMsgEntity;
import com.galdarix.staff.client.entity.FriendsUserInfoEntity;
import com.galdarix.staff.client.entity.GroupUserInfoEntity;
import com.galdarix.staff.client.entity.sessionid.LineStateContent;
import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.selrato.corp.AppTestSupport;
import com.talratra.socket.gzip.GZipUtils;

import java.io.InputStreamReader;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.talleren.baselibrary.R;

import static org.robolectric.Shadows.shadowOf;

/**
 * What the group tests share: three users of the replacement server played in turn by this app (each test
 * makes its own groups on the server), the screens' lists, and the server's chat API.
 */
public abstract class GroupTestSupport extends AppTestSupport {
    /**
     * Indexed by uid, so NAMES[uid] is the name of users 1 to 3; index 0 is only a filler, which
     * is why the logout loop starts at 1.
     */
    private static final String[] NAMES = {"", "张伟", "李娜", "王芳"};

    @Before
    public void setUp() throws Exception {
        install();
    }

    @After
    public void tearDown() {
        stopServices();
    }

    /** This app becomes the given user's phone: what the former user's app was still sending goes out, its data
     * is let go as the app's logout does, the user logs in, and the other users go offline (the server keeps their
     * pushes until they log in); given a group, the user opens the group list, which stores the user's groups. */
    static void phone(int uid, int gid) throws Exception {
        // Gives the former user's app half a second to send what it still had before its data is
        // cleared.
        runServices(500);
        loginCookies(uid, NAMES[uid]);
        // The preferences and the former user's database are dropped before the login, so the new
        // user never sees the last user's groups or messages.
        SharePreferenceUtil.getInstance(RuntimeEnvironment.getApplication()).clear();
        db().invalidateFormerUserDB();
        loginAs(uid, NAMES[uid]);
        DatagramSocket socket = new DatagramSocket();
        for (int other = 1; other < NAMES.length; other++) {
            // One logout per user in the same gzipped JSON form as datagram(); only the other
            // users' packets are sent.
            LineStateContent off = new LineStateContent().setDataType(Constants.LOGIN_OR_LOGOUT).setUid(other).setDeviceType("android").setCommand("logout");
            byte[] data = GZipUtils.compress(new Gson().toJson(off).getBytes("UTF-8"), 0);
            if (other != uid) socket.send(new DatagramPacket(data, data.length, InetAddress.getByName("chat-server.example"), SERVER_PORT));
        }
        socket.close();
        // Opening the group list is what makes the app fetch and store the user's groups.
        if (gid > 0) groupList();
        // Polls up to 40 times 100 ms until the group is stored; on timeout it returns quietly and
        // the test's own asserts fail instead.
        for (int i = 0; i < 40 && gid > 0 && db().getGroupInfo(gid) == null; i++) runServices(100);
    }

    static EntityDB db() {
        return EntityDB.getInstance(RuntimeEnvironment.getApplication());
    }

    /** The group list, as the contacts header opens it. */
    static Activity groupList() {
        return Robolectric.buildActivity(MultiSeparateFragmentShellActivity.class,
                new Intent().putExtra("menuId", MultiSeparateFragmentShellActivity.MENU_MY_CROWD_LIST)).setup().get();
    }

    /** The group info screen, as the group chat's menu opens it. */
    static ActivityController<GroupInfoActity> groupInfo(int gid) {
        return Robolectric.buildActivity(GroupInfoActity.class, new Intent().putExtra("groupId", gid)).setup();
    }

    /** The next started activity of that class (others started before it are passed over), or null. */
    static Intent started(Class<?> type) {
        // Consumes the started-activity queue: intents of other classes before the match are lost
        // for later calls.
        for (Intent next; (next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null; )
            if (type.getName().equals(next.getComponent().getClassName())) return next;
        return null;
    }

    static <T extends Activity> T open(Class<T> type) {
        return Robolectric.buildActivity(type, started(type)).setup().get();
    }

    /** A list's or grid's child, laid out on a phone-sized screen. */
    static View child(ViewGroup list, int i) {
        // A list has no children until it is measured and laid out; an exact 1080 by 1920 screen
        // gives it a fixed size.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 1920);
        return list.getChildAt(i);
    }

    /** The check box of a friend's (or member's) row in the pinyin list. */
    static View checkbox(AdapterView<?> list, int uid) {
        // Adapter position i is used as the child index, which holds only while the list shows
        // from its first row and the row fits on the screen.
        for (int i = 0; i < list.getCount(); i++) {
            Object item = list.getItemAtPosition(i);
            if (item instanceof FriendsUserInfoEntity && ((FriendsUserInfoEntity) item).getUid() == uid) return child(list, i).findViewById(R.id.checkbox);
        }
        // Throws rather than returning null so a missing row fails right here.
        throw new AssertionError("no row for " + uid);
    }

    static List<Integer> members(int gid) {
        List<Integer> uids = new ArrayList<>();
        for (GroupUserInfoEntity m : db().getAllGroupUserInfo(gid)) uids.add(m.getUid());
        return uids;
    }

    static String history(int gid) {
        StringBuilder all = new StringBuilder();
        // One line per message, each ending in a newline; no messages gives an empty string.
        for (ChatMsgEntity m : db().getAllGroupChatMsg(gid, 0, true)) all.append(m.getMessage()).append('\n');
        return all.toString();
    }

    /** The replacement server's chat API, asked as another phone would, or to read the server's state. */
    static JsonObject api(String op, String query) throws Exception {
        // The query goes in as given; callers encode their own values, as newGroup does for the
        // name.
        URL url = new URL("http://chat-server.example/mobile/chatapi/" + op + "?" + query);
        return new JsonParser().parse(new InputStreamReader(url.openStream(), "UTF-8")).getAsJsonObject();
    }

    static int newGroup(int owner, String name, String uids) throws Exception {
        // The group is made with an empty Img; the new group's id is read from data.id.
        return api("AddCrowd", "uid=" + owner + "&Name=" + URLEncoder.encode(name, "UTF-8") + "&Img=&Uids=" + uids).getAsJsonObject("data").get("id").getAsInt();
    }

    /** The group as the server lists it for that user, or null when the user is not in it. */
    static JsonObject group(int uid, int gid) throws Exception {
        // CrowdList names the group's id "_id".
        for (JsonElement g : api("CrowdList", "uid=" + uid).getAsJsonArray("data"))
            if (g.getAsJsonObject().get("_id").getAsInt() == gid) return g.getAsJsonObject();
        return null;
    }

    static List<Integer> serverMembers(int gid) throws Exception {
        List<Integer> uids = new ArrayList<>();
        for (JsonElement m : api("CrowdUserList", "id=" + gid).getAsJsonArray("data")) uids.add(m.getAsJsonObject().get("uid").getAsInt());
        return uids;
    }
}
