/*
 * Keeps one static MediaPlayer for all callers, built on the first playSound and reused by
 * resetting it for each later call. playSound, pause, resume and release all act on that player,
 * and isPause records whether pause stopped it. After release the field is null again, so the next
 * playSound builds a new player.
 */
package com.example.weixin_record;

import android.media.AudioManager;
import android.media.MediaPlayer;

import java.io.IOException;

/**
 * Plays one voice file at a time over a shared MediaPlayer.
 */
public class MediaManager {
    private static MediaPlayer mediaPlayer;
    private static boolean isPause;

    /** Stops whatever is playing and plays path; onCompletion is called when it ends. */
    public static void playSound(String path, MediaPlayer.OnCompletionListener onCompletion) {
        if (mediaPlayer == null) {
            mediaPlayer = new MediaPlayer();
            mediaPlayer.setOnErrorListener(new MediaPlayer.OnErrorListener() {
                @Override
                public boolean onError(MediaPlayer mp, int what, int extra) {
                    mp.reset();
                    return false;
                }
            });
        } else {
            // reset returns a reused player to the idle state; setDataSource throws
            // IllegalStateException on a player that still holds the previous file.
            mediaPlayer.reset();
        }
        try {
            mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
            mediaPlayer.setOnCompletionListener(onCompletion);
            mediaPlayer.setDataSource(path);
            // prepare is synchronous, so this call blocks the calling thread until the file is
            // ready.
            mediaPlayer.prepare();
            mediaPlayer.start();
            isPause = false;
        } catch (IOException | IllegalStateException e) {
            e.printStackTrace();
        }
    }

    public static void pause() {
        if (mediaPlayer != null && mediaPlayer.isPlaying()) {
            mediaPlayer.pause();
            isPause = true;
        }
    }

    public static void resume() {
        // isPause stops resume from starting a player that was never paused, or one reset by a new
        // playSound.
        if (mediaPlayer != null && isPause) {
            mediaPlayer.start();
            isPause = false;
        }
    }

    public static void release() {
        if (mediaPlayer != null) {
            mediaPlayer.release();
            // A released player cannot be reused, so the field is cleared for playSound to build a
            // fresh one.
            mediaPlayer = null;
        }
    }
}
