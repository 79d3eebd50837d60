// Stand-in for PRDownloader's OnStartOrResumeListener (the library is not served); named in README.md.
package com.downloader;

public interface OnStartOrResumeListener {
    void onStartOrResume();
}
