/*
 * Wraps the UCrop library to crop one image file into another and report the result. A caller sets
 * the output limits and a callback, then calls requestCropImage to open the crop screen. Its
 * Activity must forward onActivityResult here so that the cropped file reaches the OnCroppedImage
 * listener.
 */
package com.selrato.corp.utils;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;

import com.orhanobut.logger.Logger;
import com.yalantis.ucrop.UCrop;

import java.io.File;

/**
 * 图片裁剪功能代理, 基于UCrop
 */
public class CropPhotoFacade {

    /**
     * Receives the cropped file; onActivityResult calls it with no null check, so set it before a
     * crop result can arrive.
     */
    private OnCroppedImage onCroppedImage;
    /**
     * Upper bounds on the cropped output in pixels, read when requestCropImage runs, so change
     * them before calling it.
     */
    private int maxWidth = 400;
    private int maxHeight = 400;
    private float aspectRateX = 16;
    private float aspectRateY = 16;
    private Activity activity;

    public CropPhotoFacade(Activity activity) {
        this.activity = activity;
    }

    /**
     * @param source 原截取源
     * @param cropedImageDest 考虑好要保存到哪里
     */
    public void requestCropImage(File source, File cropedImageDest){
        Uri sourceUri = Uri.fromFile(source);

        Uri destinationUri = Uri.fromFile(cropedImageDest);

        UCrop.Options options = new UCrop.Options();
        options.setCircleDimmedLayer(true);
        options.setDimmedLayerColor(Color.parseColor("#CCDCDCAA"));

        // The crop frame follows the source image's aspect ratio, and the output is limited to
        // maxWidth by maxHeight, 400 by 400 by default; start opens the crop Activity for a result
        // under UCrop.REQUEST_CROP.
        UCrop.of(sourceUri, destinationUri)
                .useSourceImageAspectRatio()
                .withMaxResultSize(maxWidth, maxHeight)
                .withOptions(options)
                .start(activity);
    }

    /**
     * Activity onActivityResult
     * @param requestCode
     * @param resultCode
     * @param data
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only a successful crop request is handled; the result File is built from the output
        // URI's path, which matches the file URI given as destination.
        if (resultCode == Activity.RESULT_OK && requestCode == UCrop.REQUEST_CROP) {
            final Uri resultUri = UCrop.getOutput(data);
            Logger.d("Cropped: " + resultUri.toString() + "\n" + resultUri.getPath());
            onCroppedImage.onCroppedImage(new File(resultUri.getPath()));
        } else if (resultCode == UCrop.RESULT_ERROR) {
            UCrop.getError(data);
        }
    }

    public void setOnCroppedImage(OnCroppedImage onCroppedImage) {
        this.onCroppedImage = onCroppedImage;
    }

    public interface OnCroppedImage{
        void onCroppedImage(File file);
    }

    public int getMaxWidth() {
        return maxWidth;
    }

    /**
     * Returns this so that limits can be chained, for example setMaxWidth(800).setMaxHeight(600).
     */
    public CropPhotoFacade setMaxWidth(int maxWidth) {
        this.maxWidth = maxWidth;
        return this;
    }

    public int getMaxHeight() {
        return maxHeight;
    }

    public CropPhotoFacade setMaxHeight(int maxHeight) {
        this.maxHeight = maxHeight;
        return this;
    }

    private float getAspectRateX() {
        return aspectRateX;
    }

    private CropPhotoFacade setAspectRateX(float aspectRateX) {
        this.aspectRateX = aspectRateX;
        return this;
    }

    private float getAspectRateY() {
        return aspectRateY;
    }

    private CropPhotoFacade setAspectRateY(float aspectRateY) {
        this.aspectRateY = aspectRateY;
        return this;
    }

}
