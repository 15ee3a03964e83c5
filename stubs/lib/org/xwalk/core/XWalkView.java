/* Stand-in for Crosswalk (org.xwalk.core), which no registry serves: a FrameLayout holding an
 * android.webkit.WebView, whose client events reach the XWalkUIClient and XWalkResourceClient.
 * Objects whose methods carry org.xwalk.core.JavascriptInterface reach the page through one bridge
 * object (android's annotation) and a script that defines window[name] on every page start and finish. */
package org.xwalk.core;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.util.AttributeSet;
import android.view.View;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;

import org.json.JSONArray;

import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.Map;

/**
 * Forwards to one android WebView and turns its client callbacks into XWalkUIClient and
 * XWalkResourceClient calls; an onReceivedError marks the next onPageLoadStopped as FAILED.
 */
public class XWalkView extends FrameLayout {
    public static final int RELOAD_NORMAL = 0;
    public static final int RELOAD_IGNORE_CACHE = 1;
    private static final String BRIDGE = "__xwalkBridge";

    private final WebView webView;
    private final XWalkSettings settings;
    private final Map<String, Object> interfaces = new HashMap<String, Object>();
    private XWalkUIClient uiClient;
    private XWalkResourceClient resourceClient;
    private View customView;
    private boolean loadFailed;

    public XWalkView(Context context) {
        this(context, null);
    }

    public XWalkView(Context context, AttributeSet attrs) {
        super(context, attrs);
        webView = new WebView(context);
        addView(webView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        settings = new XWalkSettings(webView.getSettings());
        webView.addJavascriptInterface(new Bridge(interfaces), BRIDGE);
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                return resourceClient != null && resourceClient.shouldOverrideUrlLoading(XWalkView.this, url);
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                loadFailed = false;
                injectInterfaces();
                if (resourceClient != null) resourceClient.onLoadStarted(XWalkView.this, url);
                if (uiClient != null) uiClient.onPageLoadStarted(XWalkView.this, url);
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                injectInterfaces();
                if (resourceClient != null) resourceClient.onLoadFinished(XWalkView.this, url);
                if (uiClient != null) uiClient.onPageLoadStopped(XWalkView.this, url,
                        loadFailed ? XWalkUIClient.LoadStatus.FAILED : XWalkUIClient.LoadStatus.FINISHED);
            }

            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                loadFailed = true;
                if (resourceClient != null) resourceClient.onReceivedLoadError(XWalkView.this, errorCode, description, failingUrl);
            }
        });
        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                if (resourceClient != null) resourceClient.onProgressChanged(XWalkView.this, newProgress);
            }

            @Override
            public void onShowCustomView(View view, CustomViewCallback callback) {
                customView = view;
                addView(view, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
                if (uiClient != null) uiClient.onFullscreenToggled(XWalkView.this, true);
            }

            @Override
            public void onHideCustomView() {
                if (customView != null) removeView(customView);
                customView = null;
                if (uiClient != null) uiClient.onFullscreenToggled(XWalkView.this, false);
            }
        });
    }

    public void loadUrl(String url) {
        webView.loadUrl(url);
    }

    public void loadUrl(String url, Map<String, String> additionalHttpHeaders) {
        webView.loadUrl(url, additionalHttpHeaders);
    }

    public String getUrl() {
        return webView.getUrl();
    }

    public void reload(int mode) {
        // Unlike Crosswalk, which reloads past the cache, this clears only WebView's in-memory
        // cache, keeping disk files, and then does an ordinary reload.
        if (mode == RELOAD_IGNORE_CACHE) webView.clearCache(false);
        webView.reload();
    }

    public void evaluateJavascript(String script, ValueCallback<String> callback) {
        webView.evaluateJavascript(script, callback);
    }

    public void addJavascriptInterface(Object object, String name) {
        // Takes effect only when the next page start or finish injects the wrappers again; a page
        // that is already loaded keeps its old window objects.
        interfaces.put(name, object);
    }

    /** The object registered under name, as the page reaches it. */
    public Object getJavascriptInterface(String name) {
        return interfaces.get(name);
    }

    public void setUIClient(XWalkUIClient client) {
        uiClient = client;
    }

    public void setResourceClient(XWalkResourceClient client) {
        resourceClient = client;
    }

    public XWalkSettings getSettings() {
        return settings;
    }

    public XWalkNavigationHistory getNavigationHistory() {
        return new XWalkNavigationHistory(webView);
    }

    public void clearCache(boolean includeDiskFiles) {
        webView.clearCache(includeDiskFiles);
    }

    /** WebView cannot drop one file, so the whole cache goes. */
    public void clearCacheForSingleFile(String url) {
        webView.clearCache(true);
    }

    /**
     * Empty, so results such as file chooser picks, which Crosswalk handles here, are dropped.
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    }

    public void onDestroy() {
        webView.destroy();
    }

    private void injectInterfaces() {
        StringBuilder js = new StringBuilder("(function(){var o;");
        for (Map.Entry<String, Object> e : interfaces.entrySet()) {
            js.append("o={};");
            for (Method m : e.getValue().getClass().getMethods()) {
                if (m.isAnnotationPresent(JavascriptInterface.class)) {
                    js.append("o.").append(m.getName()).append("=function(){return ").append(BRIDGE)
                            .append(".call('").append(e.getKey()).append("','").append(m.getName())
                            .append("',JSON.stringify(Array.prototype.slice.call(arguments)));};");
                }
            }
            js.append("window['").append(e.getKey()).append("']=o;");
        }
        webView.evaluateJavascript(js.append("})();").toString(), null);
    }

    /** Public, as the WebView reaches it by reflection. */
    public static final class Bridge {
        private final Map<String, Object> interfaces;

        Bridge(Map<String, Object> interfaces) {
            this.interfaces = interfaces;
        }

        /** Calls the annotated method of that name and argument count; arguments go as strings. */
        @android.webkit.JavascriptInterface
        public String call(String name, String method, String args) throws Exception {
            Object target = interfaces.get(name);
            JSONArray a = new JSONArray(args);
            for (Method m : target.getClass().getMethods()) {
                if (m.getName().equals(method) && m.getParameterTypes().length == a.length()
                        && m.isAnnotationPresent(JavascriptInterface.class)) {
                    Object[] v = new Object[a.length()];
                    // Every argument reaches Java as a string or null, and methods match by name
                    // and count only, so unlike Crosswalk's typed conversion, an annotated method
                    // taking int or boolean fails in invoke.
                    for (int i = 0; i < v.length; i++) v[i] = a.isNull(i) ? null : a.get(i).toString();
                    Object r = m.invoke(target, v);
                    return r == null ? null : r.toString();
                }
            }
            return null;
        }
    }
}
