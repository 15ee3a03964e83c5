/*
 * Hosts a video player inside a collapsing app bar and puts a subclass's own content in a nested
 * scroll area below it. onCreate sets the outer layout through the superclass and looks up the
 * views. It then wires an app bar offset listener, a play button for the collapsed bar, the
 * player's play and pause callbacks, and a tap on the player wrapper that shows or hides the
 * controls. Play and pause events go to playVideo and pauseVideo, which set or clear the
 * keep-screen-on flag and hide or show the player's system UI. Lifecycle methods pair onResume's
 * wake lock acquire and player resume with onPause's release and pause, and onDestroy releases the
 * player.
 */
package com.selrato.corp.ui;

import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.PowerManager;
import android.support.annotation.LayoutRes;
import android.support.design.widget.AppBarLayout;
import android.support.design.widget.CollapsingToolbarLayout;
import android.support.v4.widget.NestedScrollView;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.ButtonBarLayout;
import android.support.v7.widget.Toolbar;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.FrameLayout;

import com.selrato.corp.ijk.widget.MediaPlayerView;
import com.selrato.corp.views.CollapsingToolbarLayoutState;
import com.shuyu.gsyvideoplayer.utils.GSYVideoType;

import java.util.HashMap;
import java.util.Map;

import org.talleren.nativebaselibrary.R;

public class VideoPlaybackActivity extends BaseActivity {


    AppBarLayout appBar;

    CollapsingToolbarLayout collapsingToolbarLayout;
    MediaPlayerView mVideoView;
    Toolbar toolbar;
    NestedScrollView contentScrollField;
    ViewGroup allviews;
    ButtonBarLayout playButton;
    FrameLayout bottom_view;
    public String aspectRatioMode = "默认";

    FrameLayout wrapPlayer;
    PowerManager.WakeLock mWakeLock;
    PowerManager pm;
    Handler handler = new Handler(Looper.getMainLooper());
    String videoPath = "http://video.example/live-sd/manifest.m3u8";
    /**
     * Maps the indexes 0 to 5 to labels for the aspect-ratio modes; the static block below fills
     * it once, when the class loads.
     */
    public static final Map<Integer, String> aspectRatio = new HashMap<>();
    public static final boolean fixVideoView = false;

    static {
        aspectRatio.put(0, "适应大小");
        aspectRatio.put(1, "填充屏幕");
        aspectRatio.put(2, "原始大小");
        aspectRatio.put(3, "全屏适应");
        aspectRatio.put(4, "16:9");
        aspectRatio.put(5, "4:3");
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // 外层布局走父类，子类的 setContentView 只替换内容区
        super.setContentView(R.layout.activity_video_playback);
        // The overridden setContentView methods write into contentScrollField, which is found only
        // here, so a subclass must call them after super.onCreate returns or they hit a null
        // field.
        appBar = (AppBarLayout) findViewById(R.id.app_bar);
        collapsingToolbarLayout = (CollapsingToolbarLayout) findViewById(R.id.toolbar_layout);
        playButton = (ButtonBarLayout) findViewById(R.id.playButton);
        wrapPlayer = (FrameLayout) findViewById(R.id.wrap_player);

        mVideoView = (MediaPlayerView) findViewById(R.id.mediaplayer);
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        contentScrollField = (NestedScrollView) findViewById(R.id.content_scroll_field);
        allviews = (ViewGroup) findViewById(R.id.allviews);
        bottom_view = (FrameLayout) findViewById(R.id.bottom_view);

        // The translucent-status flag exists from API 19, so older versions skip it; it is OR-ed
        // into the current window attributes.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            WindowManager.LayoutParams layoutParams = getWindow().getAttributes();
            layoutParams.flags |= WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS;
        }

        pm = (PowerManager) this.getSystemService(Context.POWER_SERVICE);
        // The lock is only created here; onResume acquires it and onPause releases it.
        mWakeLock = pm.newWakeLock(PowerManager.SCREEN_DIM_WAKE_LOCK, "My Tag");

        setSupportActionBar(toolbar);

        // getSupportActionBar is not null here because the toolbar was just installed as the
        // action bar.
        ActionBar ab = getSupportActionBar();
        ab.setDisplayHomeAsUpEnabled(true);
        ab.setDefaultDisplayHomeAsUpEnabled(true);
        ab.setDisplayShowHomeEnabled(true);

        collapsingToolbarLayout.setTitleEnabled(false);

