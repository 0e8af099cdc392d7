// Stand-in for the coolerfall android-http-download-manager (com.coolerfall.download), not the real library:
// downloads each added request's URL with HttpURLConnection on a background thread (one at a time, in order)
// into its destination file (written to "<file>.tmp" first, then renamed) and calls the request's listener on
// the main thread. Failures report the HTTP status code, or 0 when no answer arrived.
package com.coolerfall.download;

import android.os.Handler;
import android.os.Looper;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

/**
 * Runs each queued request on one daemon thread and posts every listener call to the main looper;
 * unlike the library, it never retries a failed download, so onRetry is never called.
 */
public class DownloadManager {

    private static final int TIMEOUT_MS = 20000;
    private static final long PROGRESS_INTERVAL_MS = 300;

    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final ExecutorService executor = Executors.newSingleThreadExecutor(new ThreadFactory() {
        @Override
        public Thread newThread(Runnable r) {
            Thread thread = new Thread(r, "DownloadManager");
            thread.setDaemon(true);
            return thread;
        }
    });

    public DownloadManager() {
    }

    /** Queues the download and returns its id. */
    public int add(final DownloadRequest request) {
        executor.execute(new Runnable() {
            @Override
            public void run() {
                download(request);
            }
        });
        return request.getDownloadId();
    }

    private void download(DownloadRequest request) {
        final int id = request.getDownloadId();
        final DownloadListener listener = request.getDownloadListener();
        File dest = new File(request.getDestFilePath());
        File tmp = new File(dest.getPath() + ".tmp");
        HttpURLConnection connection = null;
        int statusCode = 0;
        try {
            connection = (HttpURLConnection) new URL(request.getUrl()).openConnection();
            connection.setConnectTimeout(TIMEOUT_MS);
            connection.setReadTimeout(TIMEOUT_MS);
            statusCode = connection.getResponseCode();
            if (statusCode < 200 || statusCode >= 300) {
                fail(listener, id, statusCode, "HTTP " + statusCode + " " + connection.getResponseMessage());
                return;
            }
            final long total = connection.getContentLengthLong();
            post(new Runnable() {
                @Override
                public void run() {
                    if (listener != null) {
                        listener.onStart(id, total);
                    }
                }
            });

            File dir = dest.getParentFile();
            if (dir != null && !dir.isDirectory() && !dir.mkdirs()) {
                throw new IOException("cannot create " + dir);
            }
            InputStream in = connection.getInputStream();
            OutputStream out = new FileOutputStream(tmp);
            long written = 0;
            long lastProgress = 0;
            try {
                byte[] buffer = new byte[8192];
                int n;
                while ((n = in.read(buffer)) != -1) {
                    out.write(buffer, 0, n);
                    written += n;
                    long now = System.currentTimeMillis();
                    if (now - lastProgress >= PROGRESS_INTERVAL_MS) {
                        lastProgress = now;
                        progress(listener, id, written, total);
                    }
                }
            } finally {
                out.close();
                in.close();
            }
            if (total >= 0 && written != total) {
                throw new IOException("got " + written + " of " + total + " bytes");
            }
            if (dest.exists() && !dest.delete() || !tmp.renameTo(dest)) {
                throw new IOException("cannot write " + dest);
            }
            progress(listener, id, written, total);
            final String path = dest.getAbsolutePath();
            post(new Runnable() {
                @Override
                public void run() {
                    if (listener != null) {
                        listener.onSuccess(id, path);
                    }
                }
            });
        } catch (IOException e) {
            tmp.delete();
            fail(listener, id, statusCode, e.toString());
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
    }

    private void progress(final DownloadListener listener, final int id, final long written, final long total) {
        post(new Runnable() {
            @Override
            public void run() {
                if (listener != null) {
                    listener.onProgress(id, written, total);
                }
            }
        });
    }

    private void fail(final DownloadListener listener, final int id, final int statusCode, final String message) {
        post(new Runnable() {
            @Override
            public void run() {
                if (listener != null) {
                    listener.onFailure(id, statusCode, message);
                }
            }
        });
    }

    private void post(Runnable runnable) {
        mainHandler.post(runnable);
    }
}
