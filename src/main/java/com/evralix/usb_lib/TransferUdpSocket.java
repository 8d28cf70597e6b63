package com.evralix.usb_lib;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.SocketException;
import java.net.UnknownHostException;

public class TransferUdpSocket {
    /**
     * Read only inside initSocket when binding, so changing it affects only instances created
     * afterwards.
     */
    public static int TransferSocketPort = 3004;

    private DatagramSocket datagramSocket;
    private DatagramPacket datagramPacket;
    /**
     * Reused for every receive, and the engine is handed the same DatagramPacket each time. The
     * engine must use or copy the data before returning, because the loop immediately receives
     * into it again.
     */
    private byte[] packageBuffer;
    private InetAddress inetAdd;
    private AccessoryEngine accessoryEngine;
    private boolean isBeginRead;
    private Thread threadRead;

    public  TransferUdpSocket(AccessoryEngine engine) throws UnknownHostException {
        accessoryEngine = engine;
        inetAdd = InetAddress.getByName("127.0.0.1");

        // Must come before the thread starts, so the loop sees the socket or sees null and exits
        // at once.
        initSocket();
        isBeginRead = true;
        threadRead = new Thread(readRun);
        threadRead.start();

    }


    public void sendData(byte[] data, int head, int size, int port){
        // head and size pick the slice of data to send; the destination is always loopback at the
        // given port.
        DatagramPacket packet = new DatagramPacket(data, head, size, inetAdd, port);
        if (datagramSocket == null) {
            return;
        }
        try {
            datagramSocket.send(packet);
        } catch (IOException e) {
            e.printStackTrace();
        }

    }

    private void initSocket() {
        packageBuffer = new byte[4096];
        datagramPacket = new DatagramPacket(packageBuffer, packageBuffer.length);
        try {
            // If binding fails, datagramSocket stays null and both sendData and the read loop do
            // nothing.
            datagramSocket = new DatagramSocket(TransferSocketPort, inetAdd);
        } catch (SocketException e) {
            e.printStackTrace();
        }
    }


    private Runnable readRun = new Runnable() {
        @Override
        public void run() {
            while(isBeginRead && datagramSocket != null){
                try {
                    // Blocks until a datagram arrives; an IOException is printed and the loop
                    // tries again while the flag is still set.
                    datagramSocket.receive(datagramPacket);
                    accessoryEngine.getDataFromTransferUdpSocket(datagramPacket);
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }

    };


    /**
     * Clearing the flag and closing the socket makes the current receive return and ends the loop.
     */
    public void onDestory(){
        isBeginRead = false;
        if(datagramSocket != null){
            datagramSocket.close();
        }
        if(threadRead != null){
            threadRead.interrupt();
        }
    }
}
