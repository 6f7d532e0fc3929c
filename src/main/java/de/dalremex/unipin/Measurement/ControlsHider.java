/*
 * Runnable that hides the progress bar while keeping its layout space (INVISIBLE, not GONE) and
 * disables the start button.
 */
package de.dalremex.unipin.Measurement;

import android.view.View;

final class ControlsHider implements Runnable {
	final WLANDataAssemblerActivity activity;
	
	ControlsHider(final WLANDataAssemblerActivity a) {
		activity = a;
	}
	
	@Override
	public final void run() {
		activity.progressBar.setVisibility(View.INVISIBLE);
		activity.startButton.setEnabled(false);
	}
}
