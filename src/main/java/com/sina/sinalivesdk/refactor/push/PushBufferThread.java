/*
 * Turns each received batch into acknowledgements and forwards it for processing.
 * receiveSequenceMessage pulls the batch plus any buffered packets out of MessageBuffer. It builds
 * one AckInfo for each packet that is neither flag-40 nor already acked and sends them all in a
 * single sendAck call. Then it enqueues the whole list, acked or not, on the engine's request
 * sender.
 */
package com.sina.sinalivesdk.refactor.push;

import com.sina.sinalivesdk.WBIMLiveClient;
import com.sina.sinalivesdk.refactor.messages.AckMessage;
import com.sina.sinalivesdk.util.Logger;

import java.util.ArrayList;
import java.util.List;

public final class PushBufferThread extends PushThread {
    private final MessageBuffer buffer;

    @Override
    public final void stop() {
        buffer.clear();
        super.stop();
    }

    public final void receiveSequenceMessage(MessageBatch tq) {
        List<PushPacket> pb = this.buffer.extractBatch(tq);
        if ((pb == null) || (pb.size() == 0)) {
            return;
        }
        Logger.info("PushBufferThread", "PushBuffer receiveSequenceMessage >>1");
        List<AckMessage.AckInfo> ackInfoList = new ArrayList<>();
        StringBuilder builder = new StringBuilder();
        {
            builder.append("ACK: {");
        }

        for (PushPacket ifp : pb) {
            // setAck below marks the packet, so a packet seen again is not acknowledged twice.
            if ((!ifp.hasFlag40()) && (!ifp.isAck())) {
                Logger.debug("hcl", "msg tid:"+ifp.getTid()); //收一个消息回复一个ack信息
                long loadedTime = System.nanoTime();
                long headTime = ifp.getNanoTime();
                // Nanoseconds to microseconds; a packet stamped 2 500 000 ns earlier reports 2500.
                long costTime = (loadedTime - headTime) / 1000L;
                AckMessage.AckInfo ackInfo = new AckMessage.AckInfo(ifp.getTid(), costTime);
                ackInfo.setIsSpread(ifp.hasFlag10());
                ackInfoList.add(ackInfo);

                builder.append(ifp.getSeq());
                builder.append(":");
                builder.append(ifp.getTid());
                builder.append(",");

                ifp.setAck(true);
            }
        }

        if (ackInfoList.size() > 0) {
            Logger.info("PushBufferThread", "PushBuffer receiveSequenceMessage >>2");
            // Replaces the trailing comma, so "ACK: {3:100,4:101," becomes "ACK: {3:100,4:101}".
            builder.setCharAt(builder.length() - 1, '}');
            Logger.info("PushBufferThread", "ACK Str--------------->" + builder.toString());
            engine.sendAck(ackInfoList);
        }

        this.engine.getRequestSender().enqueue(pb);
    }

    public PushBufferThread(WBIMLiveClient client, PushEngine pushContext) {
        super(client, pushContext);
        buffer = new MessageBuffer(pushContext);
    }

    @Override
    public final void run() {
        super.run();
    }
}
