/* Stand-in for Crosswalk (org.xwalk.core), which no registry serves: the history of an XWalkView's android.webkit.WebView. */
package org.xwalk.core;

import android.webkit.WebView;

public class XWalkNavigationHistory {
    private final WebView webView;

    XWalkNavigationHistory(WebView webView) {
        this.webView = webView;
    }

    public void clear() {
        webView.clearHistory();
    }
}
