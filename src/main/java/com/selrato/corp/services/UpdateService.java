/*
 * Checks the server for a newer app build, downloads its APK over Wi-Fi and shows progress in one
 * notification. A start without extras records the current version, sends the version query and
 * sets up the shared notification builder. The query callback then either tells a registered
 * UpdateNotifierView about the update on a mobile connection or calls downloadApk on Wi-Fi.
 * Download callbacks update the builder and repost it under one fixed tag and id, and on success
 * attach a PendingIntent that restarts this service with the install command. Starts carrying
 * command=cancel or command=install stop the download or launch the package installer.
 */
package com.selrato.corp.services;

import android.annotation.TargetApi;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Binder;
import android.os.Build;
import android.os.Environment;
import android.os.IBinder;
import android.support.v4.app.NotificationCompat;

import com.orhanobut.logger.Logger;
import com.selrato.corp.capp.R;
import com.selrato.corp.consts.CommonConstants;
import com.selrato.corp.ui.views.UpdateNotifierView;
import com.selrato.corp.utils.NetworkUtils;

import java.io.File;

import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.x;

public class UpdateService extends Service {
    /**
     * Current build number; it is sent with the query and compared against the server's version.
     */
    int versionCode;

    public static final int CANCEL_DOWNLOAD = 321;
    public static final int INSTALL_APK = 322;
    private static final String NOTIFICATION_TAG = "Update";
    public static final int NOTIFY_ID_CODE = 0;


    /**
     * Stays null until a query succeeds; downloadApk builds the saved file name from it.
     */
    Integer latestVersionCode;
    long fileSize = 0;
    /**
     * Set true only in onStarted and cleared by the finishing callbacks; downloadApk skips
     * starting a request while it is true.
     */
    boolean isDownloading = false;
    String apkDownloadUrl;
    /**
     * Handle of the running download, kept so a later cancel command can stop it.
     */
    Callback.Cancelable cancelableDownloadTask;

    /**
     * Shared by every download callback; updateNotifier builds and posts a fresh Notification from
     * it each time.
     */
    NotificationCompat.Builder downloadingNotifyBuilder;
    NotificationManager nm;

    UpdateNotifierView updateNotifierView;

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Every start resets the version and the default download URL; a server reply may later
        // replace the URL.
        versionCode = 1392;

