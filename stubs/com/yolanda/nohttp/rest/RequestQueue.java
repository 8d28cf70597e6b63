// Stands in for NoHttp 1.0.x (com.yolanda.nohttp), not served by any registry.
// Kind: working replacement: a queue of HTTP requests run by worker threads; listener calls come
// on the main Looper; a cancelled request calls its listener no more.
package com.yolanda.nohttp.rest;

import com.yolanda.nohttp.Poster;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.atomic.AtomicInteger;

public class RequestQueue {

    private static final AtomicInteger THREAD_NUMBER = new AtomicInteger();

    private final int threadPoolSize;
    private final List<Request<?>> requests = new ArrayList<>();
    private ExecutorService executor;

    public RequestQueue(int threadPoolSize) {
        this.threadPoolSize = threadPoolSize < 1 ? 1 : threadPoolSize;
    }

    public synchronized void start() {
        if (executor == null) {
            executor = Executors.newFixedThreadPool(threadPoolSize, new ThreadFactory() {
                @Override
                public Thread newThread(Runnable r) {
                    Thread t = new Thread(r, "NoHttpRequest-" + THREAD_NUMBER.incrementAndGet());
                    t.setDaemon(true);
                    return t;
                }
            });
        }
    }

    public synchronized <T> void add(final int what, final Request<T> request, final OnResponseListener<T> listener) {
        // A request added before start or after stop is dropped without any listener call;
        // NoHttp's queue holds such a request until its dispatcher threads take it.
        if (executor == null) {
            return;
        }
        requests.add(request);
        executor.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    perform(what, request, listener);
                } finally {
                    synchronized (RequestQueue.this) {
                        requests.remove(request);
                    }
                }
            }
        });
    }

    private <T> void perform(final int what, final Request<T> request, final OnResponseListener<T> listener) {
        if (request.isCanceled()) {
            return;
        }
        post(request, new Runnable() {
            @Override
            public void run() {
                listener.onStart(what);
            }
        });
        final long start = System.currentTimeMillis();
        final Object[] result = new Object[1];
        int code;
        Exception error = null;
        try {
            code = request.perform(result);
            if (code >= 400) {
                error = new java.io.IOException("HTTP " + code);
            }
        } catch (Exception e) {
            code = -1;
            error = e;
        }
        final long millis = System.currentTimeMillis() - start;
        final int responseCode = code;
        final Exception exception = error;
        post(request, new Runnable() {
            @Override
            @SuppressWarnings("unchecked")
            public void run() {
                if (exception == null) {
                    final T body = (T) result[0];
                    listener.onSucceed(what, new Response<T>() {
                        @Override
                        public T get() {
                            return body;
                        }

                        @Override
                        public int responseCode() {
                            return responseCode;
                        }

                        @Override
                        public long getNetworkMillis() {
                            return millis;
                        }
                    });
                } else {
                    // The tag argument is always null in this stub, whereas NoHttp passes the
                    // request's own tag here.
                    listener.onFailed(what, request.url(), null, exception, responseCode, millis);
                }
                listener.onFinish(what);
            }
        });
    }

    /** Posts to the main thread, dropped if the request is cancelled before it runs. */
    private static void post(final Request<?> request, final Runnable call) {
        Poster.post(new Runnable() {
            @Override
            public void run() {
                if (!request.isCanceled()) {
                    call.run();
                }
            }
        });
    }

    /** Cancels every queued or running request whose cancel sign equals sign. */
    public synchronized void cancelBySign(Object sign) {
        for (Request<?> request : requests) {
            Object s = request.getCancelSign();
            if (s == sign || (s != null && s.equals(sign))) {
                request.cancel();
            }
        }
    }

    public synchronized void cancelAll() {
        for (Request<?> request : requests) {
            request.cancel();
        }
    }

    public synchronized void stop() {
        cancelAll();
        if (executor != null) {
            executor.shutdown();
            executor = null;
        }
    }
}
