/*
 * Wraps a GSY normal video player in a simpler play, pause, path and aspect-ratio API with two
 * listener hooks. Both constructors run init. init makes each start-button click go first through
 * the inherited player and then get reported as onPlay or onPause from the resulting state, and it
 * replaces the fullscreen button's action. System bars are shown or hidden by Runnables posted
 * with a delay on a main-thread Handler. Each request cancels the opposite pending task, and the
 * UI status listener hears of the change when the task runs.
 */
package com.selrato.corp.ijk.widget;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.View;

import com.selrato.corp.ijk.R;
import com.shuyu.gsyvideoplayer.utils.GSYVideoType;
import com.shuyu.gsyvideoplayer.video.NormalGSYVideoPlayer;

public class MediaPlayerView extends NormalGSYVideoPlayer {

    /**
     * Lets the anonymous Runnables and click listeners pass this view to callbacks, where a bare
     * this would be the inner object.
     */
    MediaPlayerView thiz = this;
    boolean isSystemUiShowing = true;
    /**
     * Bound to the main looper, so the posted system UI tasks run on the UI thread whichever
     * thread made the request.
     */
    Handler handler = new Handler(Looper.getMainLooper());

    MediaPlayerView.OnPlayingStateChanged onPlayingStateChanged = null;
    MediaPlayerView.OnUiStatusChanged onUiStatusChanged = null;
    /**
     * Keeps only the low-profile flag, which clears the fullscreen and immersive flags set by the
     * hide task, then reports the bars as showing.
     */
    private final Runnable showStatusBarTask = new Runnable() {
        @Override
        public void run() {
            setSystemUiVisibility(View.SYSTEM_UI_FLAG_LOW_PROFILE);
            if (onUiStatusChanged != null) {
                onUiStatusChanged.onChanged(thiz, true);
            }
        }
    };

    private final Runnable hideStatusBarTask
            = new Runnable() {
        @SuppressLint("InlinedApi")
        @Override
        public void run() {
            setSystemUiVisibility(View.SYSTEM_UI_FLAG_LOW_PROFILE
                    | View.SYSTEM_UI_FLAG_FULLSCREEN
                    | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                    | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);
            if (onUiStatusChanged != null)
                onUiStatusChanged.onChanged(thiz, false);
        }
    };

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
     * The flag changes at once, while the visibility changes after delay ms. Removing the opposite
     * task first means the last request wins. Example: hide then show within 200 ms cancels the
     * hide, so only the show task runs.
     */
    public void setSystemUiShowing(boolean show, long delay) {
        isSystemUiShowing = show;
        handler.removeCallbacks(show ? hideStatusBarTask : showStatusBarTask);
        handler.postDelayed(show ? showStatusBarTask : hideStatusBarTask, delay);
    }

    public MediaPlayerView setOnPlayingStateChanged(
            OnPlayingStateChanged onPlayingStateChanged) {
        this.onPlayingStateChanged = onPlayingStateChanged;
        return this;
    }

    void init() {
        // setOnClickListener replaces any existing listener, so this one calls the inherited
        // onClick first to keep normal play and pause handling, then reads the resulting state.
        findViewById(R.id.start).setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {

                MediaPlayerView.this.onClick(v);
                if (onPlayingStateChanged != null) {
                    if (MediaPlayerView.this.isPlaying()) {
                        onPlayingStateChanged.onPlay(thiz);
                    } else {
                        onPlayingStateChanged.onPause(thiz);
                    }
                }
            }
        });

        getFullscreenButton()
                .setOnClickListener(new OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        // Toggles: when already fullscreen the layout is cleared; otherwise auto
                        // rotation and the landscape lock are turned on before the fullscreen
                        // window opens.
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

    public MediaPlayerView setOnUiStatusChanged(
            OnUiStatusChanged onUiStatusChanged) {
        this.onUiStatusChanged = onUiStatusChanged;
        return this;
    }

    @Override
    public void setOnSystemUiVisibilityChangeListener(
            OnSystemUiVisibilityChangeListener l) {
        super.setOnSystemUiVisibilityChangeListener(l);
    }


    public boolean isPlaying() {
        int status = getCurrentState();
        // Preparing, playing and buffering all count as playing, so callbacks treat those states alike.
        return status == CURRENT_STATE_PLAYING
                || status == CURRENT_STATE_PREPAREING
                || status == CURRENT_STATE_PLAYING_BUFFERING_START;
    }

    public interface OnPlayingStateChanged {
        void onPlay(MediaPlayerView v);

        void onPause(MediaPlayerView v);
    }

    public interface OnUiStatusChanged {
        void onChanged(View v, boolean systemShowing);
    }

    /**
     * Current aspect ratio; it starts at default and only switchAspectRatio changes it, so it
     * always holds one of the four types that method cycles through.
     */
    int showType = GSYVideoType.SCREEN_TYPE_DEFAULT;

    public void setPlayingTag(String path) {
        setPlayTag(path);
    }

    /**
     * Cycles default, 4:3, 16:9, full and back to default, then applies the choice through
     * GSYVideoType's static setter. Example: two calls from the start return the 16:9 type.
     */
    public int switchAspectRatio() {
        //调整显示尺寸
        if (showType == GSYVideoType.SCREEN_TYPE_DEFAULT) {
            showType = GSYVideoType.SCREEN_TYPE_4_3;
        } else if (showType == GSYVideoType.SCREEN_TYPE_4_3) {
            showType = GSYVideoType.SCREEN_TYPE_16_9;
        } else if (showType == GSYVideoType.SCREEN_TYPE_16_9) {
            showType = GSYVideoType.SCREEN_TYPE_FULL;
        } else if (showType == GSYVideoType.SCREEN_TYPE_FULL) {
            showType = GSYVideoType.SCREEN_TYPE_DEFAULT; // 原始尺寸即可
        }
        GSYVideoType.setShowType(showType);
        return showType;
    }


    /**
     * Both stop methods delegate to pause and do nothing more.
     */
    public void stopPlayback() {
        this.pause();
    }

    public void stopBackgroundPlay() {
        pause();
    }

    /**
     * Sets up the source with caching off and an empty title.
     */
    public void setVideoPath(String url) {
        setVideoPath(url, false, "");
    }

    public void setVideoPath(String path, boolean cacheAndPlay, String title) {
        this.setUp(path, cacheAndPlay, title);
    }

    public void start() {
        this.startPlayLogic();
    }

    public void pause() {
        this.onVideoPause();
    }

    public void resume() {
        this.onVideoResume();
    }


}
