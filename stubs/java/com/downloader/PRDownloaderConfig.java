// Stand-in for PRDownloader's PRDownloaderConfig (the library is not served); named in README.md.
package com.downloader;

/**
 * Timeouts in milliseconds for every download.
 */
public class PRDownloaderConfig {
    private int readTimeout = 20_000;
    private int connectTimeout = 20_000;

    public static Builder newBuilder() {
        return new Builder();
    }

    public int getReadTimeout() {
        return readTimeout;
    }

    public int getConnectTimeout() {
        return connectTimeout;
    }

    public static class Builder {
        private final PRDownloaderConfig config = new PRDownloaderConfig();

        public Builder setReadTimeout(int readTimeout) {
            config.readTimeout = readTimeout;
            return this;
        }

        public Builder setConnectTimeout(int connectTimeout) {
            config.connectTimeout = connectTimeout;
            return this;
        }

        /**
         * This stand-in never resumes a download, so it keeps no database and the flag changes
         * nothing.
         */
        public Builder setDatabaseEnabled(boolean databaseEnabled) {
            return this;
        }

        public PRDownloaderConfig build() {
            return config;
        }
    }
}
