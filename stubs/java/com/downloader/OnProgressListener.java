// Stand-in for PRDownloader's OnProgressListener (the library is not served); named in README.md.
package com.downloader;

public interface OnProgressListener {
    void onProgress(Progress progress);
}
