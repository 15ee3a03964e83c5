package org.talleren.uploadlibrary.entity;

import org.talleren.uploadlibrary.abstracts.FileInfo;
import org.talleren.uploadlibrary.abstracts.RequestParamsGetter;
import org.talleren.uploadlibrary.converter.UploadResultConverter;

/**
 * One file to upload and its state: status is an UploadStatusCode, progress and total count
 * bytes while uploading, response is the server's answer (converted, when a converter is set)
 * once complete.
 */
public class FileUploadInfo implements FileInfo {
    public String fileAbsolutePath;
    public String tag;
    public String response;
    /**
     * CANCELED is final: UploadService's callbacks change nothing once it is set.
     */
    public int status;
    /**
     * Reported in bytes by the upload itself. Download progress never reaches these fields.
     */
    public long progress;
    public long total;
    /** Overrides the service's default URL and parameters for this file, when set. */
    public RequestParamsGetter paramsGetter;
    /**
     * When null, the raw answer text is stored in response unchanged.
     */
    public UploadResultConverter<String, String> uploadResultConverter;

    /**
     * The setters return this so a file can be set up in one chain.
     */
    public FileUploadInfo setFileAbsolutePath(String fileAbsolutePath) {
        this.fileAbsolutePath = fileAbsolutePath;
        return this;
    }

    public FileUploadInfo setTag(String tag) {
        this.tag = tag;
        return this;
    }

    public FileUploadInfo setParamsGetter(RequestParamsGetter paramsGetter) {
        this.paramsGetter = paramsGetter;
        return this;
    }

    public FileUploadInfo setUploadResultConverter(UploadResultConverter<String, String> converter) {
        this.uploadResultConverter = converter;
        return this;
    }

    @Override
    public String toString() {
        return "FileUploadInfo{fileAbsolutePath='" + fileAbsolutePath + "', tag='" + tag + "', status=" + status
                + ", progress=" + progress + ", total=" + total + ", response='" + response + "'}";
    }
}
