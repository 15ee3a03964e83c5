/*
 * Loads an image from a URL or a local file into an ImageView through Glide, using the view's own
 * context, center-cropped with a cross-fade. On error, common images fall back to an empty-photo
 * drawable and avatars to a default avatar.
 */
package com.galdarix.staff.client.util;

import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.drawable.GlideDrawable;
import com.bumptech.glide.request.target.Target;

import java.io.File;

import org.talleren.baselibrary.R;

/**
 * Glide图片加载封装
 */
public class GlideImageFacade {
    public static Target<GlideDrawable> loadCommonImage(ImageView target, String url) {
        return Glide.with(target.getContext())
                .load(url)
                .centerCrop()
                .crossFade()
                .error(R.mipmap.empty_photo)
                .into(target);
    }

    public static Target<GlideDrawable> loadAvatar(ImageView target, String url) {
        // Only this URL avatar variant catches exceptions from building the request: it prints
        // them and returns null, so its callers must allow a null target. The other three methods
        // let exceptions propagate.
        try {
            return Glide.with(target.getContext())
                    .load(url)
                    .centerCrop()
                    .crossFade()
                    .error(R.drawable.default_avatar)
                    .into(target);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    public static Target<GlideDrawable> loadCommonImage(ImageView target, File file) {
        return Glide.with(target.getContext())
                .load(file)
                .centerCrop()
                .crossFade()
                .error(R.mipmap.empty_photo)
                .into(target);
    }

    public static Target<GlideDrawable> loadAvatar(ImageView target, File file) {
        return Glide.with(target.getContext())
                .load(file)
                .centerCrop()
                .crossFade()
                .error(R.drawable.default_avatar)
                .into(target);
    }
}
