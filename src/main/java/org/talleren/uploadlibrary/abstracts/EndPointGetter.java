package org.talleren.uploadlibrary.abstracts;

import org.talleren.uploadlibrary.entity.FileUploadInfo;

/**
 * Chooses the upload endpoint per file, so different files may go to different servers.
 */
public interface EndPointGetter {
    /**
     * the server url the given file is uploaded to
     * @return
     */
    String getServerUrl(FileUploadInfo info);
}
