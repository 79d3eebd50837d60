// Stand-in for PRDownloader's PRDownloader (the library is not served); named in README.md.
package com.downloader;

import android.content.Context;

/**
 * Entry point: downloads a url into a file in a folder over HTTP and keeps the running ones so
 * that they can be cancelled by id.
 */
public class PRDownloader {
    private static PRDownloaderConfig config = PRDownloaderConfig.newBuilder().build();

    public static void initialize(Context context, PRDownloaderConfig downloaderConfig) {
        // Context is ignored here; PRDownloader opens its database with it.
        config = downloaderConfig;
    }

    static PRDownloaderConfig getConfig() {
        return config;
    }

    public static DownloadRequestBuilder download(String url, String dirPath, String fileName) {
        return new DownloadRequestBuilder(url, dirPath, fileName);
    }

    public static void cancel(int downloadId) {
        DownloadRequest request = DownloadRequest.getRunning(downloadId);
        if (request != null) {
            request.cancel();
        }
    }

    public static void cancelAll() {
        DownloadRequest.cancelAllRunning();
    }
}
