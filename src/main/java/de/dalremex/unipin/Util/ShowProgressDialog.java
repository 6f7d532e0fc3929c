/*
 * Creates a horizontal progress dialog with the move-file message, stores it in
 * settings.progressDialog and shows it. It cannot be dismissed with back or by touching outside.
 */
package de.dalremex.unipin.Util;

import android.app.ProgressDialog;

import de.dalremex.unipin.R;

final class ShowProgressDialog implements Runnable {
	final SettingsActivity settings;
	
	ShowProgressDialog(SettingsActivity parent) {
		this.settings = parent;
	}
	
	@Override
	public final void run() {
		settings.progressDialog = new ProgressDialog(settings.context);
		settings.progressDialog.setMessage(settings.getString(R.string.settings_selectfolder_movefile));
		settings.progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
		settings.progressDialog.setProgress(0);
		settings.progressDialog.setMax(1);
		// The format prints progress over max in MB, so with the values set above the dialog first
		// reads 0/1 MB.
		settings.progressDialog.setProgressNumberFormat("%1d/%2d MB");
		settings.progressDialog.setCancelable(false);
		settings.progressDialog.setCanceledOnTouchOutside(false);
		settings.progressDialog.show();
	}
}
