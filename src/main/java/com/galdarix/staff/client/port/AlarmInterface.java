/*
 * Alarm contract whose setters return AlarmInterface, so calls chain before startAlarm or
 * stopAlarm.
 */
package com.galdarix.staff.client.port;

/**
 * 闹钟接口
 */
public interface AlarmInterface {
    AlarmInterface setAction(String action);

    AlarmInterface setStartTime(long startTime);

    AlarmInterface setIntervalTime(long intervalTime);

    void startAlarm();

    void stopAlarm();

}
