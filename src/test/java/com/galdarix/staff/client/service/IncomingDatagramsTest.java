/*
 * Drives GetMsgService from outside: each test hands datagram a message as the server would send
 * it, then runs the app's services in short slices until the effect appears or a bound of tries
 * runs out, and only then asserts. Every test logs in as user 1 first and stops the services
 * afterwards. Effects are read back through EntityDB, a LocalBroadcast receiver, the notification
 * manager, and Robolectric's records of started activities and stopped services.
 */
package com.galdarix.staff.client.service;

import android.app.Application;
import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.support.v4.content.LocalBroadcastManager;

import com.galdarix.staff.client.app.Constants;
import com.galdarix.staff.client.app.EntityDB;
import com.galdarix.staff.client.chat.ParseToObject;
import com.galdarix.staff.client.entity.AddFriendRequestOrRespond;
import com.galdarix.staff.client.entity.ChatMsgEntity;
import com.galdarix.staff.client.entity.CustomGroupPushEntity;
import com.galdarix.staff.client.entity.FriendRequest;
import com.galdarix.staff.client.entity.GroupUserInfoEntity;
import com.galdarix.staff.client.entity.Recorder;
import com.galdarix.staff.client.entity.VoiceAddressMap;
import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.selrato.corp.AppTestSupport;
import com.selrato.corp.ui.LoginWebActivity;
import com.talratra.socket.UdpController;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowLooper;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** What GetMsgService does with the datagrams that reach user 1's logged-in app. */
@RunWith(RobolectricTestRunner.class)
public class IncomingDatagramsTest extends AppTestSupport {

    @Before
    public void setUp() throws Exception {
        install();
        loginAs(1, "alice");
    }

    @After
    public void tearDown() {
        stopServices();
    }

    /** Another phone's upload of a file to PostFile; returns the server's answer, the file's URL. */
    private static String postFile(String name, byte[] data) throws Exception {
        HttpURLConnection conn = (HttpURLConnection) new URL("http://chat.example/mobile/chatapi/PostFile").openConnection();
        conn.setDoOutput(true);
        conn.setRequestProperty("Content-Type", "multipart/form-data; boundary=XyZ");
        OutputStream out = conn.getOutputStream();
        out.write(("--XyZ\r\nContent-Disposition: form-data; name=\"file\"; filename=\"" + name + "\"\r\n\r\n").getBytes("UTF-8"));
        out.write(data);
        out.write("\r\n--XyZ--\r\n".getBytes("UTF-8"));
        out.close();
        InputStream in = conn.getInputStream();
        ByteArrayOutputStream answer = new ByteArrayOutputStream();
        // Reads one byte at a time until -1, then decodes the whole answer as UTF-8.
        for (int b; (b = in.read()) >= 0; ) answer.write(b);
        in.close();
        return answer.toString("UTF-8");
    }

