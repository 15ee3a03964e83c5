/*
 * Keeps one process-wide controller that owns a single DatagramSocket shared by a ClientSendThread
 * and a ClientReceiveThread. Calls follow the numbered order: getSingleInstance, init, the create
 * methods, the callback setters and start methods, then sendData. Both threads get the same
 * ExceptionCallBalk, so one listener set through setExceptionCallBalk covers failures on either
 * side. stopListening stops both threads and closes the socket, after which init and the create
 * calls must run again.
 */
package com.talratra.socket;

import com.talratra.socket.JsonParser.JsonDataConversation;

import java.net.DatagramSocket;
import java.net.SocketException;
import java.util.logging.Logger;

//Useful when you have many activities that want to access to server.
public class UdpController {
    //0 use same one udpController
    static String strClassName = UdpController.class.getName();
    static Logger logger = Logger.getLogger(strClassName);
    private static UdpController udpController = null;
    private DatagramSocket dSocket;
    private ClientReceiveThread in;
    private ClientSendThread out;
    private ExceptionCallBalk exceptionCallBalk;
    private String host;
    private int port;

    private static int build_VERSION_SDK_INT;

    public static UdpController getSingleInstance(int Build_VERSION_SDK_INT) {
        // Updated on every call, but a send thread picks the value up only when createSendThread
        // runs.
        build_VERSION_SDK_INT = Build_VERSION_SDK_INT;
        if (udpController == null) {
            udpController = new UdpController();

        }
        return udpController;
    }

    //1 init setting
    public void init(String host, int port) {
        this.host = host;
        this.port = port;
        //dSocket should be only one! and be reused!
        try {
            // Replaces a closed or missing socket, so init after stopListening yields a new one.
            // If creation throws, dSocket stays null or closed, and the threads created next
            // receive it as it is.
            if (dSocket == null || dSocket.isClosed()) {
                dSocket = new DatagramSocket();
                dSocket.setBroadcast(true);
            }
        } catch (SocketException e) {
            e.printStackTrace();

        }
        if (conversation == null) {
            conversation = new JsonDataConversation();

        }

        if (exceptionCallBalk == null) {
            exceptionCallBalk = new ExceptionCallBalk();
        }
    }

    public DatagramSocket getdSocket() {
        return dSocket;
    }

    //2 create thread
    public void createSendThread() {
        out = new ClientSendThread(dSocket, host, port);
        out.setExceptionCallBalk(exceptionCallBalk);
        out.setBuild_VERSION_SDK_INT(build_VERSION_SDK_INT);

    }

    public void createRecieveThread() {
        in = new ClientReceiveThread(dSocket, host, port);
        in.setExceptionCallBalk(exceptionCallBalk);
    }


    //3 for convenient
    //for sending data
    public void sendData(byte[] data) {
        try {
            // If createSendThread has not run, out is null; the resulting NullPointerException is
            // caught and the data is dropped.
            out.setMsg(data);
        } catch (NullPointerException e) {
            e.printStackTrace();

        }

    }

    private JsonDataConversation conversation;


    public void sendData(Object method) {
        // Serializes the object through the JsonDataConversation that init creates, so init must
        // run first.
        byte[] data = conversation.setConvertFromObject(method);
        logger.warning("UDP\u951b\ufffd Data-Length:   " + data.length + "  UDP out data:" + method.toString());
        sendData(data);


    }

    public void setOnDataCallBack(ClientReceiveThread.NewMessageListener newMessageListener) {
        // Must follow createRecieveThread, since in is null before it.
        in.setMessageListener(newMessageListener);
    }

    public void setExceptionCallBalk(ExceptionCallBalk.OnReceiveException exceptionCallBalk1) {
        exceptionCallBalk.setOnReceiveException(exceptionCallBalk1);
    }

    public void removeExceptionCallBalk() {
        exceptionCallBalk.setOnReceiveException(null);
    }

    public void killSocket() {
    }

    /**
     * Each thread's closeSocket closes the shared socket before it is closed again here. Nulling
     * dSocket makes the next init build a fresh socket.
     */
    public void stopListening() {
        setRecieveClose();
        setSendClose();
        if (dSocket != null) {
            dSocket.close();
            dSocket = null;
        }
    }

    public void setRecieveStart() {
        in.setStart(true);
        // Starts the thread only if it is not already running; after stopListening, in is null, so
        // createRecieveThread is needed first.
        if (!in.isAlive()) {
            in.start();

        }
    }

    public void setSendStart() {
        out.setStart(true);
        if (!out.isAlive()) {
            out.start();
        }
    }

    public void setRecieveClose() {
        if (in != null) {
            in.setStart(false);
            in.closeSocket();
            in.interrupt();
            in = null;
        }
    }

    public void setSendClose() {
        if (out != null) {

            out.setStart(false);
            out.closeSocket();
            out.interrupt();
            out = null;
        }
    }


}
