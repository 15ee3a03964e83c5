/* Stand-in for BubbleView (com.github.library.bubbleview), which no registry serves: a plain
   TextView without the bubble outline (the library's own spelling, "Vew"). */
package com.github.library.bubbleview;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

public class BubbleTextVew extends TextView {
    public BubbleTextVew(Context context) {
        super(context);
    }

    public BubbleTextVew(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
