/*
 * Sends byte frames to a server over one cached TCP socket. It opens the socket through
 * PostSocketFactory on first use and reopens it when the requested server differs from the
 * connected one. send reports the outcome as an int code and records the remote host in the
 * ConnectionInfo kept by TrafficStats for the given id. The buffered streams belong to the current
 * socket, and close discards the socket and streams together, so the next send starts a fresh
 * connection.
 */
package com.sina.sinalivesdk.refactor.services;

import android.content.Context;

import com.sina.sinalivesdk.refactor.push.ByteFormatter;
import com.sina.sinalivesdk.refactor.post.PostSocketFactory;
import com.sina.sinalivesdk.util.ConnectionInfo;
import com.sina.sinalivesdk.util.Logger;
import com.sina.sinalivesdk.util.TrafficStats;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.IOException;
import java.net.InetAddress;
import java.net.Socket;
import java.net.SocketException;

public abstract class DmSocket {
    /**
     * Returns 0 when the data was written and flushed and 5 when no connected socket could be
     * obtained. Returns 1 when writing failed, in which case the connection has already been
     * closed.
     */
    public final int send(byte[] sendData, ServerAddress serverAddress, long aId) {
        ConnectionInfo connNetInfo = TrafficStats.getInstance(context).getConnectionInfo(aId);
        if (socket == null) {
            Logger.log("DMSocket", "hashCode=" + hashCode() + ", current socket is null, create new socket.");
            // A failed connect is only logged; socket stays null and the check below turns that
            // into code 5.
            try {
                socket = PostSocketFactory.connect(context, serverAddress);
                InetAddress inetAddress = socket.getInetAddress();
                if (inetAddress != null) {
                    connNetInfo.setHostInfo(inetAddress.getHostAddress());
                    socket.getPort();
                }
            } catch (Exception e) {
                Logger.log("DMSocket", "create socket failed:" + e.getMessage());
                e.getMessage();
            }
        } else {
            boolean connectNew = true;
            InetAddress inetAddress = socket.getInetAddress();
            if (inetAddress != null) {
                String hostName = inetAddress.getHostName();

                String hostAddress = inetAddress.getHostAddress();
                connNetInfo.setHostInfo(hostAddress);
                socket.getPort();
                int port = socket.getPort();
                // The socket is reused only when the port matches and the target host equals
                // either the resolved host name or the literal address exactly; otherwise it is
                // closed and reopened.
                if ((port == serverAddress.getPort())
                        && ((hostName.equals(serverAddress.getHost()))
                        || (hostAddress.equals(serverAddress.getHost())))) {
                    connectNew = false;
                    Logger.log("DMSocket", "resuse socket " + socket);
                }
            }
            // 判断是否需要重新建连接，如果还是原来的连接就直接用就行了
            if (connectNew) {
                //如果不是和当前要连接的服务器相同，则关闭之前的建连
                close();
                // close() has already nulled the socket and both streams, so a failed connect here
                // also ends in code 5, and a new socket gets new streams.
                try {
                    socket = PostSocketFactory.connect(context, serverAddress);
                    InetAddress inetAddress1 = socket.getInetAddress();
                    if (inetAddress1 != null) {
                        connNetInfo.setHostInfo(inetAddress1.getHostAddress());
                        socket.getPort();
                    }
                } catch (Exception e) {
                    Logger.log("DMSocket", "create socket failed:" + e.getMessage());
                    e.getMessage();
                }
            }
        }
        Logger.log("DMSocket", "hashCode=" + hashCode() + ", current socket=" + socket);
        if (socket == null || !socket.isConnected()) {
            // When no address has been recorded, the target's host and port are stored instead, so
            // the failure report still names the server.
            if ("N/A".equals(connNetInfo.getHostInfo())) {
                connNetInfo.setHostInfo("Hostinfo: " + serverAddress.getHost() + ":" + serverAddress.getPort());
            }
            return 5;
        }
        try {
            // These settings are reapplied on every send: 64 KiB send buffer, 16 KiB receive
            // buffer and a 20-second timeout. The timeout bounds blocking reads on the stream
            // returned by getInputStream.
            socket.setSendBufferSize(64 * 1024);
            socket.setReceiveBufferSize(16 * 1024);
            socket.setSoTimeout(20 * 1000);
            // Buffered streams are wrapped around the socket once per connection and kept for
            // later sends on the same socket.
            if (inputStream == null) {
                inputStream = new BufferedInputStream(socket.getInputStream());
            }
            if (outputStream == null) {
                outputStream = new BufferedOutputStream(socket.getOutputStream());
            }
            outputStream.write(sendData, 0, sendData.length);
            outputStream.flush();
            return 0;
        } catch (SocketException e) {
            Logger.logException("DMSocket",
                    socket.toString() + " send failed, data="
                            + ByteFormatter.MessageFormatter.formatBytes(sendData),
                    e);
            close();
            return 1;
        } catch (IOException e) {
            Logger.logException("DMSocket",
                    socket.toString() + " send failed, data="
                            + ByteFormatter.MessageFormatter.formatBytes(sendData),
                    e);
            close();
            return 1;
        }

    }

    /**
     * Each resource is closed on its own, and the socket field is reset in finally. A failure
     * closing one therefore leaves the object in the not-connected state.
     */
    public synchronized final void close() {

        if (inputStream != null) {
            try {
                inputStream.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
            inputStream = null;
        }
        if (outputStream != null) {
            try {
                outputStream.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
            outputStream = null;
        }
        try {
            if (socket != null) {
                Logger.log("DMSocket", "hashCode=" + hashCode() + ", closeSocket:" + socket.toString());
                socket.close();
            }
        } catch (IOException e) {
            Logger.logException("DMSocket", "hashCode=" + hashCode() + ", closeSocket exception", e);
        } finally {
            socket = null;
        }
    }

    public DmSocket(Context context) {
        super();
        this.context = null;
        this.socket = null;
        this.inputStream = null;
        this.outputStream = null;

        this.context = context;
        Logger.log("DMSocket",
                "constructor, hashCode=" + hashCode());
    }

    /**
     * Null before the first successful send and after close; readers must fetch it again after a
     * reconnect because the stream is replaced.
     */
    public final BufferedInputStream getInputStream() {
        return inputStream;
    }

    protected Context context;
    private Socket socket;
    private BufferedInputStream inputStream;
    private BufferedOutputStream outputStream;
}
