// Stand-in for PRDownloader's OnCancelListener (the library is not served); named in README.md.
package com.downloader;

public interface OnCancelListener {
    void onCancel();
}
