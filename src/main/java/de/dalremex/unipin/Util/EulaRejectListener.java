package de.dalremex.unipin.Util;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.content.pm.PackageInfo;

/**
 * Stores false under the same per-version key as accept, e.g. "EULA_12", then finishes the map
 * activity.
 */
final class EulaRejectListener implements DialogInterface.OnClickListener
{
	/** The parent EulaDialogRunnable instance */
	final EulaDialogRunnable host;

	/** The AlertDialog instance to manage */
	private final AlertDialog dialog;

	/** Creates a new Click listener */
	EulaRejectListener(EulaDialogRunnable host, AlertDialog dialog)
	{
		this.host = host;
		this.dialog = dialog;
	}

	/** Process 'reject' */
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
		/** Create the key */
		String eulaKey = "EULA_" + packageInfo.versionCode;
		/** Reject it and close the app */
		SharedPreferences sharedPreferences = host.context.getSharedPreferences("UNIPINprefs", Context.MODE_PRIVATE);
		Editor edit = sharedPreferences.edit();
		// The key is written as false, not removed, so it is present after a rejection.
		edit.putBoolean(eulaKey, false);
		edit.commit();
		dialog.dismiss();
		host.map.finish();
	}
}
