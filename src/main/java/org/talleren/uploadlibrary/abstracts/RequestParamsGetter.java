/*
 * Combines per-file request parameters and server URL lookup in one interface.
 */
package org.talleren.uploadlibrary.abstracts;

public interface RequestParamsGetter extends ParamsGetter,EndPointGetter {
}
