/*
 * On each video size report, builds a new MediaController for the stream activity, attaches it to
 * the VideoView and anchors it there, replacing any earlier controller.
 */
package de.dalremex.unipin.GUI;

import android.media.MediaPlayer;
import android.widget.MediaController;

final class VideoSizeListener implements MediaPlayer.OnVideoSizeChangedListener {
    final VideoPreparedListener prepared;

    VideoSizeListener(VideoPreparedListener videoPreparedListener) {
        prepared = videoPreparedListener;
    }

    @Override
    public final void onVideoSizeChanged(MediaPlayer mp, int width, int height) {
        prepared.setup.loader.activity.mediaController = new MediaController(prepared.setup.loader.activity.context);
        prepared.setup.loader.activity.videoView.setMediaController(prepared.setup.loader.activity.mediaController);
        prepared.setup.loader.activity.mediaController.setAnchorView(prepared.setup.loader.activity.videoView);
    }
}
