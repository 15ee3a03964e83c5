/*
 * Hosts one web page from a URL argument in an XWalkView and bridges it to the native app.
 * initXWalk, run from onCreateView, loads the URL and installs three things: a resource client
 * that reports request codes, a UI client that toggles a progress view and the activity's
 * navigation bar, and JavaScript interfaces named login and util. The progress view is driven both
 * by page-load events and by the login bridge. jsHasCalledStartProgress lets a bridge-started
 * indicator stay visible after the page-load stop event. Activity results always go to the view,
 * and they also go to a route dispatcher when they succeed with the cached request code.
 */
package com.selrato.corp.ui.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.galdarix.staff.client.service.GetMsgService;
import com.galdarix.staff.client.service.SendMsgService;
import com.orhanobut.logger.Logger;
import com.selrato.corp.XWalkCoreClient;
import com.selrato.corp.capp.R;
import com.selrato.corp.consts.CommonConstants;
import com.selrato.corp.ui.MainActivity;
import com.selrato.corp.ui.base.BaseCommonFragment;
import com.selrato.corp.ui.presenter.base.RouteProxyActivityResultDispatcher;
import com.selrato.corp.ui.views.XWalkGetter;
import com.selrato.corp.utils.JsBridgeLogin;
import com.selrato.corp.utils.JsBridgeUtil;
import com.selrato.corp.widget.HighLevelXWalkView;

import org.xwalk.core.XWalkCookieManager;
import org.xwalk.core.XWalkUIClient;
import org.xwalk.core.XWalkView;

/**
 * 主要用来承载各模块的页面
 */

