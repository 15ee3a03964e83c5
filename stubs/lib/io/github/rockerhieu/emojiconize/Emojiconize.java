/* Stand-in for emojiconize (io.github.rockerhieu.emojiconize), which no registry serves: it only
   records the size; the served emojicon library's views are sized by the callers themselves. */
package io.github.rockerhieu.emojiconize;

import android.app.Activity;

public class Emojiconize {
    private int size;

    public static Emojiconize activity(Activity activity) {
        return new Emojiconize();
    }

    public Emojiconize size(int size) {
        this.size = size;
        return this;
    }

    /** Nothing to install: no views are replaced. */
    public void go() {
    }
}
