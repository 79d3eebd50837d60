/*
 * Tracks one download by key and URL, holding its current state and the id PRDownloader assigned
 * so the download can be cancelled.
 */
package network.download;

import com.downloader.PRDownloader;

public class DownloadRequest {
    private String key;
    private String requestUrl;
    /**
     * Stays -1 until setDownloadId records a real id; cancel treats -1 as no download started yet.
     */
    private int downloadId = -1;

    public enum STATE {
        WAIT,
        PROCESS,
        SUCCESS,
        FAILURE,
        CANCELED
    }

    public STATE requestState = STATE.WAIT;

    public DownloadRequest(String key, String url) {
        this.key = key;
        requestUrl = url;
    }

    /**
     * The state becomes CANCELED whether or not an id exists, but PRDownloader.cancel is called
     * only once an id has been assigned.
     */
    public void cancel() {
        requestState = STATE.CANCELED;
        if(downloadId != -1) {
            PRDownloader.cancel(downloadId);
        }
    }

    public STATE getRequestState() {
        return requestState;
    }

    public void setRequestState(STATE requestState) {
        this.requestState = requestState;
    }

    public boolean isCanceled() {
        return requestState == STATE.CANCELED;
    }

    public String getRequestUrl() {
        return requestUrl;
    }

    public String getKey() {
        return key;
    }

    public int getDownloadId() {
        return downloadId;
    }

    public void setDownloadId(int downloadId) {
        this.downloadId = downloadId;
    }
}
