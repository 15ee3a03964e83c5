/*
 * Holds the fields of one heartbeat packet: data type, status, user id, heartbeat period, device
 * type and session id. Each setter stores its value and returns this, so a packet can be built in
 * one chained expression. Nothing is validated, so unset ints read as 0 and unset strings as null.
 */
package com.galdarix.staff.client.entity.sessionid;

public class HeartBeatPackageContent {

    private int dataType;
    private int status;
    private int userId;
    /**
     * No unit is fixed for heartBeatPeriod here; it is stored and returned as given.
     */
    private int heartBeatPeriod;

    private String deviceType;

    private String sessionId;

    public int getDataType() {
        return dataType;
    }

    public HeartBeatPackageContent setDataType(int dataType) {

        this.dataType = dataType;
        return this;
    }

    public int getStatus() {
        return status;
    }

    public HeartBeatPackageContent setStatus(int status) {
        this.status = status;
        return this;
    }

    public int getUserId() {
        return userId;
    }

    public HeartBeatPackageContent setUserId(int userId) {
        this.userId = userId;
        return this;
    }

    public int getHeartBeatPeriod() {
        return heartBeatPeriod;
    }

    public HeartBeatPackageContent setHeartBeatPeriod(int heartBeatPeriod) {
        this.heartBeatPeriod = heartBeatPeriod;
        return this;
    }

    public String getDeviceType() {
        return deviceType;
    }

    public HeartBeatPackageContent setDeviceType(String deviceType) {
        this.deviceType = deviceType;
        return this;
    }

    public String getSessionId() {
        return sessionId;
    }

    public HeartBeatPackageContent setSessionId(String sessionId) {
        this.sessionId = sessionId;
        return this;
    }
}
