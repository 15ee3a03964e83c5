/*
 * Exposes login-page actions to JavaScript in an XWalk view: progress start and stop, success,
 * closing the page, opening check-in and reporting an error. Progress calls go to an optional
 * OnStartProgress listener. Success goes to an optional OnEnd listener or, when none is set, opens
 * MainActivity.
 */
package com.selrato.corp.utils;

import android.app.Activity;
import android.content.Intent;
import android.util.Log;

import com.alibaba.android.arouter.launcher.ARouter;
import com.galdarix.staff.client.util.Logger;
import com.selrato.corp.ui.MainActivity;

import org.xwalk.core.JavascriptInterface;

public class JsBridgeLogin {

    public static final String OBJ = "login";
    public static final String TAG = "JsBridgeLogin";
    private Activity context;

    OnEnd onEnd;
    OnStartProgress onStartProgress;

    public JsBridgeLogin setOnEnd(OnEnd onEnd) {
        this.onEnd = onEnd;
        return this;
    }

    public JsBridgeLogin setOnStartProgress(OnStartProgress onStartProgress) {
        this.onStartProgress = onStartProgress;
        return this;
    }

    public JsBridgeLogin(Activity context) {
        this.context = context;
    }

    @JavascriptInterface
    public void startProgress(){
        Log.d(TAG, " window.login.startProgress()");
        if(onStartProgress!=null){
            onStartProgress.onStart();
        }

    }

    @JavascriptInterface
    public void stopProgress(){
        Log.d(TAG, " window.login.stopProgress()");
        if(onStartProgress!=null){
            onStartProgress.onStop();
        }
    }

    /**
     * Without OnEnd, MainActivity is started and the current Activity is finished, unless the
     * current one is itself a MainActivity, which stays open.
     */
    @JavascriptInterface
    public void success(){
        Log.d(TAG, " window.login.success()");
        if(onEnd!=null){
            onEnd.onComplete();
        }else{
            context.startActivity(new Intent(context, MainActivity.class));
            if(!(context instanceof MainActivity))
                context.finish();
        }
    }

    @JavascriptInterface
    public void end(){
        context.finish();
    }


    /**
     * Routes to the "/user/checkin" path through ARouter, whichever listeners are set.
     */
    @JavascriptInterface
    public void checkIn() {
        Logger.i("执行了window.login.checkIn()");
        ARouter.getInstance().build("/user/checkin")
                .navigation();
    }

    /**
     * Only logs the call; tip is not used.
     */
    @JavascriptInterface
    public void error(String tip) {
        Log.d(TAG, " window.login.error(tip)");
    }

    public interface OnStartProgress{
        void onStart();
        void onStop();
    }

    public interface OnEnd{
        void onComplete();
    }
}
