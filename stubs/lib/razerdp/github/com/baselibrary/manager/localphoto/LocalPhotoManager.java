/* Stand-in for the razerdp FriendCircle base library's LocalPhotoManager, which no registry serves:
   watches and scans the device's images through MediaStore. */
package razerdp.github.com.baselibrary.manager.localphoto;

import android.database.ContentObserver;
import android.database.Cursor;
import android.os.Handler;
import android.os.Looper;
import android.provider.MediaStore;

import java.util.ArrayList;
import java.util.List;

import razerdp.github.com.baselibrary.base.AppContext;

public enum LocalPhotoManager {
    INSTANCE;

    /** Told on the main thread with the image paths found, newest first. */
    public interface OnScanListener {
        void onFinish(List<String> paths);
    }

    /** Sends an empty message to the handler whenever the images on the device change. */
    public void registerContentObserver(final Handler handler) {
        AppContext.getAppContext().getContentResolver().registerContentObserver(
                MediaStore.Images.Media.EXTERNAL_CONTENT_URI, true, new ContentObserver(handler) {
                    @Override
                    public void onChange(boolean selfChange) {
                        handler.sendEmptyMessage(0);
                    }
                });
    }

    /** Queries MediaStore's images on a background thread; listener may be null. */
    public void scanImgAsync(final OnScanListener listener) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                final List<String> paths = new ArrayList<>();
                Cursor cursor = AppContext.getAppContext().getContentResolver().query(
                        MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                        new String[]{MediaStore.Images.Media.DATA}, null, null,
                        MediaStore.Images.Media.DATE_MODIFIED + " DESC");
                if (cursor != null) {
                    while (cursor.moveToNext()) paths.add(cursor.getString(0));
                    cursor.close();
                }
                if (listener != null) {
                    new Handler(Looper.getMainLooper()).post(new Runnable() {
                        @Override
                        public void run() {
                            listener.onFinish(paths);
                        }
                    });
                }
            }
        }, "LocalPhotoScan").start();
    }
}
