/*
 * Runs file downloads one at a time through PRDownloader. requestDownload either starts a request
 * at once or queues it, and each finish, failure or cancel of the running request clears
 * currentDownloadRequest and pulls the next one from the head of the queue. Requests are
 * identified by key, and a key that is already running or queued is ignored. Completion, cancel
 * and failure are posted to the registered IDownloadListener objects on the UI handler, while
 * progress goes straight out from the progress callback. Files land in a shared HubTalk folder, or
 * in the app's own external files directory on releases newer than Android Q.
 */
package helper;

import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.text.TextUtils;

import com.velvemex.hubtalk.MyApplication;
import com.downloader.OnCancelListener;
import com.downloader.OnDownloadListener;
import com.downloader.OnPauseListener;
import com.downloader.OnProgressListener;
import com.downloader.OnStartOrResumeListener;
import com.downloader.PRDownloader;
import com.downloader.Progress;

import java.io.File;
import java.util.ArrayList;

import network.download.DownloadRequest;

public class DownloadHelper {
    /**
     * Listeners receive events for every request, not only for keys they asked for.
     */
    public interface IDownloadListener {
        public void onDownloadComplete(DownloadRequest request);

        public void onDownloadProgress(DownloadRequest request, long current, long total);

        public void onDownloadCanceled(DownloadRequest request);

        public void onDownloadFail(DownloadRequest request, String msg);
    }

    private static final String tag = "DownloadHelper";
    private static DownloadHelper instance = null;
    /**
     * Shared storage target used up to Android Q; later releases use the app-specific directory
     * instead, in both getDownloadedFilePath and download.
     */
    public static final String DOWNLOAD_PATH = Environment.getExternalStorageDirectory().getAbsolutePath() + "/HubTalk/";
    /**
     * The request being downloaded now, or null when idle; new requests queue only while this is
     * set.
     */
    private DownloadRequest currentDownloadRequest;
    /**
     * Pending requests in FIFO order; index 0 is started next.
     */
    private volatile ArrayList<DownloadRequest> requests;

    /**
     * Byte count at the last reported progress, used to throttle progress events; it is shared by
     * all downloads and is not reset between them.
     */
    private long prevByte = 0;
    private final ArrayList<IDownloadListener> downloadListeners;

    public DownloadHelper() {
        requests = new ArrayList<>();
        downloadListeners = new ArrayList<>();
    }

    /**
     * Double-checked lazy creation; the public constructor can still make separate instances with
     * their own queues.
     */
    public static DownloadHelper getSingleInstance() {
        if (instance == null) {
            synchronized (DownloadHelper.class) {
                if (instance == null) {
                    instance = new DownloadHelper();
                }
            }
        }
        return instance;
    }

    public void addDownloadListener(IDownloadListener listener) {
        synchronized (downloadListeners) {
            // Adding the same listener twice is ignored, so each one gets a single event per
            // change.
            if (downloadListeners.contains(listener)) return;

            downloadListeners.add(listener);
        }
    }

    public void removeDownloadListener(IDownloadListener listener) {
        synchronized (downloadListeners) {
            if (downloadListeners.size() == 0) return;

            downloadListeners.remove(listener);
        }
    }

    /**
     * Runs the listeners synchronously on the caller's thread while holding the list lock; an
     * exception from one listener ends the loop for the rest of that event.
     */
    private void sendDownloadProgressEvent(final DownloadRequest item, final long current, final long total) {
        synchronized (downloadListeners) {
            try {
                if (downloadListeners.size() == 0) return;

                for (IDownloadListener listener : downloadListeners) {
                    if (listener != null) {
                        listener.onDownloadProgress(item, current, total);
                    }
                }
            } catch (Exception ignored) {
            }
        }
    }

