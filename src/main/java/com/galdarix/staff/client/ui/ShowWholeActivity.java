/*
 * Shows one image full screen. onCreate reads the image address from the "img_url" intent extra,
 * and initView starts an xUtils BitmapUtils load while a progress wheel is visible. When the load
 * completes, the bitmap goes into the ImageView and a PhotoViewAttacher adds zoom; a tap closes
 * the screen, and a long press opens an image menu built from the disk-cached file. onDestroy
 * cancels any loads still pending on the same BitmapUtils.
 */
package com.galdarix.staff.client.ui;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;

import com.galdarix.staff.client.views.ImageLongClickMenuHelper;
import com.lidroid.xutils.BitmapUtils;
import com.lidroid.xutils.bitmap.BitmapDisplayConfig;
import com.lidroid.xutils.bitmap.callback.BitmapLoadCallBack;
import com.lidroid.xutils.bitmap.callback.BitmapLoadFrom;
import com.orhanobut.logger.Logger;
import com.pnikosis.materialishprogress.ProgressWheel;

import java.io.File;

import org.talleren.baselibrary.R;

import uk.co.senab.photoview.PhotoViewAttacher;

public class ShowWholeActivity extends Activity {

	private String url;
	private PhotoViewAttacher mAttacher;
	private ImageView iv_whole_image;
	private BitmapUtils bitmapUtils;

	private ProgressWheel progressWheel;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Window features must be requested before any content is set, so this call comes before
		// setContentView.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_show_whole);
		progressWheel = (ProgressWheel) findViewById(R.id.progress_wheel);
		url = getIntent().getStringExtra("img_url");
		Log.i("OriginalImage", " show original Image url: "+url);
		bitmapUtils = new BitmapUtils(this);
		// The loader shows this drawable when the download fails.
		bitmapUtils.configDefaultLoadFailedImage(R.drawable.ic_broken_image_black_48dp);
		initView();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		try {
			// Cancels loads still in flight for this BitmapUtils; any exception is printed and
			// ignored so destruction carries on.
			bitmapUtils.cancel();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public void initView() {
		progressWheel.setVisibility(View.VISIBLE);
		iv_whole_image = (ImageView) findViewById(R.id.iv_whole_image);
		bitmapUtils.display(iv_whole_image, url, new BitmapLoadCallBack<ImageView>() {

			@Override
			public void onLoadCompleted(ImageView container, String uri, Bitmap bitmap, BitmapDisplayConfig config,
					BitmapLoadFrom from) {
				iv_whole_image.setImageBitmap(bitmap);
				// The attacher is created only after the bitmap is set, and update() below
				// recomputes its matrix for the new drawable.
				mAttacher = new PhotoViewAttacher(iv_whole_image);
				// tapping the image closes the viewer
				mAttacher.setOnViewTapListener(new PhotoViewAttacher.OnViewTapListener() {

					@Override
					public void onViewTap(View view, float x, float y) {
						finish();
					}
				});
				mAttacher.update();
				progressWheel.setVisibility(View.GONE);
				ImageLongClickMenuHelper longClickMenuhelper = new ImageLongClickMenuHelper();
				longClickMenuhelper.setImageView(iv_whole_image);
				// Looks up the downloaded file by the uri passed to the callback; getRF turns it
				// into what the long-click menu retrieves.
				File cache = bitmapUtils.getBitmapFileFromDiskCache(uri);
				Logger.d(" cached file is: " + cache);
				longClickMenuhelper.setRetrieveFile(ImageLongClickMenuHelper.getRF(iv_whole_image, cache));
				mAttacher.setOnLongClickListener(longClickMenuhelper);
			}

			@Override
			public void onLoadFailed(ImageView container, String uri, Drawable drawable) {
			}
		});
	}
}
