/*
 * Schedules and cancels a repeating alarm that fires a broadcast carrying a configured action. The
 * setters fill the start time, interval and action, and startAlarm must be called after them
 * because it reads those fields to build the PendingIntent. stopAlarm reuses the AlarmManager and
 * PendingIntent that startAlarm stored.
 */
package com.galdarix.staff.client.service;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import com.galdarix.staff.client.port.AlarmInterface;
import com.galdarix.staff.client.util.Logger;

public class AlarmHelper implements AlarmInterface{
    public static AlarmHelper newInstance(Context mContext){
        return  new AlarmHelper(mContext);
    }
    public AlarmHelper(Context mContext) {
        this.mContext = mContext;
    }


    private long intervalTime ;
    private long triggerAtTime;
    private Context mContext;
    private  String action ;

    public static final int REQUEST_CODE = 15111;
    AlarmManager am ;
    PendingIntent pendingIntent;
    @Override
    public void startAlarm() {
        Logger.e(" in to alarm");
        am = (AlarmManager) mContext.getSystemService(Context.ALARM_SERVICE);
        // A fixed request code and action give the same PendingIntent on each call, so
        // AlarmManager replaces an earlier alarm for it instead of adding a second one.
        pendingIntent = PendingIntent.getBroadcast(mContext, REQUEST_CODE, new Intent(action), 0);
        am.setRepeating(AlarmManager.RTC_WAKEUP, triggerAtTime, intervalTime, pendingIntent);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            // 不准确 但是省电
            am.setAndAllowWhileIdle(AlarmManager.ELAPSED_REALTIME_WAKEUP,triggerAtTime,pendingIntent);
            // 准确 精准
            am.setExactAndAllowWhileIdle(AlarmManager.ELAPSED_REALTIME_WAKEUP,triggerAtTime,pendingIntent);
            // 不准确,省电 间隔
            am.setInexactRepeating(AlarmManager.RTC_WAKEUP, triggerAtTime, intervalTime, pendingIntent);
        }
    }

    @Override
    public void stopAlarm(){
        // am and pendingIntent are set only in startAlarm, so this needs a prior startAlarm call
        // on the same instance.
        am.cancel(pendingIntent);

    }
    @Override
    public AlarmInterface setStartTime(long startAlarmTime) {
        this.triggerAtTime  = startAlarmTime;
        return this;
    }



    @Override
    public AlarmInterface setIntervalTime(long intervalTime) {
        this.intervalTime = intervalTime;
        return this;
    }

    @Override
    public AlarmInterface setAction(String action) {
        this.action = action;
        return this;
    }

}
