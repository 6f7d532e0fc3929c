package de.dalremex.unipin.Util;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.content.pm.PackageInfo;

/**
 * Records acceptance under a key per app version, e.g. versionCode 12 gives "EULA_12", so each
 * version code has its own entry.
 */
final class EulaAcceptListener implements DialogInterface.OnClickListener
{
	/** The parent EulaDialogRunnable instance */
	final EulaDialogRunnable host;

	/** The AlertDialog instance to manage */
	private final AlertDialog dialog;

	/**
	 * Creates a new Click listener
	 */
	EulaAcceptListener(EulaDialogRunnable host, AlertDialog dialog)
	{
		this.host = host;
		this.dialog = dialog;
	}

	/** Process 'accept' */
	@Override
	public void onClick(DialogInterface dialogInterface, int which)
	{
		/** Notify all waiting objects */
		synchronized (host.lock)
		{
			host.lock.notifyAll();
		}
		/** Get package info */
		PackageInfo packageInfo = host.getPackageInfo2();
		/** Create a key */
		String eulaKey = "EULA_" + packageInfo.versionCode;
		/** Store the acceptance for this version in the shared preferences */
		SharedPreferences sharedPreferences = host.context.getSharedPreferences("UNIPINprefs", Context.MODE_PRIVATE);
		// This is read before committing. If the map-data dialog was never shown, the download
		// check runs right after the dismiss, on this click thread.
		boolean ldmShown = sharedPreferences.getBoolean("de.dalremex.unipin.LoadMapData.Shown", false);
		Editor edit = sharedPreferences.edit();
		/** Generate the entry */
		edit.putBoolean(eulaKey, true);
		// commit writes synchronously, so the flag is on disk before the download check starts.
		edit.commit();
		dialog.dismiss();
		/** Load map data now */
		if (!ldmShown)
			new MapDownloadCheck(host.context, host.lock, host.map).run();
	}
}
