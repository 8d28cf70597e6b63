package com.yolanda.nohttp.download;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.yolanda.nohttp.Headers;
import com.yolanda.nohttp.NoHttp;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/** Downloads from a loopback HTTP server: whole file, cancel in the middle, resume with Range. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class DownloadQueueTest {

    private static final int SIZE = 200_000;
    private static final int STALL_AFTER = 20_000;

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    private final byte[] content = new byte[SIZE];
    private final AtomicBoolean stallFirstRequest = new AtomicBoolean();
    private final CountDownLatch releaseStall = new CountDownLatch(1);
    private HttpServer server;
    private String url;

    @Before
    public void startServer() throws IOException {
        for (int i = 0; i < SIZE; i++) {
            content[i] = (byte) (i * 31 + 7);
        }
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/file.bin", this::serve);
        server.setExecutor(java.util.concurrent.Executors.newCachedThreadPool());
        server.start();
        url = "http://" + InetAddress.getLoopbackAddress().getHostAddress() + ":" + server.getAddress().getPort() + "/file.bin";
    }

    @After
    public void stopServer() {
        releaseStall.countDown();
        server.stop(0);
    }

    private void serve(HttpExchange exchange) throws IOException {
        int from = 0;
        String range = exchange.getRequestHeaders().getFirst("Range");
        if (range != null) {
            Matcher m = Pattern.compile("bytes=(\\d+)-").matcher(range);
            if (m.matches()) {
                from = Integer.parseInt(m.group(1));
            }
        }
        if (from > 0) {
            exchange.getResponseHeaders().add("Content-Range", "bytes " + from + "-" + (SIZE - 1) + "/" + SIZE);
            exchange.sendResponseHeaders(206, SIZE - from);
        } else {
            exchange.sendResponseHeaders(200, SIZE);
        }
        try (OutputStream out = exchange.getResponseBody()) {
            if (stallFirstRequest.getAndSet(false)) {
                out.write(content, 0, STALL_AFTER);
                out.flush();
                try {
                    releaseStall.await(20, TimeUnit.SECONDS);
                } catch (InterruptedException ignored) {
                }
                return;
            }
            out.write(content, from, SIZE - from);
        } catch (IOException ignored) {
            // the client went away (cancelled download)
        }
    }

    /** Records the calls of one download, all made on the main thread. */
    private static class Recorder implements DownloadListener {
        final List<String> calls = new ArrayList<>();
        boolean resumed;
        long rangeSize;
        long allCount;
        int lastProgress = -1;
        long lastFileCount;
        String path;
        Exception error;

        @Override
        public void onDownloadError(int what, Exception exception) {
            assertTrue(Looper.myLooper() == Looper.getMainLooper());
            calls.add("error");
            error = exception;
        }

        @Override
        public void onStart(int what, boolean isResume, long rangeSize, Headers headers, long allCount) {
            assertTrue(Looper.myLooper() == Looper.getMainLooper());
            calls.add("start");
            this.resumed = isResume;
            this.rangeSize = rangeSize;
            this.allCount = allCount;
        }

        @Override
        public void onProgress(int what, int progress, long fileCount) {
            if (!calls.contains("progress")) {
                calls.add("progress");
            }
            assertTrue(progress >= lastProgress);
            lastProgress = progress;
            lastFileCount = fileCount;
        }

        @Override
        public void onFinish(int what, String filePath) {
            calls.add("finish");
            path = filePath;
        }

        @Override
        public void onCancel(int what) {
            calls.add("cancel");
        }

        boolean done() {
            return calls.contains("finish") || calls.contains("error") || calls.contains("cancel");
        }
    }

    private static void runMainLooperUntil(java.util.function.BooleanSupplier condition) throws InterruptedException {
        long end = System.currentTimeMillis() + 15_000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out");
            }
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    @Test
    public void downloadsWholeFileWithListenerCallsInOrder() throws Exception {
        File dir = new File(folder.getRoot(), "a/b");
        DownloadQueue queue = NoHttp.newDownloadQueue(1);
        Recorder r = new Recorder();

        queue.add(7, NoHttp.createDownloadRequest(url, dir.getPath(), "file.bin", true, true), r);
        runMainLooperUntil(r::done);

        assertEquals(List.of("start", "progress", "finish"), r.calls);
        assertEquals(SIZE, r.allCount);
        assertFalse(r.resumed);
        assertEquals(100, r.lastProgress);
        assertEquals(SIZE, r.lastFileCount);
        File file = new File(dir, "file.bin");
        assertEquals(file.getAbsolutePath(), r.path);
        assertArrayEquals(content, Files.readAllBytes(file.toPath()));
        assertFalse(new File(dir, "file.bin.nohttp").exists());
        queue.stop();
    }

    @Test
    public void cancelAllStopsARunningDownloadAndRangeResumesIt() throws Exception {
        stallFirstRequest.set(true);
        File dir = folder.getRoot();
        DownloadQueue queue = NoHttp.newDownloadQueue(1);
        Recorder first = new Recorder();

        queue.add(1, NoHttp.createDownloadRequest(url, dir.getPath(), "file.bin", true, true), first);
        runMainLooperUntil(() -> first.lastFileCount >= STALL_AFTER);
        queue.cancelAll();
        runMainLooperUntil(first::done);

        assertEquals(List.of("start", "progress", "cancel"), first.calls);
        assertNull(first.path);
        assertFalse(new File(dir, "file.bin").exists());
        File part = new File(dir, "file.bin.nohttp");
        assertEquals(STALL_AFTER, part.length());

        Recorder second = new Recorder();
        queue.add(2, NoHttp.createDownloadRequest(url, dir.getPath(), "file.bin", true, true), second);
        runMainLooperUntil(second::done);

        assertEquals(List.of("start", "progress", "finish"), second.calls);
        assertTrue(second.resumed);
        assertEquals(STALL_AFTER, second.rangeSize);
        assertEquals(SIZE, second.allCount);
        assertArrayEquals(content, Files.readAllBytes(new File(dir, "file.bin").toPath()));
        queue.stop();
    }
}
