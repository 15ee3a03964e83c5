/* Stand-in for GSYVideoPlayer (com.shuyu.gsyvideoplayer), which no registry serves: a plain player over
 * android.media.MediaPlayer and a SurfaceView, with a title, a start button (id R.id.start) and a
 * fullscreen button, built in code. Fullscreen moves the player onto the activity's decor view. */
package com.shuyu.gsyvideoplayer.video;

import android.app.Activity;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.media.MediaPlayer;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.shuyu.gsyvideoplayer.utils.CommonUtil;
import com.shuyu.gsyvideoplayer.utils.GSYVideoType;

public class NormalGSYVideoPlayer extends FrameLayout implements View.OnClickListener {
    public static final int CURRENT_STATE_NORMAL = 0;
    public static final int CURRENT_STATE_PREPAREING = 1;
    public static final int CURRENT_STATE_PLAYING = 2;
    public static final int CURRENT_STATE_PLAYING_BUFFERING_START = 3;
    public static final int CURRENT_STATE_PAUSE = 5;
    public static final int CURRENT_STATE_AUTO_COMPLETE = 6;
    public static final int CURRENT_STATE_ERROR = 7;

    protected int mCurrentState = CURRENT_STATE_NORMAL;
    protected String mUrl;
    protected String mPlayTag = "";
    protected boolean mIfCurrentIsFullscreen, mRotateViewAuto, mLockLand;
    protected MediaPlayer mMediaPlayer;
    protected SurfaceView mSurfaceView;
    protected ImageView mStartButton, mFullscreenButton;
    protected TextView mTitleTextView;

    private SurfaceHolder holder;
    private boolean prepared;
    private int videoWidth, videoHeight;
    private ViewGroup normalParent;
    private ViewGroup.LayoutParams normalParams;
    private int normalIndex, normalOrientation;
    private final Listener listener = new Listener();

    public NormalGSYVideoPlayer(Context context) {
        super(context);
        build();
    }

    public NormalGSYVideoPlayer(Context context, AttributeSet attrs) {
        super(context, attrs);
        build();
    }

