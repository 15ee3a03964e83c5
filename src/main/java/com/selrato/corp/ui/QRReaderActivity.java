/*
 * Takes a photo with the system camera into one cache file, reads a QR code from it with ZXing and
 * shows the code's text or a not-found message. On a fresh start onCreate opens the camera at
 * once, and the button retakes the photo. onActivityResult decodes the file only when the camera
 * reports success. decode reads the picture's size first and picks a power-of-two sample size so
 * the longer side is at most MAX_SIDE. It then hands the pixels to QRCodeReader with the
 * TRY_HARDER hint.
 */
package com.selrato.corp.ui;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.View;
import android.widget.TextView;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.ReaderException;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;
import com.selrato.corp.capp.R;
import com.selrato.corp.ui.views.QRReaderView;

import java.io.File;
import java.util.Collections;

/**
 * Reads a QR code from a picture taken with the system's camera and shows the text it holds.
 */
@Route(path = "/qrcode/reader")
public class QRReaderActivity extends BaseActivity implements QRReaderView {
    /**
     * Request code that ties the camera's result to this screen.
     */
    private static final int TAKE_PICTURE = 1;
    /**
     * Longest side, in pixels, that a picture is decoded at.
     */
    private static final int MAX_SIDE = 1280;
    TextView qrText;
    /**
     * Every shot writes over this one file.
     */
    File picture;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_qr_reader);
        qrText = (TextView) findViewById(R.id.qr_text);
        picture = new File(getExternalCacheDir(), "qrcode.jpg");
        findViewById(R.id.qr_take_picture).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                takePicture();
            }
        });
        // A saved state means the screen was recreated, so the camera is not opened again on its
        // own.
        if (savedInstanceState == null) {
            takePicture();
        }
    }

    void takePicture() {
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        // With EXTRA_OUTPUT the camera writes the full picture to the file, so the result intent's
        // data is not read.
        intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(picture));
        startActivityForResult(intent, TAKE_PICTURE);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled shot leaves the earlier text in place.
        if (requestCode == TAKE_PICTURE && resultCode == RESULT_OK) {
            String text = decode(picture);
            qrText.setText(text == null ? getString(R.string.qr_not_found) : text);
        }
    }

    /**
     * The text of the QR code in the picture, or null; big pictures are read at a reduced size.
     */
    public static String decode(File file) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        // A bounds-only pass fills outWidth and outHeight without loading the pixels.
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(file.getPath(), options);
        options.inSampleSize = 1;
        // For a 4000x3000 photo: 4000/1 and 4000/2 exceed 1280, and 4000/4 = 1000 doesn't, so it
        // loads at about 1000x750. An unreadable file reports a width of -1, so the loop doesn't
        // run.
        while (Math.max(options.outWidth, options.outHeight) / options.inSampleSize > MAX_SIDE) {
            options.inSampleSize *= 2;
        }
        options.inJustDecodeBounds = false;
        Bitmap bitmap = BitmapFactory.decodeFile(file.getPath(), options);
        // An unreadable file yields no bitmap, and decode returns null.
        if (bitmap == null) return null;
        int width = bitmap.getWidth(), height = bitmap.getHeight();
        int[] pixels = new int[width * height];
        bitmap.getPixels(pixels, 0, width, 0, 0, width, height);
        // The pixels are already copied into the array, so the bitmap's memory can be released
        // before the slower decoding.
        bitmap.recycle();
        BinaryBitmap binaryBitmap = new BinaryBitmap(new HybridBinarizer(new RGBLuminanceSource(width, height, pixels)));
        try {
            return new QRCodeReader().decode(binaryBitmap, Collections.singletonMap(DecodeHintType.TRY_HARDER, Boolean.TRUE)).getText();
        } catch (ReaderException e) {
            return null;
        }
    }

    @Override
    public Activity getActivity() {
        return this;
    }
}
