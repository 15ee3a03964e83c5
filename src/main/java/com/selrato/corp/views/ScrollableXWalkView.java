/*
 * Keeps vertical drags inside the web view from being taken by parent views. On each move that is
 * mostly vertical and longer than a quarter of the system touch slop, it asks the parents not to
 * intercept, and releases that request when the finger lifts. Overscroll then sets the request
 * again: at a clamped edge parents may intercept, otherwise they may not.
 */
package com.selrato.corp.views;

import android.content.Context;
import android.support.v4.view.MotionEventCompat;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewConfiguration;

import com.selrato.corp.widget.HighLevelXWalkView;

public class ScrollableXWalkView extends HighLevelXWalkView {


    private static final String TAG = "[XWalk]";

    private void init() {
        scaledTouchSlop = ViewConfiguration.get(getContext()).getScaledTouchSlop() / 4;
    }


    public ScrollableXWalkView(Context context) {
        super(context);
        init();
    }



    public ScrollableXWalkView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    int scaledTouchSlop;
    /**
     * Reset on every move, so the slop is compared with the distance since the previous event, not
     * since the down.
     */
    float lastX = 0;
    float lastY = 0;

    @Override
    public void computeScroll() {
        super.computeScroll();
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        super.onTouchEvent(ev);
        int action = MotionEventCompat.getActionMasked(ev);
        switch (action) {
            case MotionEvent.ACTION_DOWN:
                lastX = ev.getX();
                lastY = ev.getY();
                break;
            case MotionEvent.ACTION_MOVE:
                float nowX = ev.getX();
                float nowY = ev.getY();
                float deltaX = nowX - lastX;
                float deltaY = nowY - lastY;
                // With deltaX 3 and deltaY 9, scale is 3, so the drag counts as vertical if 9
                // exceeds the slop. A deltaX of 0 gives an infinite or NaN float rather than an
                // exception.
                float scale = deltaY / deltaX;
                // mostly vertical drag: keep the parent from intercepting
                if (Math.abs(deltaY) > scaledTouchSlop && Math.abs(scale) > 1) {
                    requestDisallowInterceptTouchEvent(true);
                }

                lastX = nowX;
                lastY = nowY;
                break;
            case MotionEvent.ACTION_UP:
                requestDisallowInterceptTouchEvent(false);
                break;
        }
        // Claims every event so the gesture keeps arriving after the base class has handled it.
        return true;

    }


    @Override
    protected void onOverScrolled(int scrollX, int scrollY, boolean clampedX, boolean clampedY) {
        super.onOverScrolled(scrollX, scrollY, clampedX, clampedY);

        // A clamp on either axis means the page can't scroll further that way, so parents may take
        // the touch again; otherwise the view keeps it.
        if (clampedX || clampedY) {
            requestDisallowInterceptTouchEvent(false);
        } else {
            requestDisallowInterceptTouchEvent(true);
        }
    }

}
