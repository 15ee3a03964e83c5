/*
 * Lets page JavaScript share content through Android. Plain text goes to the system share chooser,
 * and text with an image passes through the overloads down to SimpleShareHelper.
 */
package com.selrato.corp.utils;

import android.app.Activity;
import android.content.Intent;

import com.orhanobut.logger.Logger;

import org.xwalk.core.JavascriptInterface;

/**
 * 主要对外提供分享功能
 */
public class JsBridgeUtil {

    public static final String OBJ="util";
    private Activity context;

    public JsBridgeUtil(Activity context) {
        this.context = context;
    }

    @JavascriptInterface
    public void shareText(String content) {
        Intent shareIntent = new Intent(Intent.ACTION_SEND);
        shareIntent.setType("text/plain");
        shareIntent.putExtra(Intent.EXTRA_TEXT, content);
        context.startActivity(Intent.createChooser(shareIntent, "分享到"));
    }


    /**
     * Splits at the first "http": for "Watch live http...", linkStart is 11, the text is "Watch
     * live " and the link is everything from http on.
     */
    @JavascriptInterface
    public void shareTextAndImage(String title, String imageUrl) {
        // A title with no link is shared whole, with an empty link.
        int linkStart = title.contains("http") ? title.indexOf("http") : title.length();
        String url = title.substring(linkStart,title.length());
        String text = title.substring(0,linkStart);
        shareTextAndImage(text,imageUrl,url);
    }

    /**
     * Uses title as both the title and the body text.
     */
    @JavascriptInterface
    public void shareTextAndImage(String title,String imageUrl,String url){
        shareTextAndImage(title,title,imageUrl,url);
    }

    /**
     * Only logs the arguments; the sharing itself is done by SimpleShareHelper.
     */
    @JavascriptInterface
    public void shareTextAndImage(String title,String text,final String imageUrl,String url) {
        Logger.d("分享标题:  "+title+"  分享文本："+text+ "  分享图片："+imageUrl+ "  分享链接："+url);
        Logger.d("开始下载图片: " + imageUrl);
        SimpleShareHelper.shareTextAndImage(context,title,text,imageUrl,url);
    }

}
