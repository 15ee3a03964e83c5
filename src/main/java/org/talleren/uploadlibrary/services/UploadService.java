/*
 * Keeps a queue of FileUploadInfo records and posts each started one through one shared HttpUtils,
 * moving its status from connecting through uploading to complete, error or cancelled. A client
 * binds, reaches the service through UploadServiceBinder, sets the default RequestParamsGetter and
 * the OnUpdateInfo listener, adds tasks, then starts them all or by tag. The request callbacks
 * write straight into the same FileUploadInfo objects the queue holds, so refreshForTag and the
 * listener see the live state. While a file's status is cancelled, each of the three callbacks
 * returns before touching it.
 */
package org.talleren.uploadlibrary.services;

import android.app.Service;
import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;

import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;

import java.util.ArrayList;
import java.util.List;

import org.talleren.uploadlibrary.UploadStatusCode;
import org.talleren.uploadlibrary.abstracts.OnUpdateInfo;
import org.talleren.uploadlibrary.abstracts.RequestParamsGetter;
import org.talleren.uploadlibrary.entity.FileUploadInfo;

/**
 * Uploads queued files as multipart POSTs (the parameters hold the File). Each change of a file's
 * state goes to OnUpdateInfo on the main thread, where HttpUtils delivers its callbacks.
 */
public class UploadService extends Service {
    /**
     * One binder for every bind, so all bound clients reach this same service object.
     */
    private final IBinder binder = new UploadServiceBinder();
    /**
     * Shared by all uploads; each startTask adds one request to it.
     */
    private final HttpUtils httpUtils = new HttpUtils();
    /**
     * Only appended to, never emptied; the synchronized methods are the ones that touch it.
     */
    private final List<FileUploadInfo> tasks = new ArrayList<>();
    /**
     * Used for any file whose own paramsGetter is null; startTask calls it directly, so it must be
     * set before such a file starts.
     */
    private RequestParamsGetter defaultRequestParamsGetter;
    /**
     * While null, update drops every change silently.
     */
    private OnUpdateInfo onUpdateInfo;

    public class UploadServiceBinder extends Binder {
        public UploadService getService() {
            return UploadService.this;
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }

    public void setDefaultRequestParamsGetter(RequestParamsGetter getter) {
        this.defaultRequestParamsGetter = getter;
    }

    public void setOnUpdateInfo(OnUpdateInfo onUpdateInfo) {
        this.onUpdateInfo = onUpdateInfo;
    }

    /**
     * Appends the list as given. A file added twice stays twice, but startUpload starts it once:
     * the first startTask sets it to connecting, so the second pass skips it. Nothing starts until
     * startUpload or startUploadByTag.
     */
    public synchronized void addUploadTasks(List<FileUploadInfo> files) {
        tasks.addAll(files);
    }

    /** Starts every queued file that has not been started yet. */
    public synchronized void startUpload() {
        // Only files never started qualify, so failed or cancelled files are not retried here.
        for (FileUploadInfo info : tasks) {
            if (info.status == UploadStatusCode.STATUS_NOT_UPLOADED) startTask(info);
        }
    }

    /** Starts (again) the files with this tag that are not uploading or done. */
    public synchronized void startUploadByTag(String tag) {
        // refreshForTag re-enters the same lock, which Java allows. Any status other than
        // connecting, uploading or complete, for example an error or a cancel, starts the file
        // again.
        for (FileUploadInfo info : refreshForTag(tag)) {
            if (info.status != UploadStatusCode.STATUS_UPLOADING && info.status != UploadStatusCode.STATUS_CONNECTING
                    && info.status != UploadStatusCode.STATUS_COMPLETE) startTask(info);
        }
    }

    /** The queued files with this tag, in their current state. */
    public synchronized List<FileUploadInfo> refreshForTag(String tag) {
        // A new list of the queued objects themselves, so changes made through it reach the
        // queue's files.
        List<FileUploadInfo> found = new ArrayList<>();
        for (FileUploadInfo info : tasks) {
            // A null tag matches nothing, and a file whose tag is null never matches.
            if (tag != null && tag.equals(info.tag)) found.add(info);
        }
        return found;
    }

    /**
     * Not synchronized: the starters call it under the lock, but a direct call runs without it.
     */
    public void startTask(final FileUploadInfo info) {
        // A file's own getter wins; the default is the fallback.
        RequestParamsGetter getter = info.paramsGetter != null ? info.paramsGetter : defaultRequestParamsGetter;
        // Set before the request goes out, so a second pass over the queue sees the file as in
        // flight. The response is cleared so a restarted file does not keep an earlier answer.
        info.status = UploadStatusCode.STATUS_CONNECTING;
        info.response = null;
        // The getter's params are cast to xUtils RequestParams, so a getter must return that type.
        httpUtils.send(HttpRequest.HttpMethod.POST, getter.getServerUrl(info),
                (RequestParams) getter.getRequestParams(info), new RequestCallBack<String>() {
                    @Override
                    public void onLoading(long total, long current, boolean isUploading) {
                        // Progress reported for the download side (isUploading false) is ignored.
                        // So is anything after a cancel.
                        if (info.status == UploadStatusCode.STATUS_CANCELED || !isUploading) return;
                        info.status = UploadStatusCode.STATUS_UPLOADING;
                        info.total = total;
                        info.progress = current;
                        update(info);
                    }

                    @Override
                    public void onSuccess(ResponseInfo<String> responseInfo) {
                        if (info.status == UploadStatusCode.STATUS_CANCELED) return;
                        // The converter, when set, turns the raw body into the stored response;
                        // otherwise the body is kept as is.
                        info.response = info.uploadResultConverter != null
                                ? info.uploadResultConverter.convertFrom(responseInfo.result) : responseInfo.result;
                        info.status = UploadStatusCode.STATUS_COMPLETE;
                        update(info);
                    }

                    @Override
                    public void onFailure(HttpException error, String msg) {
                        if (info.status == UploadStatusCode.STATUS_CANCELED) return;
                        info.status = UploadStatusCode.STATUS_UP_ERROR;
                        update(info);
                    }
                });
    }

    /** Marks the file cancelled; whatever its request still reports is ignored. */
    public void cancel(FileUploadInfo info) {
        // Overwrites any status, complete included, and tells the listener at once on the caller's
        // thread.
        info.status = UploadStatusCode.STATUS_CANCELED;
        update(info);
    }

    /**
     * Delivers to the listener, if any, on whichever thread calls: the callbacks' or the
     * canceller's.
     */
    private void update(FileUploadInfo info) {
        if (onUpdateInfo != null) onUpdateInfo.onUpdateUploadFileInfo(info);
    }
}
