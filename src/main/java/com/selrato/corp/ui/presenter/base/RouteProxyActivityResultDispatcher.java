/*
 * Builds a JSON object from the result intent's extras, each value in its string form. It then
 * runs the page's onActivityResult function in the view that the getter returns at the moment of
 * dispatch.
 */
package com.selrato.corp.ui.presenter.base;

import android.content.Intent;
import android.os.Bundle;

import com.selrato.corp.ui.views.XWalkGetter;

import org.json.JSONObject;

/**
 * Hands the result of a screen a page opened back to that page:
 * onActivityResult(requestCode, resultCode, extras as an object).
 */
public class RouteProxyActivityResultDispatcher {
    private XWalkGetter getter;

    public RouteProxyActivityResultDispatcher(XWalkGetter getter) {
        this.getter = getter;
    }

    public void dispatchResult(int requestCode, int resultCode, Intent data) {
        JSONObject extras = new JSONObject();
        // A null intent or one without extras gives an empty object, {}.
        Bundle bundle = data == null ? null : data.getExtras();
        if (bundle != null) {
            for (String key : bundle.keySet()) {
                try {
                    // Every value becomes text, so an int extra "count" of 3 is sent as
                    // "count":"3".
                    extras.put(key, String.valueOf(bundle.get(key)));
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
        // The view is fetched from the getter each time; with no view the result is dropped.
        if (getter.getXWalkView() != null) {
            getter.getXWalkView().loadUrl("javascript:onActivityResult(" + requestCode + "," + resultCode + "," + extras + ")");
        }
    }
}
