package de.dalremex.unipin.Util;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;

import de.dalremex.unipin.Main.MapScrollApplication;

/**
 * On click listener for the message dialogs defined by MessageDialogRunnable
 */
final class MessageDialogClickListener implements DialogInterface.OnClickListener
{
	/** The parent MessageDialogRunnable instance */
	final MessageDialogRunnable host;

	/** The dialog to manage */
	private final AlertDialog dialog;

	/** Object to notify once the dialog was dismissed or null */
	private final Object lock;

	/** Flags denoting case decisions */
	private final boolean finishOnDismiss;
	/**
	 * Each flag only takes effect together with a non-null activity or lock.
	 */
	private final boolean notifyOnDismiss;
	private final boolean restoreOrientation;

	/** Activity to close or null */
	private final Activity activity;

	/**
	 * Creates a new click listener
	 */
	MessageDialogClickListener(MessageDialogRunnable host, AlertDialog dialog, boolean restoreOrientation,
			Activity activity, boolean notifyOnDismiss, Object lock, boolean finishOnDismiss)
	{
		this.host = host;
		this.dialog = dialog;
		this.restoreOrientation = restoreOrientation;
		this.activity = activity;
		this.notifyOnDismiss = notifyOnDismiss;
		this.lock = lock;
		this.finishOnDismiss = finishOnDismiss;
	}

	@Override
	public final void onClick(DialogInterface dialogInterface, int whichButton)
	{
		// The order is dismiss, restore orientation, notify, then finish, so waiting threads are
		// woken before the activity finishes.
		dialog.dismiss();

		/** Restore original orientation (if set) */
		if (restoreOrientation && activity != null)
			activity.setRequestedOrientation(MapScrollApplication.savedOrientation);

		/** Notify the waiting object to wake up the application */
		if (notifyOnDismiss && lock != null)
			synchronized (lock)
			{
				// notifyAll must be called while holding the lock's monitor, or
				// IllegalMonitorStateException is thrown.
				lock.notifyAll();
			}
		/** Close the current activity if set */
		if (finishOnDismiss && activity != null)
			activity.finish();
	}
}
