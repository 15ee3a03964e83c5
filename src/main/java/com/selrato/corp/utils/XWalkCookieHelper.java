/*
 * Reads the XWalk cookie string for one endpoint into a name-to-value map. Call readIntoMap before
 * getId or getKey, because the map starts empty and is cleared and refilled on each read.
 */
package com.selrato.corp.utils;

import android.text.TextUtils;

import com.selrato.corp.app.Qtv4App;

import java.util.HashMap;

import org.xwalk.core.XWalkCookieManager;
import org.xwalk.core.XWalkView;

/**
 * 读取XWalk中指定地址的cookie
 */
public class XWalkCookieHelper {
    /**
     * Created on the first readIntoMap and shared by every instance afterwards.
     */
    public static XWalkView webview = null;
    private static XWalkCookieHelper INSTANCE=null;
    XWalkCookieManager cookieManager;
    HashMap<String,String> cookies=new HashMap<>();
    private String endpoint;

    public XWalkCookieHelper(String endpoint) {
        this.endpoint=endpoint;
        cookieManager = new XWalkCookieManager();
    }

    /**
     * Each call replaces the stored INSTANCE with a new helper.
     */
    public static XWalkCookieHelper newInstance(String endpoint){
        INSTANCE=new XWalkCookieHelper(endpoint);
        return  INSTANCE;
    }

    public XWalkCookieHelper readIntoMap(){
        cookies.clear();
        if (null == webview) {
            webview = new XWalkView(Qtv4App.mInstance);
        }
        String cookie = cookieManager.getCookie(endpoint);
        if(!TextUtils.isEmpty(cookie)){
            String[] split = cookie.split("; ");
            // Pairs are walked last to first, so an earlier duplicate wins: "id=7; id=9" leaves id
            // as 7. Splitting at the first "=" maps "a=b=c" to "b=c", and a pair without "=" maps
            // to an empty value.
            for(int i=split.length-1;i>=0;i--){
                String[] splitkv = split[i].split("=", 2);
                cookies.put(splitkv[0], splitkv.length > 1 ? splitkv[1] : "");
            }
        }
        return this;
    }

    public String getId(){
        // Returns null when there is no id cookie or readIntoMap has not run.
        return cookies.get("id");
    }


    public String getKey(String cookieName) {
        return cookies.get(cookieName);
    }
}