    /** User 2 sends a voice note: it is saved and notified, its file downloaded through DownloadService
     * (reported over LocalBroadcast), and GetMsgService.DownloadReceiver maps it and marks the message. */
    @Test
    public void voiceMessageIsNotifiedDownloadedAndMarked() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // The fixed seed 7 gives the same content each run; the byte-for-byte comparison at the
        // end shows the download came through unaltered.
        byte[] voice = new byte[50000];
        new Random(7).nextBytes(voice);
        String url = postFile("greeting.amr", voice);
        final List<VoiceAddressMap> reports = new ArrayList<>();
        // Registered before the datagram goes out, so no report is missed; each report carries a
        // VoiceAddressMap with its downloadFlag.
        LocalBroadcastManager.getInstance(app).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                reports.add((VoiceAddressMap) intent.getSerializableExtra(DownloadService.EXTRA_LOCAL_FILE_PATH));
            }
        }, new IntentFilter(DownloadService.ACTION_DOWNLOAD_BROAD_CAST));
        // The note's content is the Recorder as JSON around the URL the upload returned; the same
        // string later finds the saved message.
        String note = new Gson().toJson(new Recorder(2f, url));
        // From user 2 to user 1, sent to SERVER_PORT.
        datagram(ParseToObject.getP2PChatObject(Constants.MESSAGE_TYPE_VOICE, note, System.currentTimeMillis(), 2, 1), SERVER_PORT);
        NotificationManager notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        // At most 60 slices of 250 ms (15 s), stopping once the newest report says completed and a
        // notification exists; more than one report may arrive, so the last is the one checked.
        for (int i = 0; i < 60 && (reports.isEmpty() || !DownloadService.FLAG_COMPLETED.equals(reports.get(reports.size() - 1).downloadFlag)
                || shadowOf(notifications).size() == 0); i++) {
            runServices(250);
        }

        assertEquals(DownloadService.FLAG_COMPLETED, reports.get(reports.size() - 1).downloadFlag);
        EntityDB db = EntityDB.getInstance(app);
        // The URL's mapping gives the local file, whose bytes must equal those uploaded.
        assertArrayEquals(voice, Files.readAllBytes(new File(db.getVoiceAddressMap(url).getLocalAddress()).toPath()));
        ChatMsgEntity saved = null;
        // Matches on the exact content among user 2's messages; if none matches, saved stays null
        // and the next check fails.
        for (ChatMsgEntity m : db.getP2PMsg(2, 0, true)) if (note.equals(m.getMessage())) saved = m;
        assertEquals(1, saved.getTransfer_Status());
        // Exactly one notification: the download adds none of its own.
        assertEquals(1, shadowOf(notifications).size());
    }

    /** User 4 accepts user 1's friend request (8002) and user 2 adds user 4 to group 1 (9002). */
    @Test
    public void friendAndGroupPushesAreSaved() throws Exception {
        FriendRequest accepted = new FriendRequest();
        accepted.fuid = accepted.cuid = 1;
        accepted.uid = 4;
        // This state text is what marks the request as accepted.
        accepted.state = "同意";
        datagram(new AddFriendRequestOrRespond(Constants.ADD_FRIEND_RESPOND, 4, 1, new Gson().toJson(accepted)), SERVER_PORT);
        // Stored verbatim as a group message; the final loop looks for this exact string.
        String tip = "李娜邀请了刘洋进入了群聊";
        String data = new JSONObject().put("gId", 1).put("operateUserId", 4).put("tip", tip).toString();
        // User 2 pushes to members 1 and 3; the data names group 1 and user 4 as the one added.
        datagram(new CustomGroupPushEntity(Constants.ADD_MEMBER_PUSH, 2, new int[]{1, 3}, data), SERVER_PORT);
        EntityDB db = EntityDB.getInstance(RuntimeEnvironment.getApplication());
        // Waits until both the new friend and the new member are stored, for at most 15 s.
        for (int i = 0; i < 60 && (db.getFriendsUserInfo(4) == null || db.getGroupUserInfo(1, 4) == null); i++) {
            runServices(250);
        }

        // Neither the letter nor the member's name is in the datagrams, so both show the app
        // filled in user 4's profile on its own.
        assertEquals("L", db.getFriendsUserInfo(4).getLetter());
        assertTrue(db.isRecentInfoHasId(4));
        assertEquals("刘洋", db.getGroupUserInfo(1, 4).getName());
        boolean tipSaved = false;
        for (ChatMsgEntity m : db.getAllGroupChatMsg(1, 0, true)) tipSaved |= tip.equals(m.getMessage());
        assertTrue(tipSaved);
    }

    /** The server forces a logout (1011): the login screen opens and the message services stop. */
    @Test
    public void forcedLogoutOpensTheLoginScreenAndStopsTheServices() throws Exception {
        // Drains activities started earlier, login's included, so the next one read is the one the
        // logout starts.
        ShadowApplication app = shadowOf(RuntimeEnvironment.getApplication());
        while (app.getNextStartedActivity() != null) ;
        JsonObject logout = new JsonObject();
        logout.addProperty("dataType", Constants.COMPULSION_LOGOUT);
        // This push goes to the local port of the app's own UdpController socket, not to
        // SERVER_PORT.
        datagram(logout, UdpController.getSingleInstance(Build.VERSION.SDK_INT).getdSocket().getLocalPort());
        Intent login = null, stopped = null;
        // At most 150 rounds of 100 ms of real time, idling the main looper by hand each round;
        // the login intent is kept once seen while polling goes on for a stopped service.
        for (int i = 0; i < 150 && stopped == null; i++) {
            Thread.sleep(100);
            ShadowLooper.idleMainLooper();
            if (login == null) login = app.getNextStartedActivity();
            stopped = app.getNextStoppedService();
        }

        assertEquals(LoginWebActivity.class.getName(), login.getComponent().getClassName());
        // Starting an activity from a non-activity context needs FLAG_ACTIVITY_NEW_TASK, so the
        // flag must be present.
        assertTrue((login.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
        // Only the first stopped service is read, and it must be SendMsgService.
        assertEquals(SendMsgService.class.getName(), stopped.getComponent().getClassName());
    }

    /** User 99's profile can't be had (the server doesn't know it): the messages are kept all the same,
     * the group one in the group's history and the one-to-one one in the recent chats. */
    @Test
    public void messagesFromASenderWithoutProfileAreStillKept() throws Exception {
        List<GroupUserInfoEntity> members = new ArrayList<>();
        // The member list holds only user 1, so sender 99 is unknown to the group as well.
        members.add(new GroupUserInfoEntity(1, "alice", ""));
        datagram(ParseToObject.getGroupChatTextObject(1, Constants.MESSAGE_TYPE_TEXT, "hello group", System.currentTimeMillis(), 99, members), SERVER_PORT);
        datagram(ParseToObject.getP2PChatObject(Constants.MESSAGE_TYPE_TEXT, "hello alice", System.currentTimeMillis(), 99, 1), SERVER_PORT);
        EntityDB db = EntityDB.getInstance(RuntimeEnvironment.getApplication());
        boolean kept = false;
        // At most 40 rounds of 250 ms; the group history is rescanned each round and the recent
        // list rechecked in the loop condition.
        for (int i = 0; i < 40 && !(kept && db.isRecentInfoHasId(99)); i++) {
            runServices(250);
            for (ChatMsgEntity m : db.getAllGroupChatMsg(1, 0, true)) kept |= "hello group".equals(m.getMessage());
        }

        assertTrue(kept);
        assertTrue(db.isRecentInfoHasId(99));
    }
}
