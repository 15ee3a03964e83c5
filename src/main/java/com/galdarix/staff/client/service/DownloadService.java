/*
 * Runs a started service that downloads voice files into a cache folder and reports each
 * download's state to the app by local broadcast. Callers use the static intent helpers, and
 * onStartCommand routes each action to the shared download manager. Pause and cancel pick a
 * download by its tag, not its URL. Each download gets its own DownloadCallBack, which keeps one
 * VoiceAddressMap updated with flag, progress and, on completion, the local file path, and
 * broadcasts it. onCreate prepares the manager and folder before any command is handled.
 */
package com.galdarix.staff.client.service;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.os.IBinder;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;

import com.aspsine.multithreaddownload.CallBack;
import com.aspsine.multithreaddownload.DownloadConfiguration;
import com.aspsine.multithreaddownload.DownloadException;
import com.aspsine.multithreaddownload.DownloadManager;
import com.aspsine.multithreaddownload.DownloadRequest;
import com.aspsine.multithreaddownload.util.L;
import com.galdarix.staff.client.entity.VoiceAddressMap;
import com.galdarix.staff.client.util.Logger;

import java.io.File;

/**
   class note :
        based on DownLoadManager(from Aspsine)
 */
public class DownloadService extends Service {
    private static final String TAG = DownloadService.class.getSimpleName();
    /**
     * Passed to the download manager as the key of a download, so the same tag is needed to pause
     * or cancel it later; it is also copied into every broadcast.
     */
    public final static String EXTRA_TAG = "extra_tag"; // 区分 不同的入口 网络请求
    public final static String EXTRA_URL = "extra_url";
    /**
     * The extra under this key holds the whole VoiceAddressMap, not only a path.
     */
    public final static String EXTRA_LOCAL_FILE_PATH = "extra_local_file_url"; //下载完成后的存储地址
    public final static String ACTION_DOWNLOAD = "com.example.friendcircle.service:action_download";
    public final static String ACTION_PAUSE = "com.example.friendcircle.service:action_pause";
    public final static String ACTION_CANCEL = "com.example.friendcircle.service:action_cancel";
    public final static String ACTION_PAUSE_ALL = "com.example.friendcircle.service:action_pause_all";
    public final static String ACTION_CANCEL_ALL = "com.example.friendcircle.service:action_cancel_all";
    public final static String FLAG_DOWNLOAD = "download";
    public final static String FLAG_PAUSE = "pause";
    public final static String FLAG_CANCEL = "cancel";
    public final static String FLAG_COMPLETED = "completed";
    public final static String FLAG_FAILED = "failed";

    public static final String RETURN_URL_PROGRESS = "com.example.friendcircle.service:RETURN_URL_PROGRESS";

    /**
     * Action of every local broadcast sent by DownloadCallBack; receivers register for it through
     * LocalBroadcastManager.
     */
    public static final String ACTION_DOWNLOAD_BROAD_CAST = "com.example.friendcircle.service:action_download_broad_cast";

    private DownloadManager mDownloadManager;
    private File mDownloadDir;


    /************************************************************
     *******************     STATIC FOR CALLING    **************
     ************************************************************/

    public static void intentDownload(Context context, String url,String tag) {
        // Starting the service creates it if needed and delivers this intent to onStartCommand.
        final Intent intent = new Intent(context, DownloadService.class);
        intent.setAction(ACTION_DOWNLOAD);
        intent.putExtra(EXTRA_URL, url);
        intent.putExtra(EXTRA_TAG,tag);
        context.startService(intent);
    }

    public static void intentPause(Context context, String url,String tag) {
        final Intent intent = new Intent(context, DownloadService.class);
        // The URL is carried but pause reads only the tag.
        intent.putExtra(EXTRA_URL, url);
        intent.setAction(ACTION_PAUSE);
        intent.putExtra(EXTRA_TAG,tag);
        context.startService(intent);
    }

    public static void intentPauseAll(Context context) {
        final Intent intent = new Intent(context, DownloadService.class);
        intent.setAction(ACTION_PAUSE_ALL);
        context.startService(intent);
    }

    /***************************************************************
     *******************     START FLOW     ***********************
     **************************************************************/
    @Override
    public IBinder onBind(Intent intent) {
        // Returning null means the service can only be started, never bound.
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // The intent can be null when the system restarts the service, and such a call does
        // nothing.
        if (intent != null) {
            final String action = intent.getAction();
            final String url = intent.getStringExtra(EXTRA_URL);
            String tag = intent.getStringExtra(EXTRA_TAG);
            switch (action) {
                case ACTION_DOWNLOAD:
                    Log.i(TAG, "download intent");
                    download(url,tag);
                    break;
                case ACTION_PAUSE:
                    pause(tag);
                    break;
                case ACTION_CANCEL:
                    cancel(tag);
                    break;
                case ACTION_PAUSE_ALL:
                    pauseAll();
                    break;
                case ACTION_CANCEL_ALL:
                    cancelAll();
                    break;
                default:
                    break;
            }
        }
        return super.onStartCommand(intent, flags, startId);
    }

    private void download(String url,String tag) {
        Log.i(TAG, "start download: " + url);
        Uri uri = Uri.parse(url);
        // The last path segment names the request, e.g. a path ending in /v/a.amr gives a.amr, and
        // onCompleted uses the same name to build the local path.
        String title = uri.getLastPathSegment();
        final DownloadRequest request = new DownloadRequest.Builder()
                .setScannable(true)
                .setTitle(title)
                .setUri(url)
                .setFolder(mDownloadDir)
                .build();
        Log.d("DownloadServicePrint",request.toString()+"  "+getApplicationContext().toString()+" "+mDownloadDir.getAbsolutePath() +"  "+tag );
        // A new callback per request, so each download has its own map and its own progress timer.
        mDownloadManager.download(request,tag ,new DownloadCallBack(url,getApplicationContext(),mDownloadDir,tag));

    }

