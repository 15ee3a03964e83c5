/*
 * Wraps an XWalkView as a web view that exposes a JavaScript bridge under the name qtv4app, tags
 * its user agent and single-URL loads with the app version read from the build configuration, and
 * reports device shakes to a listener. Both constructors run init. onAttachedToWindow applies the
 * settings, installs a default resource client only if none was set earlier, and starts the
 * accelerometer listener, which onDetachedFromWindow stops. Page-load and activity-result events
 * can be routed to an OpenQTV4XWalkClient subclass given through setCustomWebClient.
 */
package com.selrato.corp.widget;

import android.content.Context;
import android.content.Intent;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.support.v7.app.AlertDialog;
import android.util.AttributeSet;
import android.util.Log;

import com.selrato.corp.QTV4XWalkClient;
import com.selrato.corp.XWalkCoreClient;
import com.selrato.corp.XWalkJsInterface;
import com.shuyu.gsyvideoplayer.utils.CommonUtil;

import java.lang.reflect.Field;
import java.util.HashMap;
import java.util.Map;

import org.xwalk.core.XWalkResourceClient;
import org.xwalk.core.XWalkSettings;
import org.xwalk.core.XWalkView;

public class HighLevelXWalkView extends XWalkView {
    public static final String SCHEMA = "qtv4app";
    private Context context;
    SensorManager sm;
    AlertDialog ok;

    public HighLevelXWalkView(Context context) {
        super(context);
        init(context);
    }

