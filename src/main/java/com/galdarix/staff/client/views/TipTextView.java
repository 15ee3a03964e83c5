/*
 * A banner text view that shows a message on a coloured background and hides itself after a delay.
 * It starts hidden, centred, at 18sp, on red. showOkTip and showErrorTip pass 3000 ms with green
 * or red to showTip. showTip keeps the pending hide task in a field so the next call can cancel
 * it.
 */
package com.galdarix.staff.client.views;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.TextView;

public class TipTextView extends TextView {
    public static final String RED_ALERT = "#ce231d";
    public static final String GREEN_OK = "#09bb07";
    private Runnable hide;

    public TipTextView(Context context) {
        super(context);
        init();
    }

    private void init() {
        setGravity(Gravity.CENTER);
        setBackgroundColor(Color.parseColor(RED_ALERT));
        setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
        // GONE also frees the banner's layout space until a tip appears.
        setVisibility(GONE);

        // Only in the layout editor preview is a sample message shown, so the banner's look can be
        // checked there.
        if (isInEditMode()) {
            setVisibility(VISIBLE);
            setText("两次输入的密码不一致");
        }

    }

    public TipTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public TipTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    public void showOkTip(String string) {
        showTip(string, 3000, GREEN_OK);
    }

    public void showErrorTip(String string) {
        showTip(string, 3000, RED_ALERT);
    }

    /**
     * Each call drops the hide an earlier tip scheduled and schedules its own, so a newer tip
     * stays its full time. The color must be a string accepted by Color.parseColor.
     */
    public void showTip(String tip, int time, String color) {
        setText(tip);
        setBackgroundColor(Color.parseColor(color));
        setVisibility(VISIBLE);
        removeCallbacks(hide);
        // The field is assigned to the runnable being posted. For example, an error tip at 0 ms
        // followed by an ok tip at 2000 ms hides the banner at 5000 ms, not 3000.
        postDelayed(hide = new Runnable() {
            @Override
            public void run() {
                TipTextView.this.setVisibility(GONE);
            }
        }, time);
    }
}
