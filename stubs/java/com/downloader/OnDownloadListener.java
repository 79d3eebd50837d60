// Stand-in for PRDownloader's OnDownloadListener (the library is not served); named in README.md.
package com.downloader;

public interface OnDownloadListener {
    void onDownloadComplete();

    void onError(Error error);
}
