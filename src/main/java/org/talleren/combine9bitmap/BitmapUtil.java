package org.talleren.combine9bitmap;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Environment;

import java.io.File;

/**
 * Where combined group avatars are kept, and how they are read back.
 */
public class BitmapUtil {

    /** The PNG file of the combined image called name, e.g. ".../combine9bitmap/group_avatar_12.png". */
    public static String getCombine9FilePath(String name) {
        // Only builds the path, and the same name always gives the same file. The directory is not
        // made here.
        return new File(Environment.getExternalStorageDirectory(), "combine9bitmap/" + name + ".png").getAbsolutePath();
    }

    /** The image at path as a drawable, or null when it is missing or unreadable. */
    public static Drawable getScaleDraw(String path, Context context) {
        // A missing file gives null without a decode attempt.
        if (path == null || !new File(path).exists()) return null;
        Bitmap bitmap = BitmapFactory.decodeFile(path);
        // decodeFile gives null for data it cannot decode, and that null is passed on.
        return bitmap == null ? null : new BitmapDrawable(context.getResources(), bitmap);
    }
}
