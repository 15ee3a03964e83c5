/*
 * Shows a screen with a title bar, a live-stream player and a web view that loads a fixed page.
 * onCreate inflates the layout, binds the views through ButterKnife, makes the title bar's back
 * button finish the activity and sets the player's source. Playback starts in onStart and stops in
 * onStop, so it runs only while the activity is visible. onDestroy releases the player and clears
 * the field.
 */
package com.selrato.corp.ui;

import android.os.Bundle;
import android.view.View;

import butterknife.ButterKnife;
import butterknife.InjectView;

import com.selrato.corp.capp.R;
import com.selrato.corp.ijk.widget.MediaPlayerView;
import com.selrato.corp.views.NestedScrollableXWalkView;

import razerdp.github.com.baseuilib.widget.common.TitleBar;

public class WebVideoMixWithCommentActivity extends BaseActivity {

    @InjectView(R.id.titlebar)
    TitleBar titlebar;
    @InjectView(R.id.mediaplayer)
    MediaPlayerView mediaplayer;
    @InjectView(R.id.webview)
    NestedScrollableXWalkView webview;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_web_video_mix_with_comment);
        // Must follow setContentView, because injection finds views in the inflated layout; the
        // annotated fields stay null until it runs.
        ButterKnife.inject(this);


        //toolbar!
        titlebar.setTitle(getTitle());
        titlebar.setLeftText("返回");
        titlebar.setLeftIcon(R.drawable.back_left);
        // A short or long left click finishes the activity and reports the click handled; a right
        // click returns false, leaving it unhandled.
        titlebar.setOnTitleBarClickListener(new TitleBar.OnTitleBarClickListener() {
            @Override
            public boolean onLeftClick(View v, boolean isLongClick) {
                finish();
                return true;
            }

            @Override
            public boolean onRightClick(View v, boolean isLongClick) {
                return false;
            }
        });
        //播放器资源
        mediaplayer.setUp("rtmp://live.hkstv.hk.lxdns.com/live/hks",false);
        webview.loadUrl("http://www.bilibili.com/");
    }


    @Override
    protected void onStart() {
        super.onStart();

        mediaplayer.start();

    }

    @Override
    protected void onStop() {
        super.onStop();
        mediaplayer.stopBackgroundPlay();
        mediaplayer.stopPlayback();

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();


        if (mediaplayer != null) {
            if (mediaplayer.isPlaying()) {
                mediaplayer.stopBackgroundPlay();
                mediaplayer.stopPlayback();
            }
            mediaplayer.release();
            // Once the field is null, the check above skips any later pass over the released
            // player.
            mediaplayer = null;
        }
    }
}
