/*
 * Consumes batches of received packets on a dedicated thread and dispatches them as response
 * messages. enqueue copies a packet list into a MessageBatch and puts it on an unbounded queue, so
 * callers never wait; run takes batches one at a time and hands each to processBatch. Each packet
 * is parsed into a header and a body map and wrapped by MessageFormatter. Only after every packet
 * of the batch has parsed are the messages dispatched, in order.
 */
package com.sina.sinalivesdk.refactor.push;

import com.sina.sinalivesdk.WBIMLiveClient;
import com.sina.sinalivesdk.protobuf.CodedInputStream;
import com.sina.sinalivesdk.protobuf.ResponseParser;
import com.sina.sinalivesdk.refactor.messages.ResponseHeader;
import com.sina.sinalivesdk.refactor.push.message.MessageFormatter;
import com.sina.sinalivesdk.refactor.push.message.ResponseMessage;
import com.sina.sinalivesdk.util.Logger;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.LinkedBlockingQueue;

import junit.framework.Assert;

public final class PushMessageThread extends PushThread {
    private LinkedBlockingQueue<MessageBatch> queue = new LinkedBlockingQueue<>();

    private void processBatch(MessageBatch tq) {
        List<PushPacket> pb = tq.packets;
        // A batch must hold at least one packet; the assertion sits outside both try blocks, so an
        // empty batch is not caught here.
        Assert.assertTrue(pb.size() > 0);

        try {
            List<ResponseMessage> mvs = new ArrayList<>(pb.size());
            // One failure while parsing drops the whole batch, because nothing is dispatched until
            // the first loop finishes.
            try {
                for (PushPacket ifp : pb) {
                    CodedInputStream nis = CodedInputStream.newInstance(ifp.getData());
                    ResponseHeader rh = ResponseParser.parseHeader(nis);
                    HashMap<Integer, Object> map = ResponseParser.parseBody(nis, rh);
                    ResponseMessage rm = MessageFormatter.create(this.engine.getClient().authProvider(), this.engine, rh, map, !ifp.hasFlag40());
                    mvs.add(rm);
                }

                long last = 0;
                for (ResponseMessage mv : mvs) {
                    mv.dispatch();
                    last = Math.max(last, mv.getHeader().syncVersion());
                }
            } catch (Exception ex) {
                Logger.info("PushMessageThread", "error in processMessage", ex);
            }
        } catch (Exception ex) {
            Logger.info("PushMessageThread", "error in processMessage", ex);
        }
    }

    @Override
    public final void stop() {
        super.stop();
    }

    public final void enqueue(List<PushPacket> pb) {
        if (pb == null) {
            return;
        }
        MessageBatch batch = new MessageBatch();
        batch.packets = new CopyOnWriteArrayList<>(pb);
        try {
            queue.put(batch);
        } catch (InterruptedException ex) {
            Logger.info("PushMessageThread", "putAll message error.", ex);
        }
    }

    public PushMessageThread(WBIMLiveClient client, PushEngine pushContext) {
        super(client, pushContext);
    }

    @Override
    public final void run() {
        super.run();
        this.thread.setName("PushMessageThread");
        Logger.info("PushMessageThread", "push msg thread start, id=" + this.thread.getId() + ", name=" + this.thread.getName());

        // Loops only while this.thread still refers to the running thread, so replacing or
        // clearing that field ends the loop after the current batch.
        for (Thread current = Thread.currentThread(); this.thread == current;) {
            MessageBatch tq;
            try {
                // take waits for a batch; an interrupt here is the other way out of the loop.
                tq = this.queue.take();
            } catch (InterruptedException ex) {
                Logger.info("PushMessageThread", "push msg thread interrupted.");
                break;
            }

            if (tq != null) {
                this.processBatch(tq);
            }
        }
        Logger.info("PushMessageThread", "push msg thread, end.......................");
    }
}