    private void pause(String tag) {
        mDownloadManager.pause(tag) ;
    }

    private void cancel(String tag) {
        mDownloadManager.cancel(tag);
    }

    private void pauseAll() {
        mDownloadManager.pauseAll();
    }

    private void cancelAll() {
        mDownloadManager.cancelAll();
    }

    /*********************************************************************
     ******************   下载网络配置  _ _ * * * * 回调
     ********************************************************************/
    @Override
    public void onCreate() {
        super.onCreate();
        mDownloadManager = DownloadManager.getInstance();
        DownloadConfiguration configuration = new DownloadConfiguration();
        // Downloads start with one thread and may use up to three.
        configuration.setThreadNum(1);
        configuration.setMaxThreadNum(3);
        mDownloadManager.init(this, configuration);

        // 项目的音频缓存
        mDownloadDir = new File(Environment.getExternalStorageDirectory()
                + "/Android/data/com.galdarix.assists.customer/cache/voice");
        if (!mDownloadDir.exists()) {
            mDownloadDir.mkdirs();
        }
        Logger.d(this," init voice cache dir: " +mDownloadDir.getAbsolutePath());
    }

    /**
     * Turns download manager events for one URL and tag into local broadcasts. The VoiceAddressMap
     * starts with no local address and is changed by every event, so each broadcast carries the
     * latest flag, total length and progress.
     */
    public static class DownloadCallBack implements CallBack{
        private long mLastTime;
        private String url = null;
        VoiceAddressMap mVoiceAddressMap = null;
        private final Context context;
        private LocalBroadcastManager mLocalBroadcastManager;
        private final File mDownloadDir;

        public DownloadCallBack(String url, Context context, File mDownloadDir, String mTag) {
            this.url = url;
            this.context = context;
            this.mDownloadDir = mDownloadDir;
            mLocalBroadcastManager=LocalBroadcastManager.getInstance(context);
            Uri uri = Uri.parse(url);
            String title = uri.getLastPathSegment();
            mVoiceAddressMap = new VoiceAddressMap(null,url);
            mVoiceAddressMap.tag = mTag ;

        }

        @Override
        public void onStarted() {
            L.i(TAG, "onStart()");
        }

        @Override
        public void onConnecting() {
            L.i(TAG, "onConnecting()");
            // First broadcast of a download, sent before any progress is known.
            sendBroadCast(url);
        }

        @Override
        public void onConnected(long total, boolean isRangeSupport) {
            L.i(TAG, "onConnected()");
        }

        @Override
        public void onProgress(long finished, long total, int progress) {
            // 更新进度
            mVoiceAddressMap.downloadFlag = FLAG_DOWNLOAD ;
            mVoiceAddressMap.totalFileLength = total ;
            mVoiceAddressMap.currentProgress = progress ;

            long currentTime = System.currentTimeMillis();
            // The first progress event only starts the timer and sends nothing.
            if (mLastTime == 0) {
                mLastTime = currentTime;
            }
            // At most one progress broadcast per half second: events at 0, 300, 600, 900 and 1200
            // ms send at 600 and 1200 only, since 900 is just 300 ms after the last send. The map
            // still takes every update.
            if (currentTime - mLastTime > 500) {
                L.i(TAG, "onProgress()");
                sendBroadCast(url);
                mLastTime = currentTime;
            }
        }

        @Override
        public void onCompleted() {
            L.i(TAG, "onCompleted()");

            Uri uri = Uri.parse(url);
            String title = uri.getLastPathSegment();
            mVoiceAddressMap.downloadFlag = FLAG_COMPLETED ;
            // Built from the same last path segment that download used as the title, so it points
            // at the folder plus that name.
            mVoiceAddressMap.setLocalAddress( mDownloadDir.getAbsolutePath() + File.separator + title);
            sendBroadCast(url);
        }

        @Override
        public void onDownloadPaused() {
            L.i(TAG, "onDownloadPaused()");
            mVoiceAddressMap.downloadFlag = FLAG_PAUSE ;
            sendBroadCast(url);
        }

        @Override
        public void onDownloadCanceled() {
            L.i(TAG, "onDownloadCanceled()");
            mVoiceAddressMap.downloadFlag = FLAG_CANCEL ;
            sendBroadCast(url);
        }

        @Override
        public void onFailed(DownloadException e) {
            L.i(TAG, "onFailed()");
            e.printStackTrace();
            mVoiceAddressMap.downloadFlag = FLAG_FAILED ;
            sendBroadCast(url);
        }

        private void sendBroadCast(String url){
            android.content.Intent intent = new Intent();
            intent.setAction(DownloadService.ACTION_DOWNLOAD_BROAD_CAST);
            intent.putExtra(EXTRA_URL,url);
            intent.putExtra(EXTRA_LOCAL_FILE_PATH,mVoiceAddressMap);
            // Sent through LocalBroadcastManager, so only receivers in this app's process get it.
            mLocalBroadcastManager .sendBroadcast(intent);
        }

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Stopping the service pauses every download instead of cancelling it.
        mDownloadManager.pauseAll();
    }
}
