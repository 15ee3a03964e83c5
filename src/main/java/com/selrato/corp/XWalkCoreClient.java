/*
 * Intercepts page navigation: a link whose scheme matches HighLevelXWalkView.SCHEMA opens a native
 * screen through ARouter, and other links get default handling. When the link carries a
 * requestCode, the listener set by setRequestCodeObtained learns the code before the screen
 * starts; a code that is not an integer is reported instead and nothing opens.
 */
package com.selrato.corp;

import android.net.Uri;

import com.alibaba.android.arouter.launcher.ARouter;
import com.selrato.corp.widget.HighLevelXWalkView;
import com.shuyu.gsyvideoplayer.utils.CommonUtil;

import org.xwalk.core.XWalkResourceClient;
import org.xwalk.core.XWalkView;

/**
 * Opens native screens for a page: a link qtv4app://route/PATH starts the route PATH, and with
 * ?requestCode=N starts it for a result with that request code, which is reported first.
 */
public class XWalkCoreClient extends XWalkResourceClient {
    private RequestCodeObtained requestCodeObtained;

    public XWalkCoreClient(XWalkView view) {
        super(view);
    }

    public void setRequestCodeObtained(RequestCodeObtained requestCodeObtained) {
        this.requestCodeObtained = requestCodeObtained;
    }

    @Override
    public boolean shouldOverrideUrlLoading(XWalkView view, String url) {
        Uri uri = Uri.parse(url);
        if (!HighLevelXWalkView.SCHEMA.equals(uri.getScheme())) {
            return super.shouldOverrideUrlLoading(view, url);
        }
        String code = uri.getQueryParameter("requestCode");
        if (code == null) {
            // Without a code the route starts from the view's context, and no result comes back.
            ARouter.getInstance().build(uri.getPath()).navigation(view.getContext());
            return true;
        }
        try {
            int requestCode = Integer.parseInt(code);
            if (requestCodeObtained != null) requestCodeObtained.onRequestCode(requestCode);
            // Starting for a result needs the activity behind the view's context, which
            // scanForActivity finds.
            ARouter.getInstance().build(uri.getPath())
                    .navigation(CommonUtil.scanForActivity(view.getContext()), requestCode);
        } catch (NumberFormatException e) {
            // For example requestCode=abc reports abc and opens nothing; true is still returned,
            // so the page does not load the link.
            if (requestCodeObtained != null) requestCodeObtained.onErrorRequestCode(code);
        }
        return true;
    }

    public interface RequestCodeObtained {
        void onRequestCode(int requestCode);

        void onErrorRequestCode(String errorRequestCode);
    }
}
