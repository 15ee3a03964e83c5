package org.talleren.uploadlibrary.abstracts;

import org.talleren.uploadlibrary.entity.FileUploadInfo;

/**
 * Request parameters for one file; the concrete type is left to the implementation.
 */
public interface ParamsGetter {
    /**
     * get params of a request
     * @return
     */
    Object getRequestParams(FileUploadInfo uploadInfo);

}
