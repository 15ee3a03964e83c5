/* Stand-in for PhotoPicker (me.iwf.photopicker), which no registry serves: hands picking over to
   the system's image picker (ACTION_GET_CONTENT, image/*) through PhotoPickerActivity. */
package me.iwf.photopicker;

import android.app.Activity;
import android.content.Intent;

public class PhotoPicker {
    public static final String KEY_SELECTED_PHOTOS = "SELECTED_PHOTOS";

    public static PhotoPickerBuilder builder() {
        return new PhotoPickerBuilder();
    }

    /** Only the photo count reaches the system picker (more than one allows multiple). */
    public static class PhotoPickerBuilder {
        private int count = 9;

        public PhotoPickerBuilder setPhotoCount(int count) {
            this.count = count;
            return this;
        }

        public PhotoPickerBuilder setShowCamera(boolean show) {
            return this;
        }

        public PhotoPickerBuilder setShowGif(boolean show) {
            return this;
        }

        public PhotoPickerBuilder setPreviewEnabled(boolean enabled) {
            return this;
        }

        /** The result carries the picked photos' file paths under KEY_SELECTED_PHOTOS. */
        public void start(Activity activity, int requestCode) {
            Intent intent = new Intent(activity, PhotoPickerActivity.class)
                    .putExtra(Intent.EXTRA_ALLOW_MULTIPLE, count > 1);
            activity.startActivityForResult(intent, requestCode);
        }
    }
}
