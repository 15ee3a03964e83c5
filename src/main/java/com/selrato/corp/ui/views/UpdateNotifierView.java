/*
 * Receives update notices: a newer remote version with message, force flag and URL, or an offline
 * file.
 */
package com.selrato.corp.ui.views;

import java.io.File;

public interface UpdateNotifierView {
    void hasUpdate(int newVersionCode, String newVersionMessage, boolean forceUpdate, String nextUrl);
    void offlineUpdate(Integer offlineVersionCode, File file);
}
