/*
 * Checks the messaging paths of the app logged in as user 1: an outgoing chat reaching the server,
 * an incoming datagram being stored, rebroadcast and confirmed, the heartbeat timer, the
 * group-list pull behind a group avatar, and BaseApi's parsing of an answer. Real-time work is
 * advanced with runServices and polled in bounded loops. The heartbeat check instead advances the
 * main looper's clock by 30 s and counts the broadcasts sent in that span.
 */
package com.galdarix.staff.client.service;

import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.widget.ImageView;

import com.galdarix.staff.client.api.BaseApi;
import com.galdarix.staff.client.app.Constants;
import com.galdarix.staff.client.app.EntityDB;
import com.galdarix.staff.client.chat.ParseToObject;
import com.galdarix.staff.client.chat.util.ChatUtils;
import com.galdarix.staff.client.entity.ChatMsgEntity;
import com.galdarix.staff.client.entity.GroupUserInfoEntity;
import com.galdarix.staff.client.entity.TranObject;
import com.galdarix.staff.client.entity.UserSession;
import com.galdarix.staff.client.util.SendBroadcast;
import com.google.gson.JsonObject;
import com.lidroid.xutils.http.ResponseInfo;
import com.selrato.corp.AppTestSupport;
import com.talratra.socket.UdpController;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowLooper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class MessageServicesTest extends AppTestSupport {

    @Before
    public void setUp() throws Exception {
        install();
        loginAs(1, "alice");
    }

    @After
    public void tearDown() {
        stopServices();
    }

    @Test
    public void loggedInAppSendsAndReceivesChatMessages() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        UserSession out = ParseToObject.getP2PChatObject(Constants.MESSAGE_TYPE_TEXT, "hi bob", System.currentTimeMillis(), 1, 2);
        // Handed over as an app broadcast rather than sent directly; what the server got is read
        // back afterwards.
        SendBroadcast.sendBroadcastUser(app, out);
        runServices(1500);
        JsonObject sent = lastReceived(Constants.P2P_CHAT_MSG);
        assertEquals(2, sent.get("receiverID").getAsInt());

        final List<TranObject> carried = new ArrayList<>();
        // A global receiver on Constants.ACTION, registered before the datagram so the rebroadcast
        // is caught.
        app.registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                carried.add((TranObject) intent.getSerializableExtra(Constants.MSGKEY));
            }
        }, new IntentFilter(Constants.ACTION));
        datagram(ParseToObject.getP2PChatObject(Constants.MESSAGE_TYPE_TEXT, "hello alice", System.currentTimeMillis(), 2, 1), SERVER_PORT);
        // At most 20 slices of 250 ms.
        for (int i = 0; i < 20 && carried.isEmpty(); i++) runServices(250);

        assertEquals(Constants.P2P_CHAT_MSG, carried.get(0).getDataType());
        List<ChatMsgEntity> history = EntityDB.getInstance(app).getP2PMsg(2, 0, true);
        boolean saved = false;
        for (ChatMsgEntity m : history) saved |= "hello alice".equals(m.getMessage());
        assertTrue(saved);
        // The service confirms after it has stored and broadcast the message.
        for (int i = 0; i < 20 && lastReceived(Constants.CONFIRMATION_LETTER) == null; i++) runServices(250);
        assertTrue(lastReceived(Constants.CONFIRMATION_LETTER) != null);
    }

    /** The server's login answer starts the heartbeat again: still one broadcast per 30 s interval,
     * and none once the service has stopped. */
    @Test
    public void heartbeatLoopRunsOnceAndEndsWithTheService() throws Exception {
        JsonObject login = new JsonObject();
        login.addProperty("dataType", Constants.LINE_STATE_CALLBACK);
        login.addProperty("command", "login");
        // Sent to the local port of the app's own UDP socket, where line-state answers arrive.
        datagram(login, UdpController.getSingleInstance(Build.VERSION.SDK_INT).getdSocket().getLocalPort());
        runServices(1000);

        // One broadcast in 30 s of looper time shows the login answer did not start a second timer
        // next to the first.
        assertEquals(1, lineBroadcastsIn(30000));
        stopServices();
        // After the stop, no broadcast in the same span: the loop ended with the service.
        assertEquals(0, lineBroadcastsIn(30000));
    }

    /**
     * Clears earlier broadcasts, runs the main looper's tasks due within millis of simulated time,
     * then counts the LINE_ACTION broadcasts among those sent meanwhile.
     */
    private static int lineBroadcastsIn(long millis) {
        ShadowApplication app = shadowOf(RuntimeEnvironment.getApplication());
        app.clearBroadcastIntents();
        ShadowLooper.idleMainLooper(millis, TimeUnit.MILLISECONDS);
        int count = 0;
        for (Intent sent : app.getBroadcastIntents()) if (Constants.LINE_ACTION.equals(sent.getAction())) count++;
        return count;
    }

    /** A group avatar is made for a group the server no longer has: its group list is pulled once,
     * not again and again. */
    @Test
    public void avatarOfAGroupTheServerLacksPullsTheGroupListOnce() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // Group 77 exists locally with one member and an avatar URL, though the server does not
        // know it.
        EntityDB.getInstance(app).saveOrUpdateGroupUserInfo(77, new GroupUserInfoEntity(2, "bob", "http://chat-server.example/avatar/2.png"));
        ChatUtils.combine9BitmapAndPost(app, 77, new ImageView(app));
        // Runs a fixed 20 slices (5 s) whatever happens, since the check is that no more pulls
        // follow.
        for (int i = 0; i < 20; i++) runServices(250);

        int pulls = 0;
        // Counts requests logged under the tag "request" whose text names CrowdList.
        for (ShadowLog.LogItem request : ShadowLog.getLogsForTag("request")) if (request.msg.contains("CrowdList")) pulls++;
        assertEquals(1, pulls);
    }

    /** A successful answer whose data is a plain value hands that value on. */
    @Test
    public void successWithPlainDataReachesTheCaller() {
        final List<String> got = new ArrayList<>();
        // Fed a 200 answer with result 1 and data "done"; only onDataSuccess should run, and just
        // once.
        new BaseApi.JsonResponseResolverCallback() {
            public void onDataSuccess(String data, String json, String msg) {
                got.add(data);
            }

            public void onDataError(int result, String msg, String json) {
                got.add("error");
            }

            public void onRequestFailure(int httpStatusCode, String failMsg) {
                got.add("failure");
            }
        }.onSuccess(new ResponseInfo<String>("{\"result\":1,\"data\":\"done\"}", 200));

        // A list of exactly "done" proves neither error callback ran and success ran once.
        assertEquals(Collections.singletonList("done"), got);
    }
}