        // Sorts the offset into expanded (offset 0), collapsed (offset size at least the total
        // scroll range) or intermediate, and acts only when the state changes: entering collapsed
        // shows playButton, and moving from collapsed to intermediate hides it again. With a
        // scroll range of 300, offsets 0, -150 and -300 give expanded, intermediate and collapsed.
        appBar.addOnOffsetChangedListener(new AppBarLayout.OnOffsetChangedListener() {
            @Override
            public void onOffsetChanged(AppBarLayout appBarLayout, int verticalOffset) {
                //0正常状态
                if (verticalOffset == 0) {
                    if (state != CollapsingToolbarLayoutState.EXPANDED)
                        state = CollapsingToolbarLayoutState.EXPANDED;
                } else if (Math.abs(verticalOffset) >= appBarLayout.getTotalScrollRange()) {
                    if (state != CollapsingToolbarLayoutState.COLLAPSED) {
                        //全不显示状态
                        collapsingToolbarLayout.setTitle("");
                        playButton.setVisibility(View.VISIBLE);
                        state = CollapsingToolbarLayoutState.COLLAPSED;
                    }
                } else {
                    if (state != CollapsingToolbarLayoutState.INTERNEDIATE) {
                        //中间状态
                        if (state == CollapsingToolbarLayoutState.COLLAPSED)
                            playButton.setVisibility(View.GONE);
                        state = CollapsingToolbarLayoutState.INTERNEDIATE;
                    }
                }
            }
        });
        // Expands the app bar with animation, then clicks the player's own start button only when
        // nothing is playing, so no click is sent while a video runs.
        playButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                appBar.setExpanded(true, true);
                if (!mVideoView.isPlaying())
                    mVideoView.getStartButton().performClick();
            }
        });
        mVideoView.setOnPlayingStateChanged(new MediaPlayerView.OnPlayingStateChanged() {
            @Override
            public void onPlay(MediaPlayerView mediaPlayer) {
                playVideo();
            }

            @Override
            public void onPause(MediaPlayerView mediaPlayer) {
                pauseVideo();
            }
        });
        // The system-UI flag is flipped first and then read back, so the action bar ends up
        // matching the new state; the null check covers having no action bar.
        wrapPlayer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mVideoView.setSystemUiShowing(!mVideoView.isSystemUiShowing());

                ActionBar bar = getSupportActionBar();

                //最后判断
                if (bar != null) {
                    if (mVideoView.isSystemUiShowing()) {
                        bar.show();
                    } else {
                        bar.hide();
                    }
                }
            }
        });
        // Playback starts with software decoding.
        enableHardDecode(false);
    }



    /**
     *
     * 硬解码和软解码设置
     */
    public void enableHardDecode(boolean enable) {
        // true turns MediaCodec hardware decoding on and false turns it off; the call goes to the
        // static GSYVideoType setting, not to mVideoView.
        if (enable)
            GSYVideoType.enableMediaCodec();
        else
            GSYVideoType.disableMediaCodec();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

    }


    //视频资源
    public void setPlayUri(String video_url, boolean isCache, String title) {
        // A null title becomes an empty string before it reaches the player; the URL and cache
        // flag pass through unchanged.
        title = title == null ? "" : title;
        mVideoView.setUp(video_url, isCache, title);
    }


    /**
     * Lets the screen turn off again and shows the player's system UI, passing 3000 as the second
     * argument.
     */
    public void pauseVideo() {
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        mVideoView.setSystemUiShowing(true, 3000);
    }

    /**
     * The mirror of pauseVideo: keeps the screen on and hides the player's system UI.
     */
    public void playVideo() {
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        mVideoView.setSystemUiShowing(false, 3000);
    }

    @Override
    protected void onPause() {
        super.onPause();

        // Releases the lock that onResume acquired; onPause always follows an onResume, so every
        // release has a matching acquire.
        mWakeLock.release();
        mVideoView.pause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Acquired with no timeout, so the lock stays held until onPause releases it.
        mWakeLock.acquire();
        mVideoView.resume();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (mVideoView != null) {

            // Playback is stopped only if it is still playing; the player is released either way,
            // as onPause has usually paused it already.
            if (mVideoView.isPlaying()) {
                mVideoView.stopPlayback();
                mVideoView.stopBackgroundPlay();
            }
            mVideoView.release();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The toolbar's up button finishes this activity with RESULT_OK rather than navigating to
        // a parent activity.
        if (item.getItemId() == android.R.id.home) {
            setResult(Activity.RESULT_OK);
            finish();
            return true;
        } else {
            return super.onOptionsItemSelected(item);
        }
    }

    /**
     * The layout is inflated without a parent, and it replaces whatever contentScrollField held,
     * so the scroll view always keeps a single child, as a NestedScrollView requires.
     */
    @Override
    public void setContentView(@LayoutRes int layoutResID) {
        View view = LayoutInflater.from(this).inflate(layoutResID, null, false);
        contentScrollField.removeAllViews();
        contentScrollField.addView(view);
    }

    /**
     * Unlike setContentView, this appends to allviews and keeps the children already there.
     */
    public void addView(View view) {
        allviews.addView(view);
    }

    public void addView(@LayoutRes int layoutResID) {
        View view = LayoutInflater.from(this).inflate(layoutResID, null, false);
        addView(view);
    }

    /**
     * Appends to bottom_view without clearing it.
     */
    public void addBottomView(View v) {
        bottom_view.addView(v);
    }

    @Override
    public void setContentView(View view) {
        contentScrollField.removeAllViews();
        contentScrollField.addView(view);
    }

    /**
     * The caller's layout params are kept for the added child.
     */
    @Override
    public void setContentView(View view, ViewGroup.LayoutParams params) {
        contentScrollField.removeAllViews();
        contentScrollField.addView(view, params);
    }


    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {

        // When the player is fullscreen, Back only leaves fullscreen and consumes the key;
        // otherwise the key goes to the default handling.
        if (keyCode == KeyEvent.KEYCODE_BACK && mVideoView.isIfCurrentIsFullscreen()) {
            mVideoView.clearFullscreenLayout();
            return true;
        }

        return super.onKeyDown(keyCode, event);
    }

    /**
     * The last app bar state seen by the offset listener, compared against
     * CollapsingToolbarLayoutState values; it starts at 0.
     */
    int state;
}
