/*
 * Shows a web login page in a web view. When the page's script reports completion, the code drops
 * the former user's message database, restarts the message receive and send services, and closes.
 * A JsBridgeLogin is exposed to page scripts as "login". Its start and stop callbacks show the
 * spinner and hide it after a delay, both on the UI thread. A background tap closes the screen
 * without reaching that completion step.
 */
package com.selrato.corp.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.galdarix.staff.client.app.EntityDB;
import com.galdarix.staff.client.service.GetMsgService;
import com.galdarix.staff.client.service.SendMsgService;
import com.selrato.corp.capp.R;
import com.selrato.corp.consts.CommonConstants;
import com.selrato.corp.ui.base.BaseCommonActivity;
import com.selrato.corp.utils.JsBridgeLogin;
import com.selrato.corp.widget.HighLevelXWalkView;
import com.wang.avi.AVLoadingIndicatorView;

@Route(path = "/user/login")
public class LoginWebActivity extends BaseCommonActivity {


    private FrameLayout bg;
    JsBridgeLogin jsBridgeLogin;
    private HighLevelXWalkView loginweb;
    private Button nologin;
    private AVLoadingIndicatorView progress;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login_web);
        bg = (FrameLayout) findViewById(R.id.bg);
        nologin = (Button) findViewById(R.id.nologin);
        // The spinner's id is taken from the R class of the ijk module, not this app's R.
        progress = (AVLoadingIndicatorView) findViewById(com.selrato.corp.ijk.R.id.progress);
        loginweb = (HighLevelXWalkView) findViewById(R.id.login_web);
        jsBridgeLogin = new JsBridgeLogin(this);

        progress.setVisibility(View.GONE);
        nologin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        // Closing from here skips the onEnd callback, so the database reset and service restart do
        // not happen.
        bg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        jsBridgeLogin.setOnStartProgress(new JsBridgeLogin.OnStartProgress() {
            @Override
            public void onStart() {
                // Bridge callbacks may arrive off the main thread, so the spinner change is posted
                // to the UI thread.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        progress.setVisibility(View.VISIBLE);
                    }
                });

            }

            @Override
            public void onStop() {

                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // The spinner is hidden 1500 ms after the stop signal, not at once.
                        progress.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                progress.setVisibility(View.GONE);
                            }
                        }, 1500);
                    }
                });
            }
        });
        jsBridgeLogin.setOnEnd(new JsBridgeLogin.OnEnd() {
            @Override
            public void onComplete() {
                // restart the message receive/send services after login, on the new user's database
                EntityDB.getInstance(LoginWebActivity.this).invalidateFormerUserDB();
                // The database is reset before the services start. Each service is stopped first,
                // so startService creates a fresh instance instead of passing a new start request
                // to one that is already running.
                Intent intentGetMsg = new Intent();
                Intent intentSendMsg = new Intent();
                intentGetMsg.setClass(LoginWebActivity.this, GetMsgService.class);
                intentSendMsg.setClass(LoginWebActivity.this, SendMsgService.class);
                stopService(intentGetMsg);
                stopService(intentSendMsg);
                startService(intentGetMsg);
                startService(intentSendMsg);
                // The screen closes only after both services have been asked to start.
                finish();
            }
        });
        // The bridge is registered before loadUrl, so the login page's scripts can see it when the
        // page loads.
        loginweb.addJavascriptInterface(jsBridgeLogin, "login");
        loginweb.loadUrl(CommonConstants.QAppWebGateway.login());
        nologin.setVisibility(View.GONE); //暂时隐藏取消按钮
    }
}