public class MainWebFragment extends BaseCommonFragment implements XWalkGetter{
    public static final String ARGUMENT_URL = "url";
    private HighLevelXWalkView mXWalkView;
    RouteProxyActivityResultDispatcher dispatcher;
    /**
     * Last request code reported by the resource client, and 0 until one is reported.
     * onActivityResult only dispatches results that carry this code.
     */
    private int cachedRequestCode;
    String url;
    /**
     * True while the login bridge owns the progress indicator, so the page-load stop leaves the
     * indicator visible.
     */
    boolean jsHasCalledStartProgress = false;
    View progress;
    public static MainWebFragment newInstance(String url) {
        MainWebFragment fragment = new MainWebFragment();
        Bundle args = new Bundle();
        args.putString(MainWebFragment.ARGUMENT_URL, url);
        fragment.setArguments(args);
        return fragment;
    }


    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Reads the url that newInstance put into the arguments.
        url = getArguments().getString(MainWebFragment.ARGUMENT_URL);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_main_web, container, false);
        // Any failure while building the web view is printed and swallowed, so the root view is
        // still returned.
        try {
            initXWalk(rootView);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return rootView;
    }


    public void refresh() {
        // Clears the back history, so after a refresh the view starts from the original url with
        // nothing to go back to.
        mXWalkView.getNavigationHistory().clear();
        mXWalkView.loadUrl(url);
    }

    public void loadUrl(String url) {
        // Replaces the arguments bundle with the new url. The url field keeps its original value,
        // and refresh still uses that value.
        Bundle args = new Bundle();
        args.putString(MainWebFragment.ARGUMENT_URL, url);
        setArguments(args);
        mXWalkView.loadUrl(url);
    }

    public void initXWalk(View rootView) {
        mXWalkView = (HighLevelXWalkView) rootView.findViewById(R.id.activity_main);
        progress = rootView.findViewById(com.selrato.corp.ijk.R.id.progress);
        loadUrl(url);
        XWalkCookieManager cookieManager = new XWalkCookieManager();
        // The cookie is read only so it can be logged.
        String cookie = cookieManager.getCookie(CommonConstants.QAppWebGateway.endPoint());
        Logger.d("cookie: " + cookie);
        dispatcher = new RouteProxyActivityResultDispatcher(this);
        final XWalkCoreClient xWalkCoreClient = new XWalkCoreClient(mXWalkView);
        xWalkCoreClient.setRequestCodeObtained(new XWalkCoreClient.RequestCodeObtained() {
            @Override
            public void onRequestCode(int requestCode) {
                Logger.d("Retrieve request code: " + requestCode);
                // Cached so onActivityResult can tell which results go to the dispatcher.
                cachedRequestCode = requestCode;
            }

            @Override
            public void onErrorRequestCode(String errorRequestCode) {
                Logger.d("Retrieve request Error code: " + errorRequestCode);
            }
        });
        mXWalkView.setResourceClient(xWalkCoreClient);

        mXWalkView.setCustomWebClient(new HighLevelXWalkView.OpenQTV4XWalkClient(mXWalkView){
            @Override
            public void onPageLoadStartedN(XWalkView view, String url) {
                try
                {
                    // A new page starts, so the bridge no longer owns the indicator and the stop
                    // event below may hide it.
                    jsHasCalledStartProgress = false;
                    progress.setVisibility(View.VISIBLE);
                }
                catch (Exception e)
                {
                    e.printStackTrace();
                }
            }

            @Override
            public void onPageLoadStoppedN(XWalkView view, String url, XWalkUIClient.LoadStatus status) {
                try
                {
                    // If the login bridge started progress during this page, the page stop leaves
                    // the indicator visible. Otherwise the indicator hides 300 ms later.
                    if (!jsHasCalledStartProgress)
                    {
                        progress.postDelayed(new Runnable()
                        {
                            @Override
                            public void run()
                            {
                                progress.setVisibility(View.INVISIBLE);
                            }
                        }, 300);
                    }
                }
                catch (Exception e)
                {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFullscreenToggled(XWalkView view, boolean enterFullscreen) {
                super.onFullscreenToggled(view, enterFullscreen);

                // Only a MainActivity host gets its navigation bar toggled: the bar is hidden on
                // entering fullscreen and shown on leaving it.
                FragmentActivity activity = MainWebFragment.this.getActivity();
                if (activity instanceof MainActivity) {
                    ((MainActivity) activity).toggleNavibar(!enterFullscreen);
                }
            }
        });


        JsBridgeLogin jsBridgeLogin = new JsBridgeLogin(getActivity());
        jsBridgeLogin.setOnStartProgress(new JsBridgeLogin.OnStartProgress() {
            @Override
            public void onStart() {
                // Bridge callbacks are posted to the UI thread before they touch the view,
                // whatever thread the bridge calls from.
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        jsHasCalledStartProgress = true;
                        progress.setVisibility(View.VISIBLE);
                    }
                });
            }

            @Override
            public void onStop() {
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // Clearing the flag returns control to page-load events. The hide is
                        // delayed 300 ms, as on the page-load path.
                        jsHasCalledStartProgress = false;
                        progress.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                progress.setVisibility(View.INVISIBLE);
                            }
                        }, 300);
                    }
                });

            }
        });
        jsBridgeLogin.setOnEnd(new JsBridgeLogin.OnEnd() {
            @Override
            public void onComplete() {
                // 重启消息收发服务
                Intent intentGetMsg = new Intent();
                // Both message services are stopped and then started again in that order, so each
                // one restarts even if it was already running.
                Intent intentSendMsg = new Intent();
                intentGetMsg.setClass(getActivity(), GetMsgService.class);
                intentSendMsg.setClass(getActivity(), SendMsgService.class);
                getActivity().stopService(intentGetMsg);
                getActivity().stopService(intentSendMsg);
                getActivity().startService(intentGetMsg);
                getActivity().startService(intentSendMsg);

            }
        });

        // The page's scripts can reach these two objects under the names login and util.
        mXWalkView.addJavascriptInterface(jsBridgeLogin, "login");
        mXWalkView.addJavascriptInterface(new JsBridgeUtil(getActivity()), "util");

        mXWalkView.setShaked(new HighLevelXWalkView.OnShaked() {
            @Override
            public void onShake() {
                // A shake calls shakeIt() in the current page.
                mXWalkView.loadUrl("javascript:shakeIt()");
            }
        });
    }




    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only successful results with the cached request code reach the dispatcher, while every
        // result still goes to the web view below.
        if (resultCode == Activity.RESULT_OK && requestCode == cachedRequestCode) {
            dispatcher.dispatchResult(requestCode, resultCode, data);
        }

        Logger.d("Fragment onActivityResult");
        if (mXWalkView != null) {
            mXWalkView.onActivityResult(requestCode, resultCode, data);
        }


    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (mXWalkView != null) {
            // Web view teardown is tied to the fragment's destruction, not to onDestroyView.
            mXWalkView.onDestroy();
        }
    }

    @Override
    public XWalkView getXWalkView() {
        return mXWalkView;
    }
}
