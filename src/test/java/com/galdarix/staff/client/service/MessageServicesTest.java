package com.galdarix.staff.client.service;

import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import com.galdarix.staff.client.app.Constants;
import com.galdarix.staff.client.app.EntityDB;
import com.galdarix.staff.client.chat.ParseToObject;
import com.galdarix.staff.client.entity.ChatMsgEntity;
import com.galdarix.staff.client.entity.TranObject;
import com.galdarix.staff.client.entity.UserSession;
import com.galdarix.staff.client.util.SendBroadcast;
import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.selrato.corp.AppTestSupport;
import com.talratra.socket.gzip.GZipUtils;

import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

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

    /** Another phone: user 2 says it is online and sends a chat message to user 1. */
    private static void sendFromPeer(Object message) throws Exception {
        byte[] data = GZipUtils.compress(new Gson().toJson(message).getBytes("UTF-8"), 0);
        DatagramSocket socket = new DatagramSocket();
        socket.send(new DatagramPacket(data, data.length, InetAddress.getByName("chat-server.example"), 25058));
        socket.close();
    }

    private static JsonObject lastReceived(int dataType) {
        JsonObject last = null;
        for (JsonObject o : server.received()) {
            if (o.get("dataType").getAsInt() == dataType) last = o;
        }
        return last;
    }

    @Test
    public void loggedInAppSendsAndReceivesChatMessages() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        UserSession out = ParseToObject.getP2PChatObject(Constants.MESSAGE_TYPE_TEXT, "hi bob", System.currentTimeMillis(), 1, 2);
        SendBroadcast.sendBroadcastUser(app, out);
        runServices(1500);
        JsonObject sent = lastReceived(2);
        assertEquals(2, sent.get("receiverID").getAsInt());

        final List<TranObject> carried = new ArrayList<>();
        app.registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                carried.add((TranObject) intent.getSerializableExtra(Constants.MSGKEY));
            }
        }, new IntentFilter(Constants.ACTION));
        sendFromPeer(ParseToObject.getP2PChatObject(Constants.MESSAGE_TYPE_TEXT, "hello alice", System.currentTimeMillis(), 2, 1));
        for (int i = 0; i < 20 && carried.isEmpty(); i++) runServices(250);

        assertEquals(2, carried.get(0).getDataType());
        List<ChatMsgEntity> history = EntityDB.getInstance(app).getP2PMsg(2, 0, true);
        boolean saved = false;
        for (ChatMsgEntity m : history) saved |= "hello alice".equals(m.getMessage());
        assertTrue(saved);
        // The service confirms after it has stored and broadcast the message.
        for (int i = 0; i < 20 && lastReceived(2000) == null; i++) runServices(250);
        assertTrue(lastReceived(2000) != null);
    }
}
