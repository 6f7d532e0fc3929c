/*
 * Closes the stream activity, reached through the setup task and its loader, when video playback
 * completes.
 */
package de.dalremex.unipin.GUI;

import android.media.MediaPlayer;

final class VideoCompletionListener implements MediaPlayer.OnCompletionListener {
    final VideoSetupTask setup;

    VideoCompletionListener(VideoSetupTask videoSetupTask) {
        setup = videoSetupTask;
    }

    @Override
    public final void onCompletion(MediaPlayer m) {
        setup.loader.activity.finish();
    }
}
