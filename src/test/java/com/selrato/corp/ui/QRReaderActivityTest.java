/*
 * Robolectric tests for the QR reader, with native graphics so Bitmap pixels and PNG encoding
 * really work. The reader hands a camera intent an output URI. takePicture plays the camera by
 * writing a ZXing-made PNG to that URI through the content resolver and returning RESULT_OK with
 * no data, so the reader must read the code back from the file. MediaStoreHost, registered under
 * the media store authority, connects the two: call() records the file path it is given and
 * answers with a content URI, and openFile() serves every URI from that recorded file. decode is
 * also checked directly on a 3000-pixel image.
 */
package com.selrato.corp.ui;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.ParcelFileDescriptor;
import android.provider.MediaStore;
import android.widget.TextView;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.selrato.corp.capp.R;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.OutputStream;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class QRReaderActivityTest {

    /** The platform's media store, which Robolectric lacks: the file:// output an SDK 22 app hands the
     * camera is scanned into it (Intent.migrateExtraStreamToClipData), and the camera writes through
     * the content URI it answers with, into that file. */
    public static class MediaStoreHost extends ContentProvider {
        /**
         * Set by call() and read by openFile(). It stays null until call() has run, and each call
         * replaces it.
         */
        File scanned;

        @Override
        public Bundle call(String method, String arg, Bundle extras) {
            // The arg is treated as a filesystem path.
            scanned = new File(arg);
            Bundle out = new Bundle();
            // Always answers with image id 1. The id is irrelevant because openFile ignores the
            // URI and serves the recorded file.
            out.putParcelable(Intent.EXTRA_STREAM, ContentUris.withAppendedId(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, 1));
            return out;
        }

        @Override
        public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
            // parseMode turns the mode string, such as "w" or "rw", into the matching file flags,
            // so the resolver's output stream writes straight into the scanned file.
            return ParcelFileDescriptor.open(scanned, ParcelFileDescriptor.parseMode(mode));
        }

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            return null;
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }

    @Before
    public void setUp() {
        // Content URIs under MediaStore.AUTHORITY now reach MediaStoreHost, before any test builds
        // the reader.
        Robolectric.setupContentProvider(MediaStoreHost.class, MediaStore.AUTHORITY);
    }

    /** A PNG of the given size: a QR code of the text, or all white when text is null. */
    private static void png(OutputStream out, String text, int size) throws Exception {
        Bitmap bitmap = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
        // The white background gives a null text an all-white image with no code to find.
        bitmap.eraseColor(Color.WHITE);
        if (text != null) {
            // The matrix is asked for exactly size by size, so each bit maps to one pixel in the
            // loop below.
            BitMatrix code = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, size, size);
            for (int y = 0; y < size; y++) {
                for (int x = 0; x < size; x++) if (code.get(x, y)) bitmap.setPixel(x, y, Color.BLACK);
            }
        }
        // PNG is lossless, so the quality value 100 has no effect and the black and white pixels
        // survive exactly.
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        // png closes the stream itself, so callers hand it a fresh stream and must not reuse it.
        out.close();
    }

    /** Plays the camera: writes the picture where the screen asked, and hands back RESULT_OK. */
    private static void takePicture(QRReaderActivity reader, String text) throws Exception {
        Intent camera = shadowOf(reader).getNextStartedActivityForResult().intent;
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
        // Writes a 400-pixel square through the URI in EXTRA_OUTPUT, which MediaStoreHost turns
        // into the recorded file.
        png(reader.getContentResolver().openOutputStream((Uri) camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT)), text, 400);
        // The result intent is null, so the reader has to get the picture from the output file.
        shadowOf(reader).receiveResult(camera, Activity.RESULT_OK, null);
    }

    @Test
    public void aPictureTakenWithTheCameraShowsTheCodesText() throws Exception {
        QRReaderActivity reader = Robolectric.buildActivity(QRReaderActivity.class).setup().get();
        TextView shown = (TextView) reader.findViewById(R.id.qr_text);
        takePicture(reader, "http://shop.tvstation.example/wap/qiandao.html");
        assertEquals("http://shop.tvstation.example/wap/qiandao.html", shown.getText().toString());

        // Tapping the button starts a new camera intent. A null text then produces a blank
        // picture, which must show the not-found string.
        reader.findViewById(R.id.qr_take_picture).performClick();
        takePicture(reader, null);
        assertEquals(reader.getString(R.string.qr_not_found), shown.getText().toString());
    }

    @Test
    public void decodeReadsABigPictureAtAReducedSize() throws Exception {
        File big = new File(RuntimeEnvironment.getApplication().getCacheDir(), "big.png");
        // A 3000 by 3000 image, far larger than the 400-pixel pictures above, must still decode to
        // its text.
        png(new FileOutputStream(big), "qtv4app://route/user/checkin?from=qr", 3000);
        assertEquals("qtv4app://route/user/checkin?from=qr", QRReaderActivity.decode(big));
    }
}
