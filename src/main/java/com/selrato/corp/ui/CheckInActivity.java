/*
 * Shows a web check-in page in a web view and closes itself when the page's script reports the end
 * of the flow. onCreate binds the views and creates a JsBridgeLogin, which is exposed to page
 * scripts under the name "login". The bridge's start and stop callbacks show and hide a loading
 * spinner, and its end callback finishes the activity. Tapping the background also finishes it,
 * and the cancel button is hidden.
 */
package com.selrato.corp.ui;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.selrato.corp.capp.R;
import com.selrato.corp.consts.CommonConstants;
import com.selrato.corp.ui.base.BaseCommonActivity;
import com.selrato.corp.utils.JsBridgeLogin;
import com.selrato.corp.widget.HighLevelXWalkView;
import com.wang.avi.AVLoadingIndicatorView;

@Route(path = "/user/checkin")
public class CheckInActivity extends BaseCommonActivity {


    private FrameLayout bg;
    JsBridgeLogin jsBridgeCheckIn;
    private HighLevelXWalkView loginweb;
    private Button nologin;
    private AVLoadingIndicatorView progress;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login_web);

        bg = (FrameLayout) findViewById(R.id.bg);
        nologin = (Button) findViewById(R.id.nologin);
        // The spinner's id comes from the R class of another module (com.selrato.corp.ijk), not
        // this app's R.
        progress = (AVLoadingIndicatorView) findViewById(com.selrato.corp.ijk.R.id.progress);
        loginweb = (HighLevelXWalkView) findViewById(R.id.login_web);
        jsBridgeCheckIn = new JsBridgeLogin(this);
        progress.setVisibility(View.GONE);
        nologin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        // A tap anywhere on the background closes the page without waiting for the bridge.
        bg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        jsBridgeCheckIn.setOnStartProgress(new JsBridgeLogin.OnStartProgress() {
            @Override
            public void onStart() {
                // The bridge can call back off the main thread, so the view change is posted to
                // the UI thread, the only thread allowed to touch views.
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
                        // The spinner stays visible for 1500 ms after the stop signal before it is
                        // hidden.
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
        // When the page reports completion, check-in only closes the screen; no further work is
        // done here.
        jsBridgeCheckIn.setOnEnd(new JsBridgeLogin.OnEnd() {
            @Override
            public void onComplete() {
                finish();
            }
        });
        // The bridge is registered before the page loads, so the page's scripts can find the
        // "login" object.
        loginweb.addJavascriptInterface(jsBridgeCheckIn, "login");
        loginweb.loadUrl(CommonConstants.QAppWebGateway.checkIn());
        nologin.setVisibility(View.GONE); //暂时隐藏取消按钮
    }
}
