/* Stand-in for the razerdp FriendCircle UI library's TitleBar, which no registry serves:
   a bar built in code with a left icon and text, a centred title and a right text. */
package razerdp.github.com.baseuilib.widget.common;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

public class TitleBar extends FrameLayout {
    /** Mode bits for setTitleBarMode: which parts show. */
    public static final int MODE_LEFT = 1, MODE_RIGHT = 2, MODE_TITLE = 16;
    public static final int MODE_BOTH = MODE_LEFT | MODE_RIGHT | MODE_TITLE;

    /** The return value is the long click's "consumed" result; it is ignored for plain clicks. */
    public interface OnTitleBarClickListener {
        boolean onLeftClick(View v, boolean isLongClick);

        boolean onRightClick(View v, boolean isLongClick);
    }

    private final LinearLayout left;
    private final ImageView leftIcon;
    private final TextView leftText, title, rightText;
    private OnTitleBarClickListener listener;

    public TitleBar(Context context) {
        this(context, null);
    }

    public TitleBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        int pad = dp(12), match = ViewGroup.LayoutParams.MATCH_PARENT, wrap = ViewGroup.LayoutParams.WRAP_CONTENT;
        setMinimumHeight(dp(48));
        left = new LinearLayout(context);
        left.setGravity(Gravity.CENTER_VERTICAL);
        left.setPadding(pad, 0, pad, 0);
        leftIcon = new ImageView(context);
        leftIcon.setVisibility(GONE);
        left.addView(leftIcon, new LinearLayout.LayoutParams(dp(24), dp(24)));
        leftText = new TextView(context);
        left.addView(leftText);
        title = new TextView(context);
        title.setTextSize(18);
        title.setSingleLine();
        title.setEllipsize(TextUtils.TruncateAt.END);
        rightText = new TextView(context);
        rightText.setGravity(Gravity.CENTER_VERTICAL);
        rightText.setPadding(pad, 0, pad, 0);
        addView(left, new LayoutParams(wrap, match, Gravity.START | Gravity.CENTER_VERTICAL));
        addView(title, new LayoutParams(wrap, wrap, Gravity.CENTER));
        addView(rightText, new LayoutParams(wrap, match, Gravity.END | Gravity.CENTER_VERTICAL));
        Clicks clicks = new Clicks();
        for (View v : new View[]{left, rightText}) {
            v.setOnClickListener(clicks);
            v.setOnLongClickListener(clicks);
        }
    }

    public void setTitle(CharSequence text) {
        title.setText(text);
    }

    public void setLeftText(CharSequence text) {
        leftText.setText(text);
    }

    public void setLeftIcon(int resId) {
        leftIcon.setImageResource(resId);
        leftIcon.setVisibility(VISIBLE);
    }

    public void setRightText(CharSequence text) {
        rightText.setText(text);
    }

    public void setShowLeftIcon(boolean show) {
        leftIcon.setVisibility(show ? VISIBLE : GONE);
    }

    /** The right part is its text, so this shows or hides it. */
    public void setShowRightIcon(boolean show) {
        rightText.setVisibility(show ? VISIBLE : GONE);
    }

    /** A sum of MODE_LEFT, MODE_RIGHT and MODE_TITLE, e.g. 19 (MODE_BOTH) shows all three. */
    public void setTitleBarMode(int mode) {
        left.setVisibility((mode & MODE_LEFT) != 0 ? VISIBLE : GONE);
        rightText.setVisibility((mode & MODE_RIGHT) != 0 ? VISIBLE : GONE);
        title.setVisibility((mode & MODE_TITLE) != 0 ? VISIBLE : GONE);
    }

    public void setOnTitleBarClickListener(OnTitleBarClickListener listener) {
        this.listener = listener;
    }

    private int dp(int dp) {
        return (int) (dp * getResources().getDisplayMetrics().density + 0.5f);
    }

    private class Clicks implements OnClickListener, OnLongClickListener {
        @Override
        public void onClick(View v) {
            fire(v, false);
        }

        @Override
        public boolean onLongClick(View v) {
            return fire(v, true);
        }

        private boolean fire(View v, boolean isLong) {
            if (listener == null) return false;
            return v == left ? listener.onLeftClick(v, isLong) : listener.onRightClick(v, isLong);
        }
    }
}
