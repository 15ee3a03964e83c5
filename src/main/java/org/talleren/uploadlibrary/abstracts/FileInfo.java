package org.talleren.uploadlibrary.abstracts;

/**
 * uploading tasks.
 */
public interface FileInfo {

}
