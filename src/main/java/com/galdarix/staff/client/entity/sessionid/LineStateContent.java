/*
 * Holds one line-state message: data type, user id, device type, session id and a command string.
 * Each setter stores its value and returns this for chaining, and no value is checked, so null
 * strings and any int pass through unchanged.
 */
package com.galdarix.staff.client.entity.sessionid;

public class LineStateContent {

    private int dataType;
    private int uid;
    private String deviceType;
    private String sessionId;
    /**
     * Free text; this class enforces no set of allowed commands.
     */
    private String command;

    public int getDataType() {
        return dataType;
    }

    public LineStateContent setDataType(int dataType) {
        this.dataType = dataType;
        return this;
    }

    public int getUid() {
        return uid;
    }

    public LineStateContent setUid(int uid) {
        this.uid = uid;
        return this;
    }

    public String getDeviceType() {
        return deviceType;
    }

    public LineStateContent setDeviceType(String deviceType) {
        this.deviceType = deviceType;
        return this;
    }

    public String getSessionId() {
        return sessionId;
    }

    public LineStateContent setSessionId(String sessionId) {
        this.sessionId = sessionId;
        return this;
    }

    public String getCommand() {
        return command;
    }

    public LineStateContent setCommand(String command) {
        this.command = command;
        return this;
    }
}
