/*
 * Holds the server host and port; only SERVER_IP can be reassigned.
 */
package com.talratra.socket;

public class SocketConstants {
    public final static String REMOTE_IM_HOST = "203.0.113.10";

    public static String SERVER_IP = "203.0.113.10";

    public final static int SERVER_PORT = 5050;
}
