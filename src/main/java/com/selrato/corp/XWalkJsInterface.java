/*
 * Exposes methods to JavaScript in a Crosswalk web view. It offers the OS version, a JSON object
 * of device details with a hashed fingerprint, string storage through Persistent under
 * "_web_user_live_data", and cache clearing. setWebView must be called before the page clears the
 * cache, because the cache methods use that field. Both cache methods run their view call on the
 * activity's UI thread.
 */
package com.selrato.corp;

import android.app.Activity;
import android.content.Context;
import android.os.Build;
import android.telephony.TelephonyManager;

import com.orhanobut.logger.Logger;
import com.galdarix.staff.client.cipher.MD5Digist;
import com.galdarix.staff.client.util.Persistent;

import org.json.JSONObject;
import org.xwalk.core.JavascriptInterface;
import org.xwalk.core.XWalkView;

public class XWalkJsInterface {

    Persistent persistent;

    public XWalkJsInterface(Activity context) {
        this.ctx = context;
        persistent = new Persistent(context, "_web_user_live_data");
    }

    private Activity ctx;

    @JavascriptInterface
    public String getSystemVersion() {
        // At API level 23 this returns "android-23".
        String version = "android-" + Build.VERSION.SDK_INT;
        Logger.d("[SystemVersion: " + version + "]");
        return version;
    }

    @JavascriptInterface
    public String getSystemInfomation() {
        JSONObject ret = new JSONObject();

        // Gets the telephony service from the application instance rather than from the stored
        // activity.
        TelephonyManager telephonyManager = ((TelephonyManager) PreparedApplication.mInstance.getSystemService(Context.TELEPHONY_SERVICE));
        String imei = telephonyManager.getDeviceId() + Build.FINGERPRINT;

        // The device id and build fingerprint are joined and hashed, so the page receives only the
        // hash, not either raw value.
        final String fingerprint = MD5Digist.getMD5Hash(imei);
        try {
            ret.put("brand", Build.BRAND);
            ret.put("model", Build.MODEL);
            ret.put("display", Build.DISPLAY);
            ret.put("product", Build.PRODUCT);
            ret.put("fingerprint", fingerprint);
        } catch (Exception e) {
            e.printStackTrace();
           return "{\"err\":\"Get system information failed\" " + e.getLocalizedMessage() + "}";
        }
        return ret.toString();
    }

    @JavascriptInterface
    public void putStringTo(String key, String value) {
        persistent.putString(key, value);
    }

    @JavascriptInterface
    public String getStringFrom(String key) {
        // null is passed as the default for keys that have no stored value.
        return persistent.getString(key, null);
    }

    @JavascriptInterface
    public void clearCache() {
        ctx.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    // If setWebView was never called, the resulting NullPointerException is caught
                    // here and only printed.
                    webView.clearCache(true);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    @JavascriptInterface
    public void clearCacheByUrl(final String url) {
        ctx.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    webView.clearCacheForSingleFile(url);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    private XWalkView webView;

    public XWalkJsInterface setWebView(XWalkView xWalkView) {
        this.webView = xWalkView;
        return this;
    }
}
