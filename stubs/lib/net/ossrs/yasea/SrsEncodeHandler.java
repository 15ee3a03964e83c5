/* Stand-in for yasea (net.ossrs.yasea), which no registry serves: encoder events; the stand-in publisher
 * encodes nothing, so none are sent. */
package net.ossrs.yasea;

public class SrsEncodeHandler {
    private final SrsEncodeListener listener;

    public interface SrsEncodeListener {
        void onNetworkWeak();

        void onNetworkResume();

        void onEncodeIllegalArgumentException(IllegalArgumentException e);
    }

    /**
     * The listener is kept but never called here; yasea's handler also sends these events.
     */
    public SrsEncodeHandler(SrsEncodeListener listener) {
        this.listener = listener;
    }
}