    /**
     * A copy of the listener list is walked later on the UI thread, outside this lock.
     */
    private void sendDownloadComplete(final DownloadRequest item) {
        synchronized (downloadListeners) {
            try {
                if (downloadListeners.size() == 0) return;

                // Because the work is posted, the listeners run after this method returns, and the
                // copy taken inside run reflects registrations at that later time.
                MyApplication.getUiHandler().post(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            for (IDownloadListener listener : new ArrayList<>(downloadListeners)) {
                                if (listener != null) {
                                    listener.onDownloadComplete(item);
                                }
                            }
                        } catch (Exception ignored) {
                        }
                    }
                });
            } catch (Exception ignored) {
            }
        }
    }

    private void sendDownloadCanceled(final DownloadRequest item) {
        synchronized (downloadListeners) {
            try {
                if (downloadListeners.size() == 0) return;

                MyApplication.getUiHandler().post(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            for (IDownloadListener listener : new ArrayList<>(downloadListeners)) {
                                if (listener != null) {
                                    listener.onDownloadCanceled(item);
                                }
                            }
                        } catch (Exception ignored) {
                        }
                    }
                });
            } catch (Exception ignored) {
            }
        }
    }

    private void sendDownloadFail(final DownloadRequest item, final String msg) {
        synchronized (downloadListeners) {
            try {
                if (downloadListeners.size() == 0) return;

                MyApplication.getUiHandler().post(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            for (IDownloadListener listener : new ArrayList<>(downloadListeners)) {
                                if (listener != null) {
                                    listener.onDownloadFail(item, msg);
                                }
                            }
                        } catch (Exception ignored) {
                        }
                    }
                });
            } catch (Exception ignored) {
            }
        }
    }

    public void startFileMediaScan(String url) {
        Intent i = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.parse("file://" + url));
        MyApplication.getContext().sendBroadcast(i);
    }

    public boolean isAlreadyDownloadedFile(String url) {
        // An empty url counts as already downloaded, so callers will not try to fetch it.
        if (TextUtils.isEmpty(url)) {
            return true;
        }

        String filePath = getDownloadedFilePath(url);
        File file = new File(filePath);
        return file.exists();
    }

    public String getDownloadedFilePath(String url) {
        String fileName = UploadHelper.getSingleInstance().getFileName(url);
        String filePath = DOWNLOAD_PATH + fileName;
        // Must match the directory chosen in download, or a finished file would not be found; e.g.
        // fileName a.jpg gives DOWNLOAD_PATH + a.jpg up to Q and the external files dir + /a.jpg
        // after it.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.Q) {
            filePath = MyApplication.getContext().getExternalFilesDir("").getAbsolutePath()
                    + "/" + fileName;
        }
        Util.print(tag, "getDownloadedFilePath", filePath);
        return filePath;
    }

    public void requestDownload(String key, String url) {
        Util.print(tag, "requestDownload", key, url);

        if (TextUtils.isEmpty(url)) return;

        // A key matching the running request or any queued one is dropped, so repeated calls do
        // not download the same item twice.
        if (currentDownloadRequest != null) {
            if (currentDownloadRequest.getKey().equals(key)) {
                Util.print(tag, "requestDownload currentDownloadItem");
                return;
            }
        }
        synchronized (requests) {
            for (DownloadRequest item : requests) {
                if (key.equals(item.getKey())) {
                    Util.print(tag, "requestDownload already requested");
                    return;
                }

            }
        }
        DownloadRequest request = new DownloadRequest(key, url);
        // Queued only when something is running; otherwise started at once, which also makes it
        // current.
        if (currentDownloadRequest != null)
            requests.add(request);
        else
            startDownload(request);
    }

    public void requestNextDownload() {

        // Takes the head of the queue under the lock and starts it; with an empty queue nothing
        // changes and the helper stays idle.
        if (requests != null && requests.size() > 0) {
            DownloadRequest nextItem;
            synchronized (requests) {
                nextItem = requests.remove(0);
            }
            startDownload(nextItem);
        }
    }

    /**
     * Cancelling the running request clears it; the next queued one starts when the cancel is
     * reported. A queued request is removed and reported as cancelled right away.
     */
    public void cancelDownload(String key) {
        if (currentDownloadRequest != null) {
            if (currentDownloadRequest.getKey().equals(key)) {
                currentDownloadRequest.cancel();
                currentDownloadRequest = null;
                return;
            }
        }
        synchronized (requests) {
            for (DownloadRequest item : requests) {
                if (key.equals(item.getKey())) {
                    item.cancel();
                    sendDownloadCanceled(item);
                    requests.remove(item);
                    break;
                }

            }
        }
    }

    /**
     * Queued requests are dropped without cancel events; only the running one may report through
     * its onCancel callback. PRDownloader.cancelAll also stops every download the library is
     * running.
     */
    public void cancelAllRequest() {
        if (currentDownloadRequest != null) {
            currentDownloadRequest.cancel();
            currentDownloadRequest = null;
        }

        PRDownloader.cancelAll();
        if (requests != null) {
            synchronized (requests) {
                requests.clear();
            }
        }
    }

    private void startDownload(final DownloadRequest item) {
        // Current is set before the library call, so a requestDownload arriving meanwhile queues
        // instead of starting a second download.
        currentDownloadRequest = item;
        final String url = currentDownloadRequest.getRequestUrl();
        final String fileName = UploadHelper.getSingleInstance().getFileName(url);

        Util.print(tag, "startDownload : " + url);
        final int downloadId = download(currentDownloadRequest, url, fileName);
        currentDownloadRequest.setDownloadId(downloadId);
    }

    // PRDownloader
    private int download(final DownloadRequest downloadRequest, String url, String fileName) {
        String dirPath = DOWNLOAD_PATH;
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.Q) {
            dirPath = MyApplication.getContext().getExternalFilesDir("").getAbsolutePath()
                    + "/";
        }

        Util.print(tag, "download", dirPath + fileName);
        int downloadId = PRDownloader.download(url, dirPath, fileName).build()
                .setOnStartOrResumeListener(new OnStartOrResumeListener() {
                    @Override
                    public void onStartOrResume() {
                        Util.print(tag, "downloadEvent onStartOrResume");
                        // A request cancelled before the library reported its start has already
                        // been cleared from current, so the queue moves on from here.
                        if (downloadRequest.isCanceled()) {
                            requestNextDownload();
                        }
                    }
                }).setOnPauseListener(new OnPauseListener() {
                    @Override
                    public void onPause() {
                        Util.print(tag, "downloadEvent onPause");
                    }
                }).setOnCancelListener(new OnCancelListener() {
                    @Override
                    public void onCancel() {
                        Util.print(tag, "downloadEvent onCancel");
                        sendDownloadCanceled(downloadRequest);
                        // Unless a request has started since (one cancelled before its start has
                        // already moved the queue on), the next queued one starts now.
                        if (currentDownloadRequest == null) {
                            requestNextDownload();
                        }
                    }
                }).setOnProgressListener(new OnProgressListener() {
                    @Override
                    public void onProgress(Progress progress) {
                        // Util.needUpdateNoti weighs the new byte count against prevByte and the
                        // total to decide whether this step is reported; only then is prevByte
                        // advanced.
                        if (Util.needUpdateNoti(progress.currentBytes, prevByte, progress.totalBytes)) {
                            Util.print(tag, "downloadEvent onProgress: " + progress.currentBytes + " of " + progress.totalBytes);
                            prevByte = progress.currentBytes;

                            if (downloadRequest != null) {
                                sendDownloadProgressEvent(downloadRequest, progress.currentBytes, progress.totalBytes);
                            }
                        }
                    }
                }).start(new OnDownloadListener() {
                    @Override
                    public void onDownloadComplete() {
                        Util.print(tag, "downloadEvent onDownloadComplete");

                        sendDownloadComplete(downloadRequest);

                        // Clearing current before requestNextDownload lets the next request become
                        // current.
                        currentDownloadRequest = null;
                        requestNextDownload();
                    }

                    @Override
                    public void onError(com.downloader.Error error) {
                        Util.print(tag, "downloadEvent error", error.getServerErrorMessage());
                        // The failure is reported for whichever request is current at this moment,
                        // and the queue then advances even if none was current.
                        sendDownloadFailEvent(error.getServerErrorMessage());
                    }
                });

        return downloadId;
    }

    private void sendDownloadFailEvent(String msg) {
        if (currentDownloadRequest != null) {
            sendDownloadFail(currentDownloadRequest, msg);
            currentDownloadRequest = null;
        }

        requestNextDownload();
    }
}//end of class
