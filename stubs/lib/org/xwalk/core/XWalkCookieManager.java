/* Stand-in for Crosswalk (org.xwalk.core), which no registry serves: cookies of android.webkit.CookieManager. */
package org.xwalk.core;

import android.webkit.CookieManager;

public class XWalkCookieManager {

    public String getCookie(String url) {
        return CookieManager.getInstance().getCookie(url);
    }

    public void setCookie(String url, String value) {
        CookieManager.getInstance().setCookie(url, value);
    }
}
