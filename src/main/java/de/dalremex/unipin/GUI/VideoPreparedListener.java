/*
 * Once the player is prepared, registers a size listener, so the media controller is built only
 * after the video's dimensions are reported.
 */
package de.dalremex.unipin.GUI;

import android.media.MediaPlayer;

final class VideoPreparedListener implements MediaPlayer.OnPreparedListener {
    final VideoSetupTask setup;

    VideoPreparedListener(VideoSetupTask videoSetupTask) {
        setup = videoSetupTask;
    }

    @Override
    public final void onPrepared(MediaPlayer mediaPlayer) {
        mediaPlayer.setOnVideoSizeChangedListener(new VideoSizeListener(this));
    }
}