        apkDownloadUrl = CommonConstants.QAppApiGateway.endPoint() + "/upload/app/QTV4App-1118.apk";
        try {
            if (intent.hasExtra("command")) {
                // Cancel and install starts come from the PendingIntents this service creates
                // itself, the cancel one from the notification action and the install one from
                // getInstallIntent.
                if (intent.getStringExtra("command").equals("cancel")) {
                    //取消下载
                    if (cancelableDownloadTask != null && !cancelableDownloadTask.isCancelled()) {
                        cancelableDownloadTask.cancel();
                    }
                    if (downloadingNotifyBuilder != null) {
                        downloadingNotifyBuilder.setAutoCancel(true);
                    }
                    // Removes the notification by the same tag and id that notify posts with.
                    cancel(this);
                } else if (intent.getStringExtra("command").equals("install")) {
                    //安装
                    installApkFile(new File(intent.getStringExtra("apkfile")));
                }
            } else {
                // The request is only queued here, so the builder below is assigned within this
                // same call, ahead of any download callback that uses it.
                updateQuery();
                downloadingNotifyBuilder = new NotificationCompat.Builder(this);
                Intent cancelIntent = new Intent(this, UpdateService.class);
                cancelIntent.putExtra("command", "cancel");
                // Distinct request codes keep this cancel PendingIntent and the install one from
                // replacing each other.
                PendingIntent pendingIntent = PendingIntent.getService(this, CANCEL_DOWNLOAD, cancelIntent, PendingIntent.FLAG_CANCEL_CURRENT);
                downloadingNotifyBuilder.setDefaults(Notification.DEFAULT_LIGHTS).setSmallIcon(R.drawable.ic_stat_update).setTicker("正在更新" + getString(R.string.app_name)).setContentTitle(getString(R.string.app_name)).setContentText("正在下载 " + getString(R.string.app_name) + " 新版本,稍后会弹出安装界面").setPriority(NotificationCompat.PRIORITY_DEFAULT)
                        .setStyle(new NotificationCompat.BigTextStyle().bigText("正在下载 " + getString(R.string.app_name) + " 新版本,稍后会弹出安装界面")
                                .setBigContentTitle("正在更新 " + getString(R.string.app_name))
                                .setSummaryText("更新"))
                        .addAction(R.drawable.ic_action_stat_reply, "取消", pendingIntent)
                        .setOngoing(true)
                        .build();
                nm = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
        return super.onStartCommand(intent, flags, startId);
    }

    @Override
    public IBinder onBind(Intent intent) {
        // Each bind returns a binder through which the client gets this instance, for example to
        // call setUpdateNotifierView.
        return new UpdateServiceBinder();
    }

    /**
     * Lets a bound client reach this running service instance directly.
     */
    public class UpdateServiceBinder extends Binder {
        public UpdateService getServiceInstance() {
            return UpdateService.this;
        }
    }

    public void setUpdateNotifierView(UpdateNotifierView updateNotifierView) {
        this.updateNotifierView = updateNotifierView;
    }

    /**
     * 向服务器查询最新版本的 Json 信息
     */
    public void updateQuery() {
        RequestParams params = new RequestParams();
        params.setUri(CommonConstants.QAppApiGateway.endPoint() + "Mobile/Api/AndroidVersion");
        // Cache size 0 so each query asks the server afresh.
        params.setCacheSize(0);
        params.addQueryStringParameter("version", String.valueOf(versionCode));
        x.http().get(params, new Callback.CommonCallback<String>() {
            //检查服务器返回的最新版本,如果比当前版本新则提示或下载更新
            @Override
            public void onSuccess(String result) {
                try {
                    Logger.d("当前版本:  " + versionCode + "  更新信息: " + result);
                    JSONObject bean = new JSONObject(result);
                    // A reply without "version" throws JSONException here, which the catch below
                    // takes, so nothing else happens.
                    latestVersionCode = Integer.parseInt(bean.getString("version"));
                    String versionName = "";
                    // Defaults to true when the reply has no isForced field.
                    boolean isForced = true;
                    if (bean.has("isForced")) {
                        isForced = bean.getBoolean("isForced");
                    }
                    if (bean.has("versionName")) {
                        versionName = bean.getString("versionName");
                    }
                    if (bean.has("url")) {
                        // The server's "url" is a path appended to the gateway endpoint.
                        apkDownloadUrl = CommonConstants.QAppApiGateway.endPoint() + bean.getString("url");
                    }
                    if (bean.has("size")) {
                        fileSize = bean.getLong("size");
                    }
                    Logger.d("latestVersionCode:" + latestVersionCode);
                    // Example: current 1392 and server 1400 gives an update; an equal or lower
                    // server version does nothing.
                    if (versionCode < latestVersionCode) {
                        // Mobile data without Wi-Fi only informs the view, leaving the user to
                        // decide; no download starts.
                        if (NetworkUtils.is2G3G4G(UpdateService.this) && !NetworkUtils.isWifiConnected(UpdateService.this)) {
                            Logger.d("2G 3G 4G");
                            if (updateNotifierView != null) {
                                updateNotifierView.hasUpdate(latestVersionCode, versionName, isForced, "");
                            }
                        }
                        // Downloading starts automatically only on Wi-Fi without mobile data; when
                        // both checks report true, neither branch runs.
                        if (!NetworkUtils.is2G3G4G(UpdateService.this) && NetworkUtils.isWifiConnected(UpdateService.this)) {
                            //下载更新
                            Logger.d("WiFi 网络");
                            downloadApk();
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {

            }

            @Override
            public void onCancelled(Callback.CancelledException cex) {

            }

            @Override
            public void onFinished() {

            }
        });

    }

    /**
     * FLAG_UPDATE_CURRENT refreshes the extras of an existing install PendingIntent so the apkfile
     * path stays current.
     */
    public PendingIntent getInstallIntent(File result) {
        Intent update = new Intent(this, UpdateService.class);
        update.putExtra("command", "install");
        update.putExtra("apkfile", result.getAbsolutePath());
        return PendingIntent.getService(this, INSTALL_APK, update, PendingIntent.FLAG_UPDATE_CURRENT);
    }

    /**
     * 下载最新APK文件
     */
    public void downloadApk() {
        Logger.d("开始下载: " + apkDownloadUrl);
        if (!isDownloading) {
            // Example: latest version 1400 saves to external storage at /Download/QTV4App1400.apk.
            String updateFilePath = Environment.getExternalStorageDirectory() + "/Download/QTV4App" + latestVersionCode + ".apk";
            Logger.d("保存到:" + updateFilePath);
            File updateApkfile = new File(updateFilePath);
            if (updateApkfile.exists() && updateApkfile.length() == fileSize) {
            }
            RequestParams params = new RequestParams();
            params.setCacheSize(0);
            params.setUri(apkDownloadUrl);
            // Auto-resume continues a partial file at this path; with auto-rename off the file
            // keeps this exact name, which the install intent relies on.
            params.setAutoResume(true);
            params.setAutoRename(false);
            params.setSaveFilePath(updateFilePath);
            params.setCancelFast(true);

            cancelableDownloadTask = x.http().get(params, new Callback.ProgressCallback<File>() {
                @Override
                public void onSuccess(File result) {
                    // Clearing the flag here and in the other end callbacks lets a later query
                    // start a new download.
                    isDownloading = false;
                    downloadingNotifyBuilder.setContentText("下载更新完成，点击完成安装更新");
                    // Tapping the finished notification restarts this service with command=install
                    // and this file's path.
                    downloadingNotifyBuilder.setContentIntent(getInstallIntent(result));
                    updateNotifier();
                    //此处通知APP安装新的APK
                    if (updateNotifierView != null) {
                        // The registered view is also given the file so the app can offer
                        // installation itself.
                        updateNotifierView.offlineUpdate(latestVersionCode, result);
                    }
                }

                @Override
                public void onLoading(long total, long current, boolean isDownloading) {
                    // Example: 512 of 1024 bytes gives 50; when total is 0 or less, the third
                    // argument makes the bar indeterminate.
                    int per = (int) (100.0 * current / total);
                    downloadingNotifyBuilder.setProgress(100, per, total <= 0);
                    updateNotifier();
                }

                @Override
                public void onError(Throwable ex, boolean isOnCallback) {
                    isDownloading = false;
                    downloadingNotifyBuilder.setContentText("更新失败");
                    // Auto-cancel lets the user dismiss the failure notification by tapping it.
                    downloadingNotifyBuilder.setAutoCancel(true);
                    updateNotifier();
                }

                @Override
                public void onCancelled(Callback.CancelledException cex) {
                    isDownloading = false;
                    downloadingNotifyBuilder.setContentText("更新取消");
                    downloadingNotifyBuilder.setAutoCancel(true);
                    updateNotifier();
                }

                @Override
                public void onFinished() {
                    // Runs after success, error or cancel, so the flag is cleared whichever path
                    // ended the request.
                    isDownloading = false;
                }

                @Override
                public void onWaiting() {
                    downloadingNotifyBuilder.setContentText("等待下载");
                    downloadingNotifyBuilder.setAutoCancel(true);
                    updateNotifier();
                }

                @Override
                public void onStarted() {
                    // Marks the download active and posts the builder as first configured, before
                    // any progress.
                    isDownloading = true;
                    updateNotifier();
                }
            });
        }
    }

    /**
     * Every callback funnels through here, so all states replace one notification instead of
     * stacking new ones.
     */
    public void updateNotifier() {
        notify(UpdateService.this, downloadingNotifyBuilder.build());
    }

    @TargetApi(Build.VERSION_CODES.ECLAIR)
    private static void notify(Context context, Notification notification) {
        final NotificationManager nm = (NotificationManager)
                context.getSystemService(NOTIFICATION_SERVICE);
        // Newer platforms post with tag and id; older ones fall back to the tag's hash code as the
        // id, and cancel mirrors this choice.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ECLAIR) {
            nm.notify(NOTIFICATION_TAG, NOTIFY_ID_CODE, notification);
        } else {
            nm.notify(NOTIFICATION_TAG.hashCode(), notification);
        }
    }

    @TargetApi(Build.VERSION_CODES.ECLAIR)
    public static void cancel(Context context) {
        final NotificationManager nm = (NotificationManager)
                context.getSystemService(Context.NOTIFICATION_SERVICE);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ECLAIR) {
            nm.cancel(NOTIFICATION_TAG, NOTIFY_ID_CODE);
        } else {
            nm.cancel(NOTIFICATION_TAG.hashCode());
        }
    }

    public void installApkFile(File apkFile) {
        installApp(this, apkFile);
    }

    public static void installApp(Context context, File file) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        // NEW_TASK is needed because the activity is started from a Service context rather than an
        // Activity.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // The APK MIME type makes the system route this view intent to the package installer.
        intent.setDataAndType(Uri.fromFile(file),
                "application/vnd.android.package-archive");
        context.startActivity(intent);
    }

}
