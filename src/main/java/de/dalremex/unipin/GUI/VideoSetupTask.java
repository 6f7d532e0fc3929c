/*
 * Runs after the URL lookup and sets up playback in the stream activity: it dismisses the loading
 * dialog, wires listeners to the VideoView, starts the video and lights up the window.
 */
package de.dalremex.unipin.GUI;

import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.VideoView;

import de.dalremex.unipin.R;

final class VideoSetupTask implements Runnable {
    final VideoUrlLoader loader;

    VideoSetupTask(VideoUrlLoader loader) {
        this.loader = loader;
    }

    @Override
    public final void run() {
        try {
            loader.activity.loadingDialog.dismiss();
            loader.activity.videoView = (VideoView) loader.activity.findViewById(R.id.videoView);
            // Both listeners are set before the URI, so they are in place by the time the player
            // prepares and completes.
            loader.activity.videoView.setOnCompletionListener(new VideoCompletionListener(this));
            loader.activity.videoView.setOnPreparedListener(new VideoPreparedListener(this));
            loader.activity.videoView.setVideoURI(loader.activity.videoUri);
            loader.activity.videoView.start();
            Log.v("StreamActivity", "" + loader.activity.mediaController);
            loader.activity.videoView.setVisibility(View.VISIBLE);
            WindowManager.LayoutParams layoutParams = loader.activity.getWindow().getAttributes();
            // Dim amount 0 with FLAG_DIM_BEHIND leaves the background undimmed, and brightness 1.0
            // sets full brightness for this window.
            layoutParams.dimAmount = 0;
            layoutParams.screenBrightness = 1.0f;
            loader.activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
            loader.activity.getWindow().setAttributes(layoutParams);
        } catch (Exception e) {
            Log.v("StreamActivity", "Video crash");
        }
    }
}
