package com.selrato.corp;

import android.content.Intent;

import org.xwalk.core.XWalkUIClient;
import org.xwalk.core.XWalkView;

/**
 * The app's page client of a web view; results of screens a page opened come back through
 * onActivityResult.
 */
public class QTV4XWalkClient extends XWalkUIClient {

    public QTV4XWalkClient(XWalkView view) {
        super(view);
    }

    /**
     * Empty here: results are dropped unless a subclass overrides this.
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    }
}
