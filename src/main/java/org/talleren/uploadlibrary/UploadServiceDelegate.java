/*
 * Connects a caller to UploadService. The constructor starts and binds the service, and
 * onServiceConnected pushes the stored params getter and update listener to it before notifying
 * the optional status listener. The uploadService field is null until the connection arrives and
 * after a disconnect. addUploadTasks, startUploadTask, cancelTask and setOnUpdateInfo check for
 * null, while startUpload, startUploadByTag and refreshForTag call the service directly, so they
 * need it connected. onDestroy unbinds and detaches the update listener.
 */
package org.talleren.uploadlibrary;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.os.IBinder;

import java.io.File;
import java.util.List;

import org.talleren.uploadlibrary.abstracts.OnUpdateInfo;
import org.talleren.uploadlibrary.abstracts.RequestParamsGetter;
import org.talleren.uploadlibrary.entity.FileUploadInfo;
import org.talleren.uploadlibrary.services.UploadService;

public class UploadServiceDelegate implements ServiceConnection {

    private Context context;
    private RequestParamsGetter paramsGetter;
    UploadService uploadService;
    OnUpdateInfo onUpdateInfo;
    OnServiceStatusChanged onServiceStatusChanged;

    public UploadServiceDelegate(Context context) {
        this.context = context;

        // built but never registered with a receiver
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("org.xelloss.ryan.uploader.FILE_UPLOAD_INFO_CHANGED");
        intentFilter.setPriority(100);

        // Starting the service as well as binding it keeps it running after onDestroy unbinds,
        // since a started service lives until it is stopped.
        context.startService(new Intent(context, UploadService.class));
        context.bindService(new Intent(context, UploadService.class), this, Context.BIND_AUTO_CREATE);
    }


    @Override
    public void onServiceConnected(ComponentName name, IBinder service) {
        UploadService.UploadServiceBinder binder = (UploadService.UploadServiceBinder) service;
        uploadService = binder.getService();
        uploadService.setDefaultRequestParamsGetter(paramsGetter);
        uploadService.setOnUpdateInfo(onUpdateInfo);
        if(onServiceStatusChanged != null){
            onServiceStatusChanged.onServiceConnected(name,service);
        }
    }

    /**
     * Only stored; it reaches the service in onServiceConnected, so a call made after the
     * connection never gets to the service.
     */
    public void setDefaultRequestParamsGetter(RequestParamsGetter paramsGetter) {
        this.paramsGetter = paramsGetter;
    }


    /**
     * Tasks passed in before the service connects are dropped without notice.
     */
    public void addUploadTasks(List<FileUploadInfo> files) {
        if(uploadService != null) {
            uploadService.addUploadTasks(files);
        }
    }


    @Override
    public void onServiceDisconnected(ComponentName name) {
        // With the reference cleared, the guarded methods do nothing until the next connection.
        uploadService = null;
        if(onServiceStatusChanged != null){
            onServiceStatusChanged.onServiceDisconnected(name);
        }
    }

    /**
     * Adapter that makes disconnect handling optional; subclasses must implement only the connect
     * callback.
     */
    public abstract static class OnServiceStatusChanged implements ServiceConnection {

        @Override
        abstract public void onServiceConnected(ComponentName name, IBinder service);

        @Override
        public void onServiceDisconnected(ComponentName name) {
        }

    }

    public void startUpload(){
        uploadService.startUpload();
    }

    public void startUploadByTag(String tag){
        uploadService.startUploadByTag(tag);
    }

    public List<FileUploadInfo> refreshForTag(String filesTag) {
        return uploadService.refreshForTag(filesTag);
    }

    /**
     * Builds the record from the absolute path and tag only, without contacting the service.
     */
    public FileUploadInfo transformFrom(File file,String tag){
        return new FileUploadInfo()
                .setFileAbsolutePath(file.getAbsolutePath())
                .setTag(tag);
    }

    public void startUploadTask(FileUploadInfo item) {
        if(uploadService != null){
            uploadService.startTask(item);
        }
    }

    public void cancelTask(FileUploadInfo item) {
        if(uploadService != null){
            uploadService.cancel(item);
        }
    }

    public void onDestroy(){
        // The service may keep running after unbinding, so the listener is detached to stop
        // updates reaching this caller.
        context.unbindService(this);
        if(uploadService != null) {
            uploadService.setOnUpdateInfo(null);
        }
    }

    public void setOnUpdateInfo(OnUpdateInfo onUpdateInfo) {
        // Kept for the next connection and, if the service is already connected, applied at once.
        this.onUpdateInfo = onUpdateInfo;
        if(uploadService != null) {
            uploadService.setOnUpdateInfo(onUpdateInfo);
        }
    }

    public void setOnServiceStatusChanged(OnServiceStatusChanged onServiceStatusChanged){
        this.onServiceStatusChanged = onServiceStatusChanged;
    }

}
