/* Stand-in for multithreaddownload (com.aspsine.multithreaddownload), which no registry serves:
   each download runs on one thread; maxThreadNum downloads run at once. */
package com.aspsine.multithreaddownload;

public class DownloadConfiguration {
    int maxThreadNum = 3;

    /** Threads per download: always one here. */
    public void setThreadNum(int threadNum) {
    }

    public void setMaxThreadNum(int maxThreadNum) {
        this.maxThreadNum = maxThreadNum;
    }
}