    private void build() {
        Context c = getContext();
        setBackgroundColor(Color.BLACK);
        mSurfaceView = new SurfaceView(c) {
            @Override
            protected void onMeasure(int widthSpec, int heightSpec) {
                int pw = MeasureSpec.getSize(widthSpec), ph = MeasureSpec.getSize(heightSpec);
                int type = GSYVideoType.getShowType();
                float ratio = type == GSYVideoType.SCREEN_TYPE_16_9 ? 16f / 9 : type == GSYVideoType.SCREEN_TYPE_4_3 ? 4f / 3
                        : videoHeight > 0 ? (float) videoWidth / videoHeight : 0;
                if (ratio <= 0 || pw == 0 || ph == 0 || type == GSYVideoType.SCREEN_MATCH_FULL) {
                    setMeasuredDimension(pw, ph);
                    return;
                }
                int w = pw, h = (int) (pw / ratio);
                // fits inside, or for SCREEN_TYPE_FULL covers the player and is cropped
                if ((h > ph) != (type == GSYVideoType.SCREEN_TYPE_FULL)) {
                    h = ph;
                    w = (int) (ph * ratio);
                }
                setMeasuredDimension(w, h);
            }
        };
        mSurfaceView.getHolder().addCallback(listener);
        addView(mSurfaceView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT, Gravity.CENTER));
        mTitleTextView = new TextView(c);
        mTitleTextView.setTextColor(Color.WHITE);
        addView(mTitleTextView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, Gravity.TOP));
        mStartButton = new ImageView(c);
        mStartButton.setId(com.selrato.corp.ijk.R.id.start);
        mStartButton.setImageResource(android.R.drawable.ic_media_play);
        mStartButton.setOnClickListener(this);
        addView(mStartButton, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER));
        mFullscreenButton = new ImageView(c);
        mFullscreenButton.setId(View.generateViewId());
        mFullscreenButton.setImageResource(android.R.drawable.ic_menu_zoom);
        mFullscreenButton.setOnClickListener(this);
        addView(mFullscreenButton, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.BOTTOM | Gravity.RIGHT));
    }

    public boolean setUp(String url, boolean cacheWithPlay) {
        return setUp(url, cacheWithPlay, "");
    }

    /** cacheWithPlay is ignored: MediaPlayer streams without a cache. */
    public boolean setUp(String url, boolean cacheWithPlay, String title) {
        releasePlayer();
        mUrl = url;
        mTitleTextView.setText(title);
        setState(CURRENT_STATE_NORMAL);
        return true;
    }

    public void startPlayLogic() {
        releasePlayer();
        // Each instance owns its own MediaPlayer here. In the library, playback runs through one
        // shared manager, so starting one player stops another; two of these stub players can play
        // at the same time.
        mMediaPlayer = new MediaPlayer();
        mMediaPlayer.setOnPreparedListener(listener);
        mMediaPlayer.setOnCompletionListener(listener);
        mMediaPlayer.setOnErrorListener(listener);
        mMediaPlayer.setOnInfoListener(listener);
        mMediaPlayer.setOnVideoSizeChangedListener(listener);
        try {
            mMediaPlayer.setDataSource(mUrl);
            if (holder != null) mMediaPlayer.setDisplay(holder);
            setState(CURRENT_STATE_PREPAREING);
            mMediaPlayer.prepareAsync();
        } catch (Exception e) {
            setState(CURRENT_STATE_ERROR);
        }
    }

    public void onVideoPause() {
        if (mCurrentState == CURRENT_STATE_PLAYING || mCurrentState == CURRENT_STATE_PLAYING_BUFFERING_START) {
            mMediaPlayer.pause();
            setState(CURRENT_STATE_PAUSE);
        } else if (mCurrentState == CURRENT_STATE_PREPAREING) {
            setState(CURRENT_STATE_PAUSE);
        }
    }

    public void onVideoResume() {
        if (mCurrentState != CURRENT_STATE_PAUSE) return;
        if (prepared) {
            mMediaPlayer.start();
            setState(CURRENT_STATE_PLAYING);
        } else {
            setState(CURRENT_STATE_PREPAREING);
        }
    }

    public void release() {
        releasePlayer();
        setState(CURRENT_STATE_NORMAL);
    }

    public int getCurrentState() {
        return mCurrentState;
    }

    public void setPlayTag(String playTag) {
        mPlayTag = playTag;
    }

    public ImageView getStartButton() {
        return mStartButton;
    }

    public ImageView getFullscreenButton() {
        return mFullscreenButton;
    }

    public boolean isIfCurrentIsFullscreen() {
        return mIfCurrentIsFullscreen;
    }

    public void setRotateViewAuto(boolean rotateViewAuto) {
        mRotateViewAuto = rotateViewAuto;
    }

    public void setLockLand(boolean lockLand) {
        mLockLand = lockLand;
    }

    /** Moves this player over the whole window; hideStatusBar sets the window fullscreen. */
    public void startWindowFullscreen(Context context, boolean hideActionBar, boolean hideStatusBar) {
        // The library's startWindowFullscreen builds a separate fullscreen player and returns it;
        // this stub returns nothing and moves this same view. It also ignores hideActionBar, which
        // the library uses to hide the action bar.
        Activity a = CommonUtil.scanForActivity(context);
        if (mIfCurrentIsFullscreen || a == null || !(getParent() instanceof ViewGroup)) return;
        normalParent = (ViewGroup) getParent();
        normalParams = getLayoutParams();
        normalIndex = normalParent.indexOfChild(this);
        normalParent.removeView(this);
        ((ViewGroup) a.getWindow().getDecorView()).addView(this,
                new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        normalOrientation = a.getRequestedOrientation();
        if (mLockLand) a.setRequestedOrientation(mRotateViewAuto
                ? ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE : ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        if (hideStatusBar) a.getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        mIfCurrentIsFullscreen = true;
    }

    public void clearFullscreenLayout() {
        if (!mIfCurrentIsFullscreen) return;
        ((ViewGroup) getParent()).removeView(this);
        normalParent.addView(this, normalIndex, normalParams);
        Activity a = CommonUtil.scanForActivity(getContext());
        if (a != null) {
            a.setRequestedOrientation(normalOrientation);
            a.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        }
        mIfCurrentIsFullscreen = false;
    }

    @Override
    public void onClick(View v) {
        if (v == mStartButton) {
            if (mCurrentState == CURRENT_STATE_PLAYING || mCurrentState == CURRENT_STATE_PLAYING_BUFFERING_START) {
                onVideoPause();
            } else if (mCurrentState == CURRENT_STATE_PAUSE) {
                onVideoResume();
            } else if (mCurrentState != CURRENT_STATE_PREPAREING) {
                startPlayLogic();
            }
        } else if (v == mFullscreenButton) {
            if (mIfCurrentIsFullscreen) clearFullscreenLayout();
            else startWindowFullscreen(getContext(), true, true);
        }
    }

    protected void setState(int state) {
        mCurrentState = state;
        boolean playing = state == CURRENT_STATE_PLAYING || state == CURRENT_STATE_PLAYING_BUFFERING_START;
        mStartButton.setImageResource(playing ? android.R.drawable.ic_media_pause : android.R.drawable.ic_media_play);
        setKeepScreenOn(playing);
    }

    private void releasePlayer() {
        if (mMediaPlayer != null) mMediaPlayer.release();
        mMediaPlayer = null;
        prepared = false;
    }

    private class Listener implements MediaPlayer.OnPreparedListener, MediaPlayer.OnCompletionListener,
            MediaPlayer.OnErrorListener, MediaPlayer.OnInfoListener, MediaPlayer.OnVideoSizeChangedListener,
            SurfaceHolder.Callback {

        @Override
        public void onPrepared(MediaPlayer mp) {
            if (mp != mMediaPlayer) return;
            prepared = true;
            if (mCurrentState == CURRENT_STATE_PREPAREING) {
                mp.start();
                setState(CURRENT_STATE_PLAYING);
            }
        }

        @Override
        public void onCompletion(MediaPlayer mp) {
            if (mp == mMediaPlayer) setState(CURRENT_STATE_AUTO_COMPLETE);
        }

        @Override
        public boolean onError(MediaPlayer mp, int what, int extra) {
            if (mp == mMediaPlayer) setState(CURRENT_STATE_ERROR);
            return true;
        }

        @Override
        public boolean onInfo(MediaPlayer mp, int what, int extra) {
            if (mp != mMediaPlayer) return false;
            if (what == MediaPlayer.MEDIA_INFO_BUFFERING_START && mCurrentState == CURRENT_STATE_PLAYING) {
                setState(CURRENT_STATE_PLAYING_BUFFERING_START);
            } else if (what == MediaPlayer.MEDIA_INFO_BUFFERING_END && mCurrentState == CURRENT_STATE_PLAYING_BUFFERING_START) {
                setState(CURRENT_STATE_PLAYING);
            }
            return false;
        }

        @Override
        public void onVideoSizeChanged(MediaPlayer mp, int width, int height) {
            videoWidth = width;
            videoHeight = height;
            mSurfaceView.requestLayout();
        }

        @Override
        public void surfaceCreated(SurfaceHolder h) {
            holder = h;
            if (mMediaPlayer != null) mMediaPlayer.setDisplay(h);
        }

        @Override
        public void surfaceChanged(SurfaceHolder h, int format, int width, int height) {
        }

        @Override
        public void surfaceDestroyed(SurfaceHolder h) {
            holder = null;
            if (mMediaPlayer != null) mMediaPlayer.setDisplay(null);
        }
    }
}
