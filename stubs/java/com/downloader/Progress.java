// Stand-in for PRDownloader's Progress (the library is not served); named in README.md.
package com.downloader;

/**
 * Bytes written so far and the size the server announced (-1 when it gave none).
 */
public class Progress {
    public long currentBytes;
    public long totalBytes;

    public Progress(long currentBytes, long totalBytes) {
        this.currentBytes = currentBytes;
        this.totalBytes = totalBytes;
    }
}
