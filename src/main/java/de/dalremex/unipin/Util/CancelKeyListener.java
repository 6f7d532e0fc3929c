package de.dalremex.unipin.Util;

import android.content.DialogInterface;
import android.content.Intent;
import android.view.KeyEvent;

/**
 * Only a back-key release that was not canceled broadcasts the cancel intent and dismisses.
 * Returning true stops the default back handling.
 */
final class CancelKeyListener implements DialogInterface.OnKeyListener
{
	/** The parent FileDialog instance */
	final FileDialog host;

	/**
	 * Creates a new Key listener
	 */
	CancelKeyListener(FileDialog host)
	{
		this.host = host;
	}

	@Override
	public final boolean onKey(DialogInterface dialogInterface, int i, KeyEvent keyEvent)
	{
		if (i == KeyEvent.KEYCODE_BACK && keyEvent.getAction() == KeyEvent.ACTION_UP && !keyEvent.isCanceled())
		{
			/** Back key pressed: broadcast the cancellation and close the dialog */
			Intent intent = new Intent("de.dalremex.unipin.MoveFile.Canceled");
			host.activity.sendBroadcast(intent);
			dialogInterface.dismiss();
			return true;
		}
		return false;
	}
}
