/*
 * Lets an Activity pick photos with PhotoPicker and then compress each picked photo with Luban.
 * requestImage opens the picker under request code 233, and the host Activity must pass its
 * onActivityResult here. That method hands the raw path list to OnGetPhoto, then starts one
 * compression per path and reports each compressed file to ImageCompressProgress.
 */
package com.selrato.corp.utils;

import android.app.Activity;
import android.content.Intent;

import java.io.File;
import java.util.ArrayList;

import me.iwf.photopicker.PhotoPicker;

import top.zibin.luban.Luban;
import top.zibin.luban.OnCompressListener;

public class GetPhotoProxy {

    public static final int REQUEST_CODE=7941;
    public static final String KEY_SELECTED_PHOTOS="_key.select.photos";
    private boolean compressFlag;
    private Activity context;
    /**
     * Both listeners are optional and are checked for null before each call.
     */
    OnGetPhoto onGetPhoto=null;
    ImageCompressProgress imageCompressProgress=null;

    public GetPhotoProxy setOnGetPhoto(OnGetPhoto onGetPhoto) {
        this.onGetPhoto = onGetPhoto;
        return this;
    }

    public GetPhotoProxy(Activity context) {
        this.context = context;
    }

    /**
     * 申请选择一张图片
     */
    public void requestImage(boolean compressFlag){
        requestImage(1,compressFlag);
    }

    /**
     * max caps how many photos can be selected; the picker also offers the camera, hides GIFs and
     * allows preview.
     */
    public void requestImage(int max,boolean compressFlag){
        this.compressFlag=compressFlag;
        PhotoPicker.builder()
                .setPhotoCount(max)
                .setShowCamera(true)
                .setShowGif(false)
                .setPreviewEnabled(true)
                .start(context,233);

    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Matches the 233 that requestImage passes to the picker.
        if (resultCode == Activity.RESULT_OK && requestCode == 233) {
            if (data != null) {
                ArrayList<String> photos = data.getStringArrayListExtra(PhotoPicker.KEY_SELECTED_PHOTOS);
                // The uncompressed paths are delivered first, before any compression begins.
                if(onGetPhoto!=null){
                    onGetPhoto.onPhotos(photos);
                }
                for(int i=0;i<photos.size();i++){
                    // Copied into a final local so the listener reports this photo's position in
                    // the picked list, for example index 2 of total 3 for the third photo.
                    final int index=i;
                    // Each photo gets its own Luban request, so match results by index, not by
                    // arrival order; onStart and onError do nothing, so a failed photo yields no
                    // progress call.
                    Luban.with(context)
                            .load(new File(photos.get(i)))
                            .setCompressListener(new OnCompressListener() {
                                @Override
                                public void onStart() {

                                }

                                @Override
                                public void onSuccess(File file) {
                                    if(imageCompressProgress!=null){
                                        imageCompressProgress.onImageCompressed(file,index,photos.size());
                                    }
                                }

                                @Override
                                public void onError(Throwable e) {

                                }
                            }).launch();
                }

            }

        }
    }

    public interface OnGetPhoto{
        void onPhotos(ArrayList<String> photos);
    }

    public interface ImageCompressProgress{
        void onImageCompressed(File imageFile,int index,int total);
    }

    public GetPhotoProxy setImageCompressProgress(ImageCompressProgress imageCompressProgress) {
        this.imageCompressProgress = imageCompressProgress;
        return this;
    }
}
