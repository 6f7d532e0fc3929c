package de.dalremex.unipin.Util;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.KeyEvent;


/**
 * Handles only the release of a back key that was not canceled. The press and a canceled release
 * fall through and return false.
 */
final class EulaKeyListener implements DialogInterface.OnKeyListener
{
	/** The parent EulaDialogRunnable instance */
	final EulaDialogRunnable host;

	/** The AlertDialog instance to manage */
	private final AlertDialog dialog;

	/**
	 * Creates a new Key listener
	 */
	EulaKeyListener(EulaDialogRunnable host, AlertDialog dialog)
	{
		this.host = host;
		this.dialog = dialog;
	}

	@Override
	public final boolean onKey(DialogInterface dialogInterface, int i, KeyEvent keyEvent)
	{
		/** If canceled */
		if (i == KeyEvent.KEYCODE_BACK && keyEvent.getAction() == KeyEvent.ACTION_UP && !keyEvent.isCanceled())
		{
			/** Notify all waiting objects */
			synchronized (host.lock)
			{
				host.lock.notifyAll();
			}
			dialog.dismiss();
			/** Finish this activity */
			host.map.finish();
			// Returning true consumes the key, so the dialog's default cancel does not run as
			// well.
			return true;
		}
		return false;
	}
}
