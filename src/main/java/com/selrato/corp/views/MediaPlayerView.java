/*
 * Wraps a GSY normal video player with plain playback calls and two optional listeners. Clicking
 * the start button lets the base class act first, then reports play or pause from the state that
 * results. A request to show or hide the system UI records the wish at once, then applies the
 * flags from a task posted to a main-thread handler after a delay, cancelling any pending task of
 * the opposite kind. Changing the aspect ratio steps through four GSY show types and applies each
 * as it is chosen.
 */
package com.selrato.corp.views;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.View;

import com.shuyu.gsyvideoplayer.utils.GSYVideoType;
import com.shuyu.gsyvideoplayer.video.NormalGSYVideoPlayer;

import net.ossrs.yasea.demo.R;

public class MediaPlayerView extends NormalGSYVideoPlayer {


    /**
     * Lets the anonymous runnables and click listeners pass this view to the listeners.
     */
    MediaPlayerView thiz = this;

    /**
     * Set as soon as a change is requested, before the delayed task applies the flags, so the
     * getter can report the new state before the screen shows it.
     */
    boolean isSystemUiShowing = true;
    Handler handler = new Handler(Looper.getMainLooper());


    public MediaPlayerView(Context context) {
        super(context);
        init();
    }

    public MediaPlayerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public boolean isSystemUiShowing() {
        return isSystemUiShowing;
    }

    public void setSystemUiShowing(boolean show) {
        setSystemUiShowing(show, 200);
    }

    /**
     * With show false and a delay of 200, any pending show task is removed and the hide task runs
     * 200 ms later, unless a show request within that time removes it.
     */
    public void setSystemUiShowing(boolean show, long delayMills) {
        isSystemUiShowing = show;
        handler.removeCallbacks(show ? hideStatusBarTask:showStatusBarTask);
        handler.postDelayed(show ? showStatusBarTask : hideStatusBarTask, delayMills);
    }

    public interface OnPlayingStateChanged {
        void onPlay(MediaPlayerView playerView);

        void onPause(MediaPlayerView playerView);
    }

    OnPlayingStateChanged onPlayingStateChanged = null;
    OnUiStatusChanged onUiStatusChanged = null;


    /**
     * setSystemUiVisibility replaces the whole flag set, so passing only low profile also clears
     * the fullscreen and immersive flags the hide task set.
     */
    private final Runnable showStatusBarTask = new Runnable() {
        @Override
        public void run() {
            setSystemUiVisibility(View.SYSTEM_UI_FLAG_LOW_PROFILE);
            if(onUiStatusChanged != null)
                onUiStatusChanged.onChanged(thiz, true);
        }
    };
    /**
     * Hides the status bar in sticky immersive mode, then tells the UI listener false.
     */
    @SuppressLint("InlinedApi")
    private final Runnable hideStatusBarTask = new Runnable() {
        @Override
        public void run() {
            setSystemUiVisibility(View.SYSTEM_UI_FLAG_LOW_PROFILE
                    | View.SYSTEM_UI_FLAG_FULLSCREEN
                    | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                    | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);

            if(onUiStatusChanged != null)
                onUiStatusChanged.onChanged(thiz, false);
        }
    };



    public MediaPlayerView setOnPlayingStateChanged(OnPlayingStateChanged onPlayingStateChanged) {
        this.onPlayingStateChanged = onPlayingStateChanged;
        return this;
    }

    /**
     * Runs in both constructors after super, so it expects the base layout with the start view and
     * the fullscreen button to exist by then.
     */
    void init(){
        findViewById(R.id.start).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // The base handler runs first, so isPlaying below reads the state after the click.
                MediaPlayerView.this.onClick(v);
                if(onPlayingStateChanged != null){
                    if(isPlaying()){
                        onPlayingStateChanged.onPlay(thiz);
                    }
                    else
                    {
                        onPlayingStateChanged.onPause(thiz);
                    }
                }
            }
        });

        getFullscreenButton().setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Leaving fullscreen only clears the layout; entering it first enables auto
                // rotation and locks landscape.
                boolean isFullscreen = isIfCurrentIsFullscreen();
                if (isFullscreen) {
                    clearFullscreenLayout();
                } else {
                    setRotateViewAuto(true);
                    setLockLand(true);
                    startWindowFullscreen(getContext(), true, true);
                }
            }
        });
    }


    /**
     * Preparing and buffering-start count as playing, so a start click reports onPlay before any
     * frame is shown.
     */
    public boolean isPlaying(){
        int state = getCurrentState();
        return state == CURRENT_STATE_PLAYING
                || state == CURRENT_STATE_PREPAREING
                || state == CURRENT_STATE_PLAYING_BUFFERING_START;
    }
    public void setPlayingTag(String tagStr) {
        setPlayTag(tagStr);
    }



    int showType = GSYVideoType.SCREEN_TYPE_DEFAULT; // 比例类型

    /**
     * A value outside the four leaves showType unchanged but still applies it. setShowType is a
     * static call, so the type is held by GSYVideoType and not by this view.
     */
    public int switchAspectRatio() {
        // cycles 0 -> 2 -> 1 -> 4 -> 0
        if (showType == GSYVideoType.SCREEN_TYPE_DEFAULT)
            showType = GSYVideoType.SCREEN_TYPE_4_3;
        else if (showType == GSYVideoType.SCREEN_TYPE_4_3)
            showType = GSYVideoType.SCREEN_TYPE_16_9;
        else if (showType == GSYVideoType.SCREEN_TYPE_16_9)
            showType = GSYVideoType.SCREEN_TYPE_FULL;
        else if (showType == GSYVideoType.SCREEN_TYPE_FULL)
            showType = GSYVideoType.SCREEN_TYPE_DEFAULT;

        GSYVideoType.setShowType(showType);
        return showType;
    }

    /**
     * Both stop methods only call pause(), which calls onVideoPause.
     */
    public void stopPlayback() {
        pause();
    }

    public void stopBackgroundPlay() {
        pause();
    }

    /**
     * Uses no caching and an empty title.
     */
    public void setVideoPath(String url) {
        setVideoPath(url, false, "");
    }

    public void setVideoPath(String url, boolean cacheAndPlay, String title) {
        setUp(url, cacheAndPlay, title);
    }

    public void start() {
        startPlayLogic();
    }

    public void pause() {
        onVideoPause();
    }
    public void resume() {
        onVideoResume();
    }


    public interface OnUiStatusChanged{
        void onChanged(View view, boolean showStatusAndControlBar);
    }

    public MediaPlayerView setOnUiStatusChanged(OnUiStatusChanged onUiStatusChanged){
        this.onUiStatusChanged = onUiStatusChanged;
        return this;
    }

    @Override
    public void setOnSystemUiVisibilityChangeListener(OnSystemUiVisibilityChangeListener l) {
        super.setOnSystemUiVisibilityChangeListener(l);
    }
}
