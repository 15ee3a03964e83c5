/*
 * Callback taking a FileUploadInfo; the delegate hands it to UploadService.
 */
package org.talleren.uploadlibrary.abstracts;

import org.talleren.uploadlibrary.entity.FileUploadInfo;

public interface OnUpdateInfo {
    void onUpdateUploadFileInfo(FileUploadInfo info);
}
