/*
 * Runs a loop that takes gzip-compressed messages from a queue and sends each as one UDP datagram
 * to the host and port given at construction. setMsg compresses on the caller's thread and queues
 * the result, so the SDK level must be set first. run blocks on the queue between messages.
 * Interrupting the thread wakes a blocked take and ends the loop through the InterruptedException
 * path, which reports to the shared ExceptionCallBalk.
 */
package com.talratra.socket;

import com.talratra.socket.gzip.GZipUtils;

import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.logging.Logger;

public class ClientSendThread extends Thread {
    static String strClassName = ClientSendThread.class.getName();
    static Logger logger = Logger.getLogger(strClassName);
    private DatagramSocket socket;
    /** Messages wait here in order, so one set while another is being sent is not lost. */
    private final LinkedBlockingQueue<byte[]> queue = new LinkedBlockingQueue<>();
    private final String host;
    private final int port;
    private boolean isStart = true;
    private ExceptionCallBalk exceptionCallBalk;

    public ClientSendThread(DatagramSocket s, String host, int port) {
        socket = s;
        this.host = host;
        this.port = port;
    }

    /**
     * Passed to GZipUtils.compress; it stays 0 until setBuild_VERSION_SDK_INT is called.
     */
    private int build_VERSION_SDK_INT;
    private InetAddress serverAdress;

    public void setBuild_VERSION_SDK_INT(int build_VERSION_SDK_INT) {
        this.build_VERSION_SDK_INT = build_VERSION_SDK_INT;
    }

    public void setMsg(byte[] buf) {

        try {
            queue.offer(GZipUtils.compress(buf, build_VERSION_SDK_INT));
        } catch (Exception e) {
            // A compression failure is only logged, and that message is not queued.
            e.printStackTrace();
        }
    }

    public void setExceptionCallBalk(ExceptionCallBalk exceptionCallBalk1) {

        exceptionCallBalk = exceptionCallBalk1;
    }

    public void setStart(boolean b) {
        isStart = b;
    }

    public void run() {
        try {
            DatagramPacket dPacket;
            logger.warning("  socket.isClosed()? " + socket.isClosed());
            while (isStart) {
                if (socket.isClosed())
                    break;
                try {
                    // Resolves the host again on every pass, so a name that fails to resolve leads
                    // to a 20 second sleep and another attempt before any message is taken.
                    serverAdress = InetAddress.getByName(host);
                } catch (UnknownHostException e) {
                    e.printStackTrace();
                    logger.warning(" UnknownHostException\u951b\ufffd " + e.getMessage() + "  Retrying...");
                    sleep(20000);
                    continue;
                }

                // Blocks until a message is queued. setStart(false) alone does not wake it, so
                // stopping a waiting thread needs interrupt or one more message.
                byte[] buff = queue.take();
                dPacket = new DatagramPacket(buff, buff.length, serverAdress, port);
                socket.send(dPacket);
                logger.warning("IP:" + serverAdress + " -> Port:" + port);

                logger.warning("Send OK Time:" + System.currentTimeMillis() + " -> length:" + buff.length);


            }
            if (socket != null) {
                socket.close();
            }
        } catch (InterruptedException e) {
            if (this.exceptionCallBalk.onReceiveException != null) {
                this.exceptionCallBalk.onReceiveException.onReceive(e);
            }

            e.printStackTrace();

        } catch (Exception e) {
            if (this.exceptionCallBalk.onReceiveException != null) {
                this.exceptionCallBalk.onReceiveException.onReceive(e);
            }
            e.printStackTrace();
        }

    }

    public void closeSocket() {
        socket.close();
    }

}
