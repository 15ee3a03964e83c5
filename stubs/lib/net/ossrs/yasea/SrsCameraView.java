/* Stand-in for yasea (net.ossrs.yasea), which no registry serves: the camera preview is not rebuilt; a
 * plain View that keeps the torch state. */
package net.ossrs.yasea;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

public class SrsCameraView extends View {
    private boolean torchOn;

    public SrsCameraView(Context context) {
        super(context);
    }

    public SrsCameraView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public boolean isTorchOn() {
        return torchOn;
    }

    /**
     * Only the flag flips here; yasea also switches the camera's flash.
     */
    public void startTorch() {
        torchOn = true;
    }

    public void stopTorch() {
        torchOn = false;
    }
}
