/*
 * Builds a heartbeat packet each time the alarm broadcast arrives and sends those packets over UDP
 * one at a time. onReceive queues a packet in a bounded static queue and posts message 1160. The
 * handler starts a send chain only if none is running. Each send runs on the single-thread
 * executor and posts message 1161 six seconds later, which sends the next queued packet or ends
 * the chain. setProps should run first, since it supplies the UDP controller, user id and period
 * put in every packet.
 */
package com.galdarix.staff.client.service;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;

import com.galdarix.staff.client.app.Constants;
import com.galdarix.staff.client.app.SharePreferenceUtil;
import com.galdarix.staff.client.entity.sessionid.HeartBeatPackageContent;
import com.galdarix.staff.client.util.CurrentSystemDate;
import com.galdarix.staff.client.util.Logger;
import com.galdarix.staff.client.util.sessionid.SessionIdUtil;
import com.talratra.socket.UdpController;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * <p>
 * Class Note:
 *   心跳包 数据实体  接受闹钟 广播  U2U(udpcontroller/udp)
 *</p>
 */

public class AlarmBroadcastReceiver extends BroadcastReceiver {
    /**
     * One worker thread, so a take and a send never overlap with another.
     */
    public static ExecutorService executorService = Executors.newFixedThreadPool(1);

    private Context context;
    private int userId ;
    private int alarmIntervalTime ;

    /**
     * Gap between two sends of one chain: with three packets queued at once they go out at about
     * 0, 6 and 12 seconds, and the chain ends at about 18 seconds when 1161 finds the queue empty.
     */
    protected static int DELAYED_CACHED_HEART_BEAT_PACKAGE_MILLIS = 6 * 1000;
    protected static int CAPABILITY_OF_CACHED_HEARTBEAT_COUNT = 5 ;
    /**
     * Holds at most five packets; offer on a full queue returns false, so extra heartbeats are
     * dropped instead of blocking the broadcast.
     */
    protected static LinkedBlockingQueue<HeartBeatPackageContent> cacheBlockingQ = new LinkedBlockingQueue<HeartBeatPackageContent>(CAPABILITY_OF_CACHED_HEARTBEAT_COUNT);
    /**
     * Set when a send chain starts and cleared when the queue drains; while true, message 1160
     * starts no second send chain.
     */
    public static AtomicBoolean isRollingOutBlockingQueueProcess = new AtomicBoolean(false);

    /**
     * Static, so the one controller given to setProps serves the static send path.
     */
    private  static UdpController udpController ;


    private static final AlarmBroadcastReceiver INSTANCE = new AlarmBroadcastReceiver();


    private AlarmBroadcastReceiver(){}


    public static AlarmBroadcastReceiver getInstance(){
        return INSTANCE;
    }

    public  AlarmBroadcastReceiver setProps(UdpController udpController, int userId, int alarmIntervalTime){
        AlarmBroadcastReceiver.udpController = udpController ;
        this.userId = userId ;
        this.alarmIntervalTime = alarmIntervalTime  ;
        return this;
    }

    /**
     * 消费一个
     */
    public static void takeAndSend(){
        // take blocks the worker until a packet exists; 1161 is posted even when sendPackage had
        // no controller, so the chain keeps draining the queue.
        executorService.submit(new Runnable() {
            @Override
            public void run() {
                try {
                    sendPackage(cacheBlockingQ.take());
                    handler.sendEmptyMessageDelayed(1161,DELAYED_CACHED_HEART_BEAT_PACKAGE_MILLIS);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * 队列是否空着
     * @return
     */
    public static boolean cacheIsEmpty(){
        return AlarmBroadcastReceiver.cacheBlockingQ.isEmpty();
    }


    @Override
    public void onReceive(Context context, Intent intent) {
        // Saved before the packet is built because newHeartBeatPackage reads it to get the session
        // id.
        this.context = context ;
        int id = SharePreferenceUtil.getInstance(context).getId();
        // With no stored id above zero, nothing is queued and no message is posted.
        if (id > 0) {
            cacheBlockingQ.offer(newHeartBeatPackage());   // 接受广播 先缓存
            handler.sendEmptyMessage(1160);
        }

    }

    public HeartBeatPackageContent newHeartBeatPackage(){
        HeartBeatPackageContent packageContent = new HeartBeatPackageContent()
                .setDataType(Constants.HEART_BEAT_PACKAGE)
                .setDeviceType("android")
                .setStatus(1)
                .setUserId(userId)
                .setHeartBeatPeriod(alarmIntervalTime)
                .setSessionId(SessionIdUtil.getSessionId(context));
        // 每次发送 都会new 新对象 并setSessionId

        return packageContent ;
    }

    /**
     * With no controller the packet is only logged as a warning and is lost.
     */
    public  static void sendPackage(HeartBeatPackageContent packageContent){
        if (udpController != null){
            udpController.sendData(packageContent);
            Logger.i("heart beat goes on: "+ CurrentSystemDate.getDateCN()+" \t UserHearBeat:" +packageContent.toString() );
        }else
            Logger.w(" can't send data, udp controller is unavailable");

    }

    public static CacheMyHeartHandler  handler = new CacheMyHeartHandler() ;

    protected static class CacheMyHeartHandler extends Handler{
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if(msg.what == 1160) {
                if (isRollingOutBlockingQueueProcess.get() ) {
                    // 当前在消费中,不再插入新的消费过程
                } else {
                    // 进入队列 消费过程
                    AlarmBroadcastReceiver.isRollingOutBlockingQueueProcess.set(true);
                    AlarmBroadcastReceiver.takeAndSend();
                }
            }else if (msg.what == 1161 ){
                AlarmBroadcastReceiver.isRollingOutBlockingQueueProcess.set(true);
                // The flag stays set while packets remain; it is cleared only when the queue is
                // empty, so the next 1160 can start a new chain.
                if (!AlarmBroadcastReceiver.cacheIsEmpty()) {
                    AlarmBroadcastReceiver.takeAndSend();           // 不断消费 直到队列为空
                } else
                    AlarmBroadcastReceiver.isRollingOutBlockingQueueProcess.set(false);

            }
        }
    }
}
