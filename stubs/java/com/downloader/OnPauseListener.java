// Stand-in for PRDownloader's OnPauseListener (the library is not served); named in README.md.
package com.downloader;

public interface OnPauseListener {
    void onPause();
}
