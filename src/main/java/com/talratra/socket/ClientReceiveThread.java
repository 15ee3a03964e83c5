/*
 * Runs a loop that blocks on a UDP socket, gunzips each datagram into a string and hands it to a
 * NewMessageListener. The loop ends when setStart(false) is seen or the socket is closed. Closing
 * the socket from another thread also unblocks a waiting receive, which then ends the thread
 * through the SocketException path and the shared ExceptionCallBalk. The finally block closes the
 * socket whenever run returns.
 */
package com.talratra.socket;

import com.talratra.socket.gzip.GZipUtils;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.SocketException;
import java.util.logging.Logger;

public class ClientReceiveThread extends Thread {
    static String strClassName = ClientReceiveThread.class.getName();
    static Logger logger = Logger.getLogger(strClassName);
    private DatagramSocket socket;
    private final String host;
    private final int port;
    private NewMessageListener messageListener;
    /**
     * Checked once per loop pass, so clearing it takes effect only after the current receive
     * returns.
     */
    boolean isStart = true;
    private ExceptionCallBalk exceptionCallBalk;

    public ClientReceiveThread(DatagramSocket s, String host, int port) {
        socket = s;
        this.host = host;
        this.port = port;
    }

    public void setMessageListener(NewMessageListener messageListener) {
        this.messageListener = messageListener;

    }

    public interface NewMessageListener {
        void Message(String message);
    }

    public void setExceptionCallBalk(ExceptionCallBalk exceptionCallBalk1) {
        exceptionCallBalk = exceptionCallBalk1;
    }

    public void setStart(boolean b) {
        isStart = b;
    }

    public void run() {
        try {
            while (isStart) {
                if (socket.isClosed())
                    break;
                // Allocates a fresh 8192-byte buffer per datagram; the socket discards any part of
                // a longer datagram beyond this size.
                byte[] data = new byte[1024 * 8];
                InetAddress serverAdress = InetAddress.getByName(host);

                DatagramPacket dataPacket = new DatagramPacket(data, data.length, serverAdress, port);
                socket.receive(dataPacket);// 阻塞式
                final long time = System.currentTimeMillis();
                logger.warning("time" + System.nanoTime());
                // Catches failures decoding one datagram, or thrown by the listener, so the loop
                // keeps receiving.
                try {
                    byte[] upCompressData = GZipUtils.decompress(dataPacket.getData());// 解压

                    final String strResult = new String(upCompressData, 0, upCompressData.length);

                    logger.warning("received data => " + strResult);


                    if (messageListener != null) {
                        messageListener.Message(strResult);
                        logger.warning("dispatching Message used time =>" + String.valueOf(System.currentTimeMillis() - time) + "ms");

                    }
                } catch (Exception e) {
                    e.printStackTrace();

                }
            }
            if (socket != null) {
                socket.close();
            }

        } catch (SocketException e1) {

            e1.printStackTrace();
            // Requires setExceptionCallBalk to have been called before run, since both catch
            // blocks read its onReceiveException; after reporting, the thread ends.
            if (this.exceptionCallBalk.onReceiveException != null) {
                this.exceptionCallBalk.onReceiveException.onReceive(e1);
            }
            return;
        } catch (IOException e) {

            e.printStackTrace();
            if (this.exceptionCallBalk.onReceiveException != null) {
                this.exceptionCallBalk.onReceiveException.onReceive(e);
            }
            return;
        } finally {
            if (socket != null) {
                socket.close();
            }
        }


    }

    public void closeSocket() {
        socket.close();
    }

    public void interrupt() {
        super.interrupt();
        logger.warning("interrupt-->\u93ba\u30e6\u6579\u7efe\u8de8\u25bc\u95ab\ufffd\u9351\ufffd");

    }
}
