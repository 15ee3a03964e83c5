/*
 * Drives two photo helpers through the activities they launch. The test reads the intent each
 * helper started, then either builds that activity or fakes its answer, and feeds the result back
 * through the helper's onActivityResult. photo writes solid-colour PNGs of a given size, and
 * bounds reads a file's size and type without its pixels. settle alternates sleeping with idling
 * the main looper, so work on other threads and what it posts to the main thread can finish.
 */
package com.selrato.corp.utils;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;

import com.yalantis.ucrop.UCrop;
import com.yalantis.ucrop.UCropActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.TimeUnit;

import me.iwf.photopicker.PhotoPicker;
import me.iwf.photopicker.PhotoPickerActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLooper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Native graphics mode makes Bitmap encoding and decoding work on real pixels, which both tests
 * need when they check output sizes and types.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PhotoHelpersTest {

    private static File photo(File file, int width, int height) throws Exception {
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.rgb(40, 120, 200));
        FileOutputStream out = new FileOutputStream(file);
        // PNG is lossless, so the quality value of 100 is ignored here.
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        out.close();
        return file;
    }

    private static BitmapFactory.Options bounds(File file) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        // Only the header is read: decodeFile returns null and fills outWidth, outHeight and
        // outMimeType.
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(file.getPath(), options);
        return options;
    }

    /** Lets background threads work and the main looper run until done holds something, or 5 s. */
    private static void settle(List<?> done, int count) throws Exception {
        // Runs at most 100 rounds of 50 ms sleep plus 50 ms of looper time, and stops early once
        // done holds count entries.
        for (int i = 0; i < 100 && done.size() < count; i++) {
            Thread.sleep(50);
            ShadowLooper.idleMainLooper(50, TimeUnit.MILLISECONDS);
        }
    }

    @Test
    public void cropPhotoFacadeCropsAPictureInUCrop() throws Exception {
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        File dest = new File(host.getCacheDir(), "cropped.jpg");
        final List<File> cropped = new ArrayList<>();
        CropPhotoFacade facade = new CropPhotoFacade(host);
        facade.setOnCroppedImage(new CropPhotoFacade.OnCroppedImage() {
            @Override
            public void onCroppedImage(File file) {
                cropped.add(file);
            }
        });
        facade.requestCropImage(photo(new File(host.getCacheDir(), "photo.png"), 1200, 900), dest);

        // Robolectric only records startActivityForResult, so the test takes the recorded intent
        // and builds UCropActivity from it itself.
        ShadowActivity.IntentForResult toCrop = shadowOf(host).getNextStartedActivityForResult();
        assertEquals(UCrop.REQUEST_CROP, toCrop.requestCode);
        UCropActivity ucrop = Robolectric.buildActivity(UCropActivity.class, toCrop.intent).setup().get();
        // An empty list never reaches one entry, so this always runs all 100 rounds, giving
        // UCropActivity time to load the picture before its crop button is pressed.
        settle(new ArrayList<Object>(), 1);
        shadowOf(ucrop).clickMenuItem(com.yalantis.ucrop.R.id.menu_crop);
        // Each round can settle for up to 5 s, and the loop ends as soon as UCropActivity is
        // finishing.
        for (int i = 0; i < 100 && !ucrop.isFinishing(); i++) settle(cropped, 1);
        // Passes the result code and data that UCropActivity set back to the facade by hand,
        // because Robolectric does not deliver them.
        facade.onActivityResult(toCrop.requestCode, shadowOf(ucrop).getResultCode(), shadowOf(ucrop).getResultIntent());

        assertEquals(Arrays.asList(dest), cropped);
        BitmapFactory.Options size = bounds(dest);
        // From a 1200x900 source, the saved crop must be non-empty and no larger than 400 pixels
        // on either side.
        assertTrue(size.outWidth <= 400 && size.outHeight <= 400 && size.outWidth > 0);
    }

    @Test
    public void getPhotoProxyHandsOnThePickedPhotosAndEachCompressed() throws Exception {
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        final List<String> picked = new ArrayList<>(), compressed = new ArrayList<>();
        GetPhotoProxy proxy = new GetPhotoProxy(host).setOnGetPhoto(new GetPhotoProxy.OnGetPhoto() {
            @Override
            public void onPhotos(ArrayList<String> photos) {
                picked.addAll(photos);
            }
        }).setImageCompressProgress(new GetPhotoProxy.ImageCompressProgress() {
            @Override
            public void onImageCompressed(File imageFile, int index, int total) {
                compressed.add(index + "/" + total + " " + bounds(imageFile).outMimeType);
            }
        });
        proxy.requestImage(2, true);
        // The picker must be PhotoPickerActivity, and it must allow several photos to be picked.
        ShadowActivity.IntentForResult pick = shadowOf(host).getNextStartedActivityForResult();
        assertEquals(PhotoPickerActivity.class.getName(), pick.intent.getComponent().getClassName());
        assertTrue(pick.intent.getBooleanExtra(Intent.EXTRA_ALLOW_MULTIPLE, false));

        ArrayList<String> photos = new ArrayList<>(Arrays.asList(photo(new File(host.getCacheDir(), "a.png"), 640, 480).getPath(),
                photo(new File(host.getCacheDir(), "b.png"), 480, 640).getPath()));
        // Fakes the picker's answer: RESULT_OK with the two new PNG paths under PhotoPicker's
        // selected-photos key.
        proxy.onActivityResult(pick.requestCode, Activity.RESULT_OK, new Intent().putStringArrayListExtra(PhotoPicker.KEY_SELECTED_PHOTOS, photos));
        assertEquals(photos, picked);
        settle(compressed, 2);
        // Compressions may report in any order, so the entries are sorted before they are
        // compared.
        Collections.sort(compressed);
        // Each of the two PNGs must come back as a JPEG, reported as index 0 and index 1 of a
        // total of 2.
        assertEquals(Arrays.asList("0/2 image/jpeg", "1/2 image/jpeg"), compressed);
    }
}
