/*
 * Declares what a media controller offers: binding a player and anchor view, enabling, and showing
 * or hiding, with an optional timeout.
 */
package com.selrato.corp.ijk.widget;

import android.view.View;
import android.widget.MediaController;

public interface IMediaController {

    void setMediaPlayer(MediaController.MediaPlayerControl player);

    void setAnchorView(View view);

    void setEnabled(boolean enabled);
    void hide();
    void show();

    void show(int timeout);

    void showOnce(View anyView);


    boolean isShowing();
}
