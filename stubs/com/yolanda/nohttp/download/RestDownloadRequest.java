// Stands in for NoHttp 1.0.x (com.yolanda.nohttp), not served by any registry.
// Kind: working replacement: downloads a URL into a file with HttpURLConnection. The bytes go to
// "<fileName>.nohttp" first and the file gets its name when complete; with isRange a part file
// left by a cancelled download is continued with a Range request.
package com.yolanda.nohttp.download;

import com.yolanda.nohttp.Headers;
import com.yolanda.nohttp.Poster;
import com.yolanda.nohttp.RequestMethod;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.net.HttpURLConnection;
import java.net.URL;

public class RestDownloadRequest implements DownloadRequest {

    private static final String TEMP_SUFFIX = ".nohttp";
    private static final int CONNECT_TIMEOUT = 10 * 1000;
    private static final int READ_TIMEOUT = 10 * 1000;
    /** Without a known size, progress is reported at most this often. */
    private static final long UNKNOWN_SIZE_PROGRESS_MILLIS = 500;

    private final String url;
    private final RequestMethod method;
    private final String fileFolder;
    private final String fileName;
    private final boolean isRange;
    private final boolean isDeleteOld;
    private volatile boolean canceled;
    private volatile HttpURLConnection connection;
    private Object tag;

    public RestDownloadRequest(String url, RequestMethod method, String fileFolder, String fileName,
                               boolean isRange, boolean isDeleteOld) {
        this.url = url;
        this.method = method;
        this.fileFolder = fileFolder;
        this.fileName = fileName;
        this.isRange = isRange;
        this.isDeleteOld = isDeleteOld;
    }

    @Override
    public String url() {
        return url;
    }

    @Override
    public void cancel() {
        canceled = true;
        HttpURLConnection c = connection;
        if (c != null) {
            c.disconnect();
        }
    }

    @Override
    public boolean isCanceled() {
        return canceled;
    }

    @Override
    public void setTag(Object tag) {
        this.tag = tag;
    }

    @Override
    public Object getTag() {
        return tag;
    }

    /** Runs the download on the calling (worker) thread; the listener hears of it on the main thread. */
    void execute(final int what, final DownloadListener listener) {
        if (canceled) {
            postCancel(what, listener);
            return;
        }
        try {
            download(what, listener, true);
        } catch (final Exception e) {
            if (canceled) {
                postCancel(what, listener);
            } else {
                Poster.post(new Runnable() {
                    @Override
                    public void run() {
                        listener.onDownloadError(what, e);
                    }
                });
            }
        } finally {
            connection = null;
        }
    }

    private void download(final int what, final DownloadListener listener, boolean mayRetry) throws IOException {
        File folder = new File(fileFolder);
        if (!folder.exists() && !folder.mkdirs() && !folder.exists()) {
            throw new IOException("cannot create folder " + fileFolder);
        }
        final File target = new File(folder, fileName);
        File temp = new File(folder, fileName + TEMP_SUFFIX);

        if (target.exists()) {
            if (isDeleteOld) {
                target.delete();
            } else {
                final long size = target.length();
                final Headers headers = headers(200);
                Poster.post(new Runnable() {
                    @Override
                    public void run() {
                        listener.onStart(what, true, size, headers, size);
                        listener.onProgress(what, 100, size);
                        listener.onFinish(what, target.getAbsolutePath());
                    }
                });
                return;
            }
        }
        if (!isRange && temp.exists()) {
            temp.delete();
        }
        long rangeSize = temp.exists() ? temp.length() : 0;

        HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
        connection = c;
        if (canceled) {
            c.disconnect();
            throw new IOException("canceled");
        }
        c.setRequestMethod(method.name());
        c.setConnectTimeout(CONNECT_TIMEOUT);
        c.setReadTimeout(READ_TIMEOUT);
        c.setInstanceFollowRedirects(true);
        c.setRequestProperty("Accept-Encoding", "identity");
        if (rangeSize > 0) {
            c.setRequestProperty("Range", "bytes=" + rangeSize + "-");
        }
        int code = c.getResponseCode();
        if (code == 416 && rangeSize > 0 && mayRetry) {
            // The part file does not fit the file on the server any more: start again.
            c.disconnect();
            temp.delete();
            download(what, listener, false);
            return;
        }
        if (code >= 400) {
            c.disconnect();
            throw new IOException("HTTP " + code + " for " + url);
        }
        if (code != HttpURLConnection.HTTP_PARTIAL) {
            // The server sends the whole file.
            rangeSize = 0;
        }
        long contentLength = c.getContentLengthLong();
        final long allCount = contentLength >= 0 ? rangeSize + contentLength : 0;
        final long startSize = rangeSize;
        final Headers headers = headers(code);
        Poster.post(new Runnable() {
            @Override
            public void run() {
                listener.onStart(what, startSize > 0, startSize, headers, allCount);
            }
        });

        InputStream in = c.getInputStream();
        RandomAccessFile out = new RandomAccessFile(temp, "rw");
        try {
            out.setLength(rangeSize);
            out.seek(rangeSize);
            byte[] buffer = new byte[8192];
            long count = rangeSize;
            int lastProgress = -1;
            long lastPostTime = 0;
            int n;
            while ((n = in.read(buffer)) != -1) {
                if (canceled) {
                    throw new IOException("canceled");
                }
                out.write(buffer, 0, n);
                count += n;
                final int progress = allCount > 0 ? (int) (count * 100 / allCount) : 0;
                long now = System.currentTimeMillis();
                if (allCount > 0 ? progress != lastProgress : now - lastPostTime >= UNKNOWN_SIZE_PROGRESS_MILLIS) {
                    lastProgress = progress;
                    lastPostTime = now;
                    final long fileCount = count;
                    Poster.post(new Runnable() {
                        @Override
                        public void run() {
                            listener.onProgress(what, progress, fileCount);
                        }
                    });
                }
            }
            if (canceled) {
                throw new IOException("canceled");
            }
            if (allCount > 0 && count < allCount) {
                throw new IOException("connection closed after " + count + " of " + allCount + " bytes");
            }
            if (allCount == 0) {
                final long fileCount = count;
                Poster.post(new Runnable() {
                    @Override
                    public void run() {
                        listener.onProgress(what, 100, fileCount);
                    }
                });
            }
        } finally {
            out.close();
            in.close();
            c.disconnect();
        }
        if (target.exists()) {
            target.delete();
        }
        if (!temp.renameTo(target)) {
            throw new IOException("cannot rename " + temp + " to " + target);
        }
        Poster.post(new Runnable() {
            @Override
            public void run() {
                listener.onFinish(what, target.getAbsolutePath());
            }
        });
    }

    /**
     * These headers carry only the status code, with none of the fields the server sent; NoHttp
     * hands onStart the server's own response headers.
     */
    private static Headers headers(final int code) {
        return new Headers() {
            @Override
            public int getResponseCode() {
                return code;
            }
        };
    }

    private static void postCancel(final int what, final DownloadListener listener) {
        Poster.post(new Runnable() {
            @Override
            public void run() {
                listener.onCancel(what);
            }
        });
    }
}
