package org.talleren.uploadlibrary.converter;

/**
 * Turns an upload's raw server answer into the value kept in FileUploadInfo.response.
 */
public interface UploadResultConverter<F, T> {
    /**
     * UploadService calls this only from onSuccess, with the raw answer text.
     */
    T convertFrom(F fromTypeArgs);
}
