/*
 * Wraps one TCP connection to a push server and frames its traffic. Outgoing data is written as
 * given and flushed at once. Incoming data is read as packets, each a four-byte little-endian
 * length followed by that many payload bytes. close releases the input stream, the output stream
 * and the socket in that order and nulls each field, so a second call does nothing.
 */
package com.sina.sinalivesdk.refactor.push;

import android.content.Context;

import com.sina.sinalivesdk.refactor.post.PostSocketFactory;
import com.sina.sinalivesdk.refactor.push.message.MessageFormatter;
import com.sina.sinalivesdk.refactor.services.ServerAddress;
import com.sina.sinalivesdk.util.Logger;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.Socket;
import java.net.SocketException;
import java.security.KeyManagementException;
import java.security.NoSuchAlgorithmException;

public final class PushSocket {
    private Socket socket = null;
    private Context context = null;
    private ServerAddress address;
    private BufferedInputStream inputStream = null;
    private BufferedOutputStream outputStream = null;

    public final void close() {
        if (inputStream != null) {
            try {
                inputStream.close();
            } catch (IOException ex) {
                ex.printStackTrace();
            }
            inputStream = null;
        }

        if (outputStream != null) {
            try {
                outputStream.close();
            } catch (IOException ex) {
                ex.printStackTrace();
            }
            outputStream = null;
        }

        // The streams and the socket are each closed in their own try, so a failure on one still
        // lets the rest close.
        try {
            if (socket != null) {
                Logger.info("DMPushSocket", "hashCode=" + this.hashCode() + ", closeSocket:" + socket.toString());
                socket.close();
            }
        } catch (IOException ex) {
            Logger.info("DMPushSocket", "hashCode=" + this.hashCode() + ", closeSocket exception", ex);
        } finally {
            socket = null;
        }
    }

    public PushSocket(Context context, ServerAddress address) throws IOException, KeyManagementException, NoSuchAlgorithmException {
        this.address = address;
        this.context = context;
        // Any failure from PostSocketFactory propagates out of the constructor.
        this.socket = PostSocketFactory.connect(this.context, this.address);
        // Zero disables the read timeout, so readPacket blocks until data arrives or the socket
        // closes.
        this.socket.setSoTimeout(0);
        // 64 KiB send buffer and 16 KiB receive buffer.
        this.socket.setSendBufferSize(0x10000);
        this.socket.setReceiveBufferSize(0x4000);
        this.inputStream = new BufferedInputStream(this.socket.getInputStream());
        this.outputStream = new BufferedOutputStream(this.socket.getOutputStream());
    }

    private int writeBytes(byte[] buffer) {
        StringBuilder sb;

        // Returns 5 when there is no connected socket, 0 after a flushed write and 1 when the
        // write throws.
        if ((this.socket == null) || (!this.socket.isConnected())) {
            return 5;
        }

        try {
            this.outputStream.write(buffer);
            // Without the flush the bytes could stay in the BufferedOutputStream instead of
            // reaching the server.
            this.outputStream.flush();

            return 0;
        } catch (SocketException ex) {
            sb = new StringBuilder();
            Logger.info("DMPushSocket", sb.append(this.socket.toString()).append(" send failed, data=").append(MessageFormatter.describe(buffer)).toString(), ex);
            return 1;
        } catch (IOException ex) {
            sb = new StringBuilder();
            Logger.info("DMPushSocket", sb.append(this.socket.toString()).append(" send failed, data=").append(MessageFormatter.describe(buffer)).toString(), ex);
            return 1;
        }
    }

    private byte[] readPayload(InputStream is) throws IOException {
        String errorMsg;

        if (is == null) {
            errorMsg = "readPayload stream is null.Mybe it's wap problem";
            Logger.warn("DMPushSocket", errorMsg);
            throw new IOException(errorMsg);
        }

        byte[] tmpBuffer = readFully(is, 4);
        int total = 0;

        for (int i = 0; i < 4; ++i) {
            int b = tmpBuffer[i];

            if (b < 0) {
                b += 256;
            }

            // Each byte is first made unsigned (-1 becomes 255), then byte i lands at bit 8*i, low
            // byte first: 10 00 00 00 in hex gives 16, and 00 01 00 00 gives 256.
            total |= b << (i << 3);
        }

        // A zero length, or a top byte of 0x80 or more that makes the int negative, is rejected.
        if (total <= 0) {
            errorMsg = this + " reported invalid total length " + total;
            Logger.warn("DMPushSocket", errorMsg);
            throw new IOException(errorMsg);
        }
        Logger.debug("hcl", "datalength:"+total);
        try {
            return readFully(is, total);
        } catch (OutOfMemoryError oom) {
            oom.printStackTrace();
            errorMsg = this + " response size too large, OOM " + total;
            Logger.warn("DMPushSocket", errorMsg);
            throw new IOException(errorMsg);
        }
    }

    /**
     * Reads exactly total bytes in chunks of at most 1024, since each read asks only for what
     * remains; e.g. a total of 2500 takes reads of up to 1024, 1024 and 452 bytes.
     */
    private byte[] readFully(InputStream is, int total) throws IOException {
        byte[] chunk = new byte[Math.min(total, 1024)];
        ByteArrayOutputStream fullBuffer = new ByteArrayOutputStream(chunk.length);
        int done = 0;
        int len = Math.min(total, 1024);

        while (len > 0) {
            int bytes = is.read(chunk, 0, len);

            // -1 means the stream ended before the packet was complete.
            if (bytes == -1) {
                throw (new IOException(this + " read -1 bytes. maybe closed."));
            }

            fullBuffer.write(chunk, 0, bytes);
            done += bytes;

            if (done >= total) {
                break;
            }

            len = Math.min(total - done, 1024);
        }

        return fullBuffer.toByteArray();
    }

    public final int send(byte[] buffer, long postTid) {
        // Null or empty input returns 6 and writes nothing.
        if ((buffer == null) || (buffer.length == 0)) {
            return 6;
        }

        return writeBytes(buffer);
    }

    public final InputStream getInputStream() {
        return this.inputStream;
    }

    public final byte[] readPacket() throws IOException {
        if (this.inputStream == null) {
            throw new IOException();
        }

        return readPayload(this.inputStream);
    }
}
