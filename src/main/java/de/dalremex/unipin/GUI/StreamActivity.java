/*
 * Shows a video guide. onCreate sets a title-less layout, fills the window in landscape, shows an
 * indeterminate progress dialog and starts a VideoUrlLoader thread that receives this activity.
 * The fields are package-visible, so other classes in the package, such as that loader, can reach
 * the video view, controller, URI and dialog.
 */
package de.dalremex.unipin.GUI;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.view.Window;
import android.widget.MediaController;
import android.widget.VideoView;

import de.dalremex.unipin.Main.MapScrollApplication;
import de.dalremex.unipin.R;
import de.dalremex.unipin.Util.DialogPresenter;

public class StreamActivity extends Activity {
	Context context;
	VideoView videoView;
	MediaController mediaController;
	ProgressDialog loadingDialog;
	Uri videoUri;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_stream);
		this.context = this;

		// Creates the shared message presenter only if none exists yet, bound to this activity and
		// a Handler on this thread.
		if (MapScrollApplication.messenger == null)
			MapScrollApplication.messenger = new DialogPresenter(new Handler(), this);

		if (this.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) 
			getWindow().setLayout(android.view.WindowManager.LayoutParams.MATCH_PARENT, android.view.WindowManager.LayoutParams.MATCH_PARENT);			

		// Display a dialog to the user while the video guide is prepared
		loadingDialog = ProgressDialog.show(StreamActivity.this, "Loading", "Creating video guide", true);		

		// Prepare the video on a separate thread
		Thread videoLoaderThread = new Thread(new VideoUrlLoader(this));
		videoLoaderThread.start();
	}
	
}
