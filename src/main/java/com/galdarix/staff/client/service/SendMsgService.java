/*
 * Runs as a started Android service that opens a UDP sender to the configured server, makes sure a
 * session id is cached, and announces the stored user's login over UDP. A broadcast receiver
 * registered for the send action serializes any "userMessage" extra and sends it through the same
 * controller. The receiver also rebuilds the sender when a broadcast reports a connection. Socket
 * errors can trigger the same rebuild through an exception callback. onDestroy unregisters the
 * receiver and stops the controller.
 */
package com.galdarix.staff.client.service;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.IBinder;
import android.support.annotation.Nullable;
import android.util.Log;

import com.galdarix.staff.client.app.Constants;
import com.galdarix.staff.client.app.SharePreferenceUtil;
import com.galdarix.staff.client.entity.sessionid.LineStateContent;
import com.galdarix.staff.client.port.OnRefreshToolsHelper;
import com.galdarix.staff.client.util.Logger;
import com.galdarix.staff.client.util.sessionid.SessionIdUtil;
import com.talratra.socket.ExceptionCallBalk;
import com.talratra.socket.JsonParser.JsonDataConversation;
import com.talratra.socket.UdpController;

import java.io.Serializable;
import java.net.SocketException;

public class SendMsgService extends Service {

    /**
     * Shared controller obtained in initTool; the receiver keeps its own reference to this same
     * instance, so both send through one socket.
     */
    private UdpController udpController;
    private SendMessageBroadcastReciever userMsgRecieve;
    private OnRefreshToolsHelper onRefreshToolsHelper;
    private SharePreferenceUtil util;
    /**
     * Holds the service itself so the inner callback class can reach preferences through a
     * Context.
     */
    private Context mContext = this;
    /**
     * Set in onDestroy and read by ThreadExceptionCallBalk, so a socket error after teardown does
     * not restart the sender.
     */
    private boolean IsDestory = false;
    private static final int ALARM_INTERVAL_TIME = 60000;

    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        // Binding is not supported, so the service runs only when started.
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        Logger.i("SendMsgService start");
        util = new SharePreferenceUtil(this, "saveUser");
        onRefreshToolsHelper = OnRefreshToolsHelper.getInstance();
        // A cached id that reads as the text "null" means none is stored yet; a fresh one is
        // created and cached so pushLineState has one to send.
        if (SessionIdUtil.getSessionId(this).equals("null"))
            new SessionIdUtil().create().saveToCache(this);
        initTool();
    }


    public void initTool() {
        // Order matters: init sets the target address, then the send thread is created and
        // started, all before the receiver is registered, so a broadcast arriving right after
        // registration finds a running sender.
        udpController = UdpController.getSingleInstance(Build.VERSION.SDK_INT);
        udpController.init(Constants.SERVER_IP, Constants.SERVER_PORT);
        udpController.createSendThread();
        udpController.setSendStart();
        Logger.w(udpController.getdSocket().getLocalSocketAddress().toString());
        userMsgRecieve = new SendMessageBroadcastReciever(udpController);
        registerReceiver(userMsgRecieve, new IntentFilter(Constants.SEND_ACTION));

        // An id of -1 means no stored user, so login state is pushed only for a logged-in user.
        if (util.getId() != -1) pushLineState();

    }


    public void pushLineState() {
        LineStateContent lineStateContent = new LineStateContent().
                setDataType(Constants.LOGIN_OR_LOGOUT).
                setUid(util.getId()).
                setDeviceType("android").
                setSessionId(SessionIdUtil.getSessionId(this)).
                setCommand("login");
        udpController.sendData(lineStateContent);
    }

    public void refreshTool() {
        Logger.w("SendMsgService refreshTool");
        if (udpController != null) {
        }
        // Repeats initTool's init, thread and start sequence but does not register a second
        // receiver, then notifies the listener held by the OnRefreshToolsHelper singleton, if one
        // is set.
        udpController.init(Constants.SERVER_IP, Constants.SERVER_PORT);
        udpController.createSendThread();
        udpController.setSendStart();
        if (onRefreshToolsHelper.onRefreshToolsInterface != null) {
            onRefreshToolsHelper.onRefreshToolsInterface.onRefresh();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Set first so socket exceptions raised while the controller stops do not lead to
        // refreshTool.
        this.IsDestory = true;
        try {
            // unregisterReceiver throws IllegalArgumentException for a receiver that is not
            // registered; the catch keeps teardown going to the controller shutdown below.
            unregisterReceiver(userMsgRecieve);
            Logger.e("注销userMsgRecieve");
        } catch (Exception e) {
            e.printStackTrace();
        }
        udpController.stopListening();
        udpController.removeExceptionCallBalk();
    }

    // 发送消息广播
    public class SendMessageBroadcastReciever extends BroadcastReceiver {

        /**
         * Turns any Serializable message into the byte form that sendData takes.
         */
        private JsonDataConversation conversation = new JsonDataConversation();

        private UdpController udpController;

        public SendMessageBroadcastReciever(UdpController udpController) {
            this.udpController = udpController;

        }

        @Override
        public void onReceive(Context context, Intent intent) {
            Logger.e("recieve user broadcast");
            Logger.i("util.getId:" + String.valueOf(util.getId()));
            // isConnect true rebuilds the sender; false or a missing extra does nothing. A single
            // broadcast may also carry a message, which is handled afterwards on the rebuilt
            // sender.
            if (intent.hasExtra("isConnect")) {
                boolean isConnect = intent.getBooleanExtra("isConnect", false);
                if (isConnect) {
                    refreshTool();
                }
            }
            Serializable userMsg = intent.getSerializableExtra("userMessage");
            // A broadcast without "userMessage" sends nothing, so a connect-only broadcast just
            // refreshes.
            if (userMsg != null) {
                Log.i("send text value:   ", userMsg.toString() +
                        " -> via port:" + udpController.getdSocket().getLocalSocketAddress());
                byte[] bytes = conversation.setConvertFromObject(userMsg);
                udpController.sendData(bytes);
            }
        }
    }

    public class ThreadExceptionCallBalk implements ExceptionCallBalk.OnReceiveException {
        @Override
        public void onReceive(Exception e) {
            // Only a SocketException while the service is alive and the network preference is on
            // leads to refreshTool; any other exception is ignored.
            if (e instanceof SocketException) {
                if (!IsDestory)
                    if (SharePreferenceUtil.getInstance(mContext).getNetWork())
                        refreshTool();
            }

        }
    }

}
