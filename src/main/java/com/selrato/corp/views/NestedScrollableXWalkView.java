package com.selrato.corp.views;

import android.content.Context;
import android.support.v4.view.MotionEventCompat;
import android.support.v4.view.NestedScrollingChild;
import android.support.v4.view.NestedScrollingChildHelper;
import android.support.v4.view.ViewCompat;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewConfiguration;

import com.socks.library.KLog;

public class NestedScrollableXWalkView extends ScrollableXWalkView implements NestedScrollingChild {

    public static final String TAG = "Child";
    private int mScaledTouchSlop;
    /**
     * Updated only on down and on moves that pass the slop, so several small moves add up until
     * their total crosses it.
     */
    private float scrollLastY;
    private NestedScrollingChildHelper mNestedScrollingChildHelper;
    /**
     * The helper must exist before setNestedScrollingEnabled runs, since that override delegates
     * to it and would throw on a null helper.
     */
    private void init() {
        // A quarter of the system touch slop, so small moves are already forwarded.
        mScaledTouchSlop = ViewConfiguration.get(getContext()).getScaledTouchSlop() / 4;
        mNestedScrollingChildHelper = new NestedScrollingChildHelper(this);
        setNestedScrollingEnabled(true);
    }

    public NestedScrollableXWalkView(Context context) {
        super(context);
        init();
    }

    public NestedScrollableXWalkView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    /**
     * Together with mClampedY, keeps the last arguments passed to onOverScrolled.
     */
    int pageScrollY = 0;

    @Override
    public void setNestedScrollingEnabled(boolean enabled) {
        mNestedScrollingChildHelper.setNestedScrollingEnabled(enabled);
    }

    /**
     * Each nested-scrolling method logs, then returns what the helper returns; even a query logs
     * as a side effect.
     */
    @Override
    public boolean isNestedScrollingEnabled() {
        KLog.d(" isNestedScrollingEnabled: " + mNestedScrollingChildHelper.isNestedScrollingEnabled());
        return mNestedScrollingChildHelper.isNestedScrollingEnabled();
    }

    @Override
    public boolean startNestedScroll(int axes) {
        KLog.d("startNestedScroll: " + axes);
        return mNestedScrollingChildHelper.startNestedScroll(axes);
    }

    @Override
    public void stopNestedScroll() {
        KLog.d("stopNestedScroll");
        mNestedScrollingChildHelper.stopNestedScroll();
    }

    @Override
    public boolean hasNestedScrollingParent() {
        KLog.d("hasNestedScrollingParent:" + mNestedScrollingChildHelper.hasNestedScrollingParent());

        return mNestedScrollingChildHelper.hasNestedScrollingParent();
    }

    @Override
    public boolean dispatchNestedScroll(int dxConsumed, int dyConsumed, int dxUnconsumed, int dyUnconsumed, int[] offsetInWindow) {
        KLog.d("dispatchNestedScroll: dx"+ dxConsumed + " dy:" + dyConsumed);

        return mNestedScrollingChildHelper.dispatchNestedScroll(dxConsumed, dyConsumed, dxUnconsumed, dyUnconsumed, offsetInWindow);
    }

    @Override
    public boolean dispatchNestedPreScroll(int dx, int dy, int[] consumed, int[] offsetInWindow) {
        KLog.d("dispatchNestedPreScroll: dx" + dx + " dy:" + dy);
        return mNestedScrollingChildHelper.dispatchNestedPreScroll(dx, dy, consumed, offsetInWindow);
    }

    @Override
    public boolean dispatchNestedFling(float velocityX, float velocityY, boolean consumed) {
        KLog.d("dispatchNestedFling: velocityX:" + velocityX +" velocityY:" +velocityY + "  consumed:"+ consumed);
        return mNestedScrollingChildHelper.dispatchNestedFling(velocityX, velocityY, consumed);
    }

    @Override
    public boolean dispatchNestedPreFling(float velocityX, float velocityY) {
        KLog.d("dispatchNestedPreFling: velocityX:" + velocityX +" velocityY:" +velocityY);
        // Turns vertical drags over the web view into nested-scroll events for a parent, after the
        // base class has handled each touch. A down event starts a vertical nested scroll. Each
        // move past a small slop is offered to the parent first as pre-scroll, then as scroll for
        // what is left. Up or cancel stops it. The NestedScrollingChild methods log through KLog
        // and delegate to one helper built in init, and overscroll callbacks record the clamp flag
        // and the scroll position.
        return mNestedScrollingChildHelper.dispatchNestedPreFling(velocityX, velocityY);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        // The base class sees every event first, for page scrolling and its intercept handling;
        // its result is ignored.
        super.onTouchEvent(ev);
        int actionMasked = MotionEventCompat.getActionMasked(ev);
        switch (actionMasked) {
            case MotionEvent.ACTION_DOWN: {
                scrollLastY = ev.getY();
                startNestedScroll(ViewCompat.SCROLL_AXIS_VERTICAL);
                break;
            }
            case MotionEvent.ACTION_MOVE: {
                float currentY = ev.getY();
                // Measured from the last forwarded move, so each move sends only its own distance.
                float deltaY = currentY - scrollLastY;

                // Drags either way past the slop go on.
                if (Math.abs(deltaY) < mScaledTouchSlop) {
                    break;
                } else {
                    scrollLastY = currentY;

                    // Negated so a finger moving down gives a negative scroll. If the finger moves
                    // down 10 px, offset is -10; if the parent consumes -6 in pre-scroll,
                    // consumed[1] is -6 and -4 is sent as consumed scroll.
                    int offset = -(int) deltaY;
                    // The offset goes first as a pre-scroll; only what the parent did not consume
                    // there is reported as scroll.
                    int[] consumed = new int[2];
                    dispatchNestedPreScroll(0,offset, consumed, null);
                    dispatchNestedScroll(0, offset - consumed[1], 0, 0, null);

                }
                break;
            }
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // The end of the gesture, or its cancel, ends the nested scroll.
                stopNestedScroll();
                break;
        }

        // Always claims the event, so the rest of the gesture keeps coming here.
        return true;
    }

    boolean mClampedY;

    @Override
    protected void onOverScrolled(int x, int y, boolean clampedX, boolean clampedY) {
        // Records whether the vertical scroll hit its limit and the y it reached.
        super.onOverScrolled(x, y, clampedX, clampedY);

        mClampedY = clampedY;
        pageScrollY = y;
    }
}
