// Stand-in for PRDownloader's download request (the library is not served); named in README.md.
package com.downloader;

import android.os.Handler;
import android.os.Looper;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * One download. start() reads the url on its own thread into "name.temp" in the folder and
 * renames it to the name when all is read; every listener is called on the main thread. A
 * cancelled download deletes its part file and reports onCancel instead of an error. Nothing here
 * pauses, so a pause listener is never called.
 */
public class DownloadRequest {
    private static final AtomicInteger nextId = new AtomicInteger(1);
    private static final Map<Integer, DownloadRequest> running = new ConcurrentHashMap<>();

    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final String url;
    private final String dirPath;
    private final String fileName;
    private final int downloadId = nextId.getAndIncrement();
    private volatile boolean canceled;
    private OnStartOrResumeListener onStartOrResumeListener;
    private OnCancelListener onCancelListener;
    private OnProgressListener onProgressListener;
    private OnDownloadListener onDownloadListener;

    DownloadRequest(String url, String dirPath, String fileName) {
        this.url = url;
        this.dirPath = dirPath;
        this.fileName = fileName;
    }

    static DownloadRequest getRunning(int downloadId) {
        return running.get(downloadId);
    }

    static void cancelAllRunning() {
        for (DownloadRequest request : new ArrayList<>(running.values())) {
            request.cancel();
        }
    }

    public DownloadRequest setOnStartOrResumeListener(OnStartOrResumeListener listener) {
        onStartOrResumeListener = listener;
        return this;
    }

    /**
     * The listener is dropped here and nothing ever pauses, unlike PRDownloader, which keeps it
     * and calls it when PRDownloader.pause stops a download so that it can be resumed later.
     */
    public DownloadRequest setOnPauseListener(OnPauseListener listener) {
        return this;
    }

    public DownloadRequest setOnCancelListener(OnCancelListener listener) {
        onCancelListener = listener;
        return this;
    }

    public DownloadRequest setOnProgressListener(OnProgressListener listener) {
        onProgressListener = listener;
        return this;
    }

    public int start(OnDownloadListener listener) {
        onDownloadListener = listener;
        running.put(downloadId, this);
        new Thread(this::run, "PRDownloader-" + downloadId).start();
        return downloadId;
    }

    void cancel() {
        canceled = true;
    }

    private void run() {
        File file = new File(dirPath, fileName);
        File tempFile = new File(dirPath, fileName + ".temp");
        HttpURLConnection connection = null;
        try {
            post(() -> {
                if (onStartOrResumeListener != null) onStartOrResumeListener.onStartOrResume();
            });
            connection = (HttpURLConnection) new URL(url).openConnection();
            connection.setConnectTimeout(PRDownloader.getConfig().getConnectTimeout());
            connection.setReadTimeout(PRDownloader.getConfig().getReadTimeout());
            int code = connection.getResponseCode();
            if (code >= 400) {
                String message = code + " " + connection.getResponseMessage();
                finish(() -> onDownloadListener.onError(new Error(message)));
                return;
            }
            final long total = connection.getContentLengthLong();
            new File(dirPath).mkdirs();
            long current = 0;
            try (InputStream in = connection.getInputStream(); OutputStream out = new FileOutputStream(tempFile)) {
                byte[] buffer = new byte[8192];
                int read;
                while (!canceled && (read = in.read(buffer)) != -1) {
                    out.write(buffer, 0, read);
                    current += read;
                    final Progress progress = new Progress(current, total);
                    post(() -> {
                        if (onProgressListener != null) onProgressListener.onProgress(progress);
                    });
                }
            }
            if (canceled) {
                tempFile.delete();
                finish(() -> {
                    if (onCancelListener != null) onCancelListener.onCancel();
                });
                return;
            }
            if ((file.exists() && !file.delete()) || !tempFile.renameTo(file)) {
                throw new IOException("cannot write " + file);
            }
            finish(() -> onDownloadListener.onDownloadComplete());
        } catch (IOException | RuntimeException e) {
            tempFile.delete();
            finish(() -> {
                if (canceled) {
                    if (onCancelListener != null) onCancelListener.onCancel();
                } else {
                    onDownloadListener.onError(new Error(e.toString()));
                }
            });
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
    }

    private void post(Runnable runnable) {
        mainHandler.post(runnable);
    }

    /**
     * The last event of a download; the id is dropped first so that cancel finds nothing to stop.
     */
    private void finish(Runnable runnable) {
        running.remove(downloadId);
        mainHandler.post(runnable);
    }
}
