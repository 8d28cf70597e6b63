// Stands in for NoHttp 1.0.x (com.yolanda.nohttp), not served by any registry.
// Kind: working replacement: a queue of file downloads run by a fixed number of worker threads.
package com.yolanda.nohttp.download;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.atomic.AtomicInteger;

public class DownloadQueue {

    private static final AtomicInteger THREAD_NUMBER = new AtomicInteger();

    private final int threadPoolSize;
    /** Requests added and not yet done (queued or running). */
    private final List<DownloadRequest> requests = new ArrayList<>();
    private ExecutorService executor;

    public DownloadQueue(int threadPoolSize) {
        this.threadPoolSize = threadPoolSize < 1 ? 1 : threadPoolSize;
    }

    /** Starts the worker threads (done by NoHttp.newDownloadQueue). */
    public synchronized void start() {
        if (executor == null) {
            executor = Executors.newFixedThreadPool(threadPoolSize, new ThreadFactory() {
                @Override
                public Thread newThread(Runnable r) {
                    Thread t = new Thread(r, "NoHttpDownload-" + THREAD_NUMBER.incrementAndGet());
                    t.setDaemon(true);
                    return t;
                }
            });
        }
    }

    /**
     * Queues the download; the requests run in the order added, threadPoolSize at a time.
     * A queue that was stopped runs nothing more.
     */
    public synchronized void add(final int what, final DownloadRequest request, final DownloadListener listener) {
        // Any request that is not a RestDownloadRequest is dropped here with no listener call, and
        // so is any request added before start or after stop; NoHttp accepts any implementation of
        // DownloadRequest.
        if (executor == null || !(request instanceof RestDownloadRequest)) {
            return;
        }
        requests.add(request);
        executor.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    ((RestDownloadRequest) request).execute(what, listener);
                } finally {
                    synchronized (DownloadQueue.this) {
                        requests.remove(request);
                    }
                }
            }
        });
    }

    /** Cancels every queued and running download; each one's listener gets onCancel. */
    public synchronized void cancelAll() {
        for (DownloadRequest request : new ArrayList<>(requests)) {
            request.cancel();
        }
    }

    /**
     * Stops the queue: what is queued or running is cancelled (each listener gets onCancel) and
     * nothing added later runs.
     */
    public synchronized void stop() {
        cancelAll();
        if (executor != null) {
            executor.shutdown();
            executor = null;
        }
    }
}
