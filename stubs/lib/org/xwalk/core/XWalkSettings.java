/* Stand-in for Crosswalk (org.xwalk.core), which no registry serves: settings handed on to android.webkit.WebSettings. */
package org.xwalk.core;

import android.webkit.WebSettings;

/**
 * Passes each call straight to the wrapped WebSettings, so values and defaults are WebView's.
 */
public class XWalkSettings {
    public static final int LOAD_DEFAULT = WebSettings.LOAD_DEFAULT;

    public enum LayoutAlgorithm { NORMAL, SINGLE_COLUMN, NARROW_COLUMNS, TEXT_AUTOSIZING }

    private final WebSettings s;

    XWalkSettings(WebSettings settings) {
        s = settings;
    }

    public void setAllowContentAccess(boolean allow) {
        s.setAllowContentAccess(allow);
    }

    public void setAllowFileAccess(boolean allow) {
        s.setAllowFileAccess(allow);
    }

    public void setAllowFileAccessFromFileURLs(boolean allow) {
        s.setAllowFileAccessFromFileURLs(allow);
    }

    public void setAllowUniversalAccessFromFileURLs(boolean allow) {
        s.setAllowUniversalAccessFromFileURLs(allow);
    }

    public void setDatabaseEnabled(boolean enabled) {
        s.setDatabaseEnabled(enabled);
    }

    public void setMediaPlaybackRequiresUserGesture(boolean require) {
        s.setMediaPlaybackRequiresUserGesture(require);
    }

    public void setJavaScriptEnabled(boolean enabled) {
        s.setJavaScriptEnabled(enabled);
    }

    public void setJavaScriptCanOpenWindowsAutomatically(boolean enabled) {
        s.setJavaScriptCanOpenWindowsAutomatically(enabled);
    }

    public void setLayoutAlgorithm(LayoutAlgorithm l) {
        // Maps by constant name; all four names exist in WebSettings.LayoutAlgorithm, so valueOf
        // finds each.
        s.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.valueOf(l.name()));
    }

    public void setCacheMode(int mode) {
        s.setCacheMode(mode);
    }

    public void setUseWideViewPort(boolean use) {
        s.setUseWideViewPort(use);
    }

    public String getUserAgentString() {
        return s.getUserAgentString();
    }

    public void setUserAgentString(String ua) {
        s.setUserAgentString(ua);
    }
}
