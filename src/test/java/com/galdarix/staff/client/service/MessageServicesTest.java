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
import com.google.gson.JsonObject;
import com.selrato.corp.AppTestSupport;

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
        datagram(ParseToObject.getP2PChatObject(Constants.MESSAGE_TYPE_TEXT, "hello alice", System.currentTimeMillis(), 2, 1), SERVER_PORT);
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
