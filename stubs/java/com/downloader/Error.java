// Stand-in for PRDownloader's Error (the library is not served); named in README.md.
package com.downloader;

/**
 * Why a download failed: the server's answer for an HTTP error status, otherwise the text of the
 * connection or file error.
 */
public class Error {
    private final String serverErrorMessage;

    public Error(String serverErrorMessage) {
        this.serverErrorMessage = serverErrorMessage;
    }

    public String getServerErrorMessage() {
        return serverErrorMessage;
    }
}