    public HighLevelXWalkView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);

    }


    /**
     * Fetches the sensor manager that the attach and detach handlers use later, so it must run
     * before the view is attached.
     */
    void init(Context context) {
        sm = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);
        this.context = context;
        addJavascriptInterface(new XWalkJsInterface(CommonUtil.scanForActivity(context)).setWebView(this),
                SCHEMA);
        new AlertDialog.Builder(context);
    }

    public String ver() {
        String verString = "unknownver";
        try {
            // Reads the version by reflection; any failure, such as the class or field not
            // existing, is caught and the method returns "unknownver".
            Class<?> buildConfig = Class.forName("com.selrato.corp.capp.BuildConfig");
            Field field = buildConfig.getField("VERSION_NAME");
            verString = (String) field.get(null);
            Log.d("VERHEADER", verString);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return verString;
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        XWalkSettings settings = getSettings();
        settings.setAllowContentAccess(true);
        settings.setAllowFileAccess(false);
        settings.setAllowFileAccessFromFileURLs(false);
        settings.setAllowUniversalAccessFromFileURLs(false);
        settings.setDatabaseEnabled(true);
        settings.setMediaPlaybackRequiresUserGesture(false);
        settings.setJavaScriptEnabled(true);
        settings.setJavaScriptCanOpenWindowsAutomatically(true);
        settings.setLayoutAlgorithm(XWalkSettings.LayoutAlgorithm.TEXT_AUTOSIZING);
        settings.setCacheMode(XWalkSettings.LOAD_DEFAULT);
        settings.setUseWideViewPort(true);
        // Reads the stock agent first so the version tag is appended to it, giving "<stock agent>
        // Qtv-Specified-Shield/<ver()>".
        userAgentString = settings.getUserAgentString();
        settings.setUserAgentString(userAgentString + " Qtv-Specified-Shield/" + ver());

        // A client set before the view was attached (MainWebFragment's) is kept.
        if (resourceClient == null) {
            setResourceClient(new XWalkCoreClient(HighLevelXWalkView.this));
        }


        // Asks for the fastest delivery rate. The same sensorListener instance is passed to
        // unregisterListener on detach, which is what pairs the two calls.
        sm.registerListener(sensorListener,
                sm.getDefaultSensor(Sensor.TYPE_ACCELEROMETER),
                SensorManager.SENSOR_DELAY_FASTEST);
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        sm.unregisterListener(sensorListener);
    }

    /**
     * Mirrors whatever was last passed to setResourceClient, so onAttachedToWindow can tell
     * whether a client is already installed.
     */
    XWalkResourceClient resourceClient;

    @Override
    public void setResourceClient(XWalkResourceClient client) {
        resourceClient = client;
        super.setResourceClient(client);
    }

    public interface OnShaked {
        void onShake();

    }

    private OpenQTV4XWalkClient customWebClient;


    /**
     * Lets callers react to page starts and stops without overriding the base callbacks: the base
     * behaviour runs first, then the abstract N hook. Any exception from the hook is caught so it
     * does not escape into the XWalk callback.
     */
    public abstract static class OpenQTV4XWalkClient extends QTV4XWalkClient {
        public OpenQTV4XWalkClient(XWalkView view) {
            super(view);

        }

        @Override
        public void onPageLoadStarted(XWalkView view, String url) {
            super.onPageLoadStarted(view, url);
            try {
                onPageLoadStartedN(view, url);
            } catch (Exception e) {

            }

        }

        @Override
        public void onPageLoadStopped(XWalkView view, String url, LoadStatus status) {
            super.onPageLoadStopped(view, url, status);
            try {
                onPageLoadStoppedN(view, url, status);
            } catch (Exception e) {

            }
        }

        public abstract void onPageLoadStartedN(XWalkView view, String url);

        public abstract void onPageLoadStoppedN(XWalkView view, String url, LoadStatus status);
    }

    /**
     * Passing null falls back to a plain QTV4XWalkClient and also stops activity results from
     * being forwarded.
     */
    public void setCustomWebClient(OpenQTV4XWalkClient client) {
        this.customWebClient = client;
        if (customWebClient != null) {
            setUIClient(customWebClient);
        } else {
            setUIClient(new QTV4XWalkClient(this));
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (customWebClient != null) {
            customWebClient.onActivityResult(requestCode, resultCode, data);
        }
    }

    //添加请求头
    @Override
    public void loadUrl(String url) {
        // Every load through this method carries x-qdapp-header-shield set to ver(), which is
        // "unknownver" when the version lookup fails.
        Map<String, String> header = new HashMap<>();
        header.put("x-qdapp-header-shield", ver());
        super.loadUrl(url, header);
    }

    @Override
    public void loadUrl(String url, Map<String, String> additionalHttpHeaders) {
        // Delegates to the single-argument overload, so the request goes out with only the header
        // map built there.
        loadUrl(url);
    }

    OnShaked shaked;
    String userAgentString;

    /**
     * Returns this so the call can be chained; null clears the listener, and shakes are then
     * ignored.
     */
    public HighLevelXWalkView setShaked(OnShaked shaked) {
        this.shaked = shaked;
        return this;
    }

    SensorListener sensorListener = new SensorListener();

    public class SensorListener implements SensorEventListener {

        /**
         * Reports a shake when the absolute acceleration on any single axis reaches 25. It checks
         * X, then Y, then Z and fires at most once per event. For values (3, -26, 9.8), X gives 3
         * and Y gives 26, which triggers onShake. Gravity alone, about 9.8 on a resting device,
         * stays below the limit.
         */
        @Override
        public void onSensorChanged(SensorEvent event) {
            if (event.sensor.getType() == Sensor.TYPE_ACCELEROMETER) {
                float X_lateral = event.values[0];
                float Y_longitudinal = event.values[1];
                float Z_vertical = event.values[2];
                float X = Math.abs(X_lateral);
                float Y = Math.abs(Y_longitudinal);
                float Z = Math.abs(Z_vertical);

                if (X >= 25) {// X方向加速度大于25m/s^2时，判定该动作为摇动
                    if (shaked != null)
                        shaked.onShake();
                    return;
                }

                if (Y >= 25) {// Y方向加速度大于25m/s^2时，判定该动作为摇动
                    if (shaked != null)
                        shaked.onShake();
                    return;
                }

                if (Z >= 25) {// Z方向加速度大于25m/s^2时，判定该动作为摇动
                    if (shaked != null)
                        shaked.onShake();
                    return;
                }
            }

            if (event.sensor.getType() == Sensor.TYPE_MAGNETIC_FIELD) {

            }

            if (event.sensor.getType() == Sensor.TYPE_PRESSURE) {

            }

        }

        @Override
        public void onAccuracyChanged(Sensor sensor, int accuracy) {

        }

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

}
