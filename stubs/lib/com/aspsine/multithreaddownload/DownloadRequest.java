/* Stand-in for multithreaddownload (com.aspsine.multithreaddownload), which no registry serves:
   what to download (uri) and where to (folder/title). */
package com.aspsine.multithreaddownload;

import java.io.File;

public class DownloadRequest {
    final String uri;
    final File folder;
    final CharSequence title;
    final boolean scannable;

    private DownloadRequest(Builder b) {
        uri = b.uri;
        folder = b.folder;
        title = b.title;
        scannable = b.scannable;
    }

    @Override
    public String toString() {
        return "DownloadRequest{" + uri + " -> " + new File(folder, String.valueOf(title)) + "}";
    }

    public static class Builder {
        private String uri;
        private File folder;
        private CharSequence title;
        private boolean scannable;

        /** The file name in the folder. */
        public Builder setTitle(CharSequence title) {
            this.title = title;
            return this;
        }

        public Builder setUri(String uri) {
            this.uri = uri;
            return this;
        }

        public Builder setFolder(File folder) {
            this.folder = folder;
            return this;
        }

        /** When true the finished file is handed to the media scanner. */
        public Builder setScannable(boolean scannable) {
            this.scannable = scannable;
            return this;
        }

        public DownloadRequest build() {
            return new DownloadRequest(this);
        }
    }
}
