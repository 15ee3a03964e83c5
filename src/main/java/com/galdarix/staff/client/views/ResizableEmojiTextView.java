/*
 * An emoji text view whose emoji size starts at 25dp converted to pixels. That default is
 * overridden by the styleable emojiSize value when one resolves. All three constructors share the
 * same init, so the size is set however the view is created.
 */
package com.galdarix.staff.client.views;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.util.TypedValue;

import io.github.rockerhieu.emojicon.EmojiconTextView;

import org.talleren.baselibrary.R;

public class ResizableEmojiTextView extends EmojiconTextView {

    float emojiSize;

    public ResizableEmojiTextView(Context context) {
        super(context);
        init();
    }

    public ResizableEmojiTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public ResizableEmojiTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    private void init() {

        // Convert the dps to pixels, based on density scale
        emojiSize =
                TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 25, getResources().getDisplayMetrics());

        // Get the styled attributes
        TypedArray a = getContext().obtainStyledAttributes(R.styleable.EmojiconTextView);

        // Get Emoji size
        emojiSize = a.getDimension(R.styleable.EmojiconTextView_emojiSize, emojiSize);

        // Recycle
        a.recycle();

        // Set emoji size
        setEmojiconSize((int) emojiSize);
    }

}
