// Stands in for the Weibo live IM SDK's multi-post worker (same package as MultiPostThread; not in this tree).
// Kind: working replacement: one of MultiPostThread's four workers; sends packets from the packed queue until
// the last packet of the request is sent or a send fails, then has the owner stop its worker(s).
package com.sina.sinalivesdk.refactor.post;

import com.sina.sinalivesdk.WBIMLiveClient;
import com.sina.sinalivesdk.refactor.messages.PostData;
import com.sina.sinalivesdk.util.Logger;

final class PostWorker extends BasePostThread {
    private final BoundedQueue<PostData> packedQueue;
    private final MultiPostThread owner;
    private final int index;

    PostWorker(WBIMLiveClient client, BoundedQueue<PostData> packedQueue, PostEngine engine, MultiPostThread owner,
               int index) {
        super(client, packedQueue, engine);
        this.packedQueue = packedQueue;
        this.owner = owner;
        this.index = index;
    }

    @Override
    public void run() {
        super.run();
        Thread current = Thread.currentThread();
        try {
            while (thread == current) {
                // take() does not wait, so an empty queue is polled every 10 ms.
                PostData data = packedQueue.take();
                if (data == null) {
                    Thread.sleep(10L);
                    continue;
                }
                int result = PostSenderRegistry.INSTANCE.get(data.tid).post(data);
                if (result != 0 || data.isFinished()) {
                    Logger.info("DMPostWorker", "worker " + index + " done, tid=" + data.tid + ", result=" + result);
                    owner.stopWorker(index);
                }
            }
        } catch (InterruptedException e) {
            Logger.info("DMPostWorker", "worker " + index + " interrupted.");
        } finally {
            owner.onWorkerEnded(index);
            owner.addIdleIndex(index);
        }
    }
}
