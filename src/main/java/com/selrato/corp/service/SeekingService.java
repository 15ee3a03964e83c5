package com.selrato.corp.service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

/**
 * Background service the application starts at launch; it keeps the process alive and hands out
 * no result.
 */
public class SeekingService extends Service {

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // START_STICKY: after the system kills the process, it recreates the service, possibly
        // with a null intent.
        return START_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
