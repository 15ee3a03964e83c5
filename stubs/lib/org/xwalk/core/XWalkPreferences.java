/* Stand-in for Crosswalk (org.xwalk.core), which no registry serves: the remote debugging switch, handed on to WebView. */
package org.xwalk.core;

import android.webkit.WebView;

public class XWalkPreferences {
    public static final String REMOTE_DEBUGGING = "remote-debugging";

    /**
     * Only REMOTE_DEBUGGING has an effect here; Crosswalk accepts further keys.
     */
    public static void setValue(String key, boolean enabled) {
        if (REMOTE_DEBUGGING.equals(key)) {
            WebView.setWebContentsDebuggingEnabled(enabled);
        }
    }
}
