package de.dalremex.unipin.Util;

import android.app.Activity;
import android.app.AlertDialog;

import de.dalremex.unipin.Main.MapScrollApplication;
import de.dalremex.unipin.R;

/**
 * Dialog presenting a message provided by the user
 */
final class MessageDialogRunnable implements Runnable
{
	/** DialogPresenter instance opening this dialog */
	final DialogPresenter host;

	/** Members containing all required data */
	private final String title;
	private final String message;

	/** Flags denoting case decisions */
	private final boolean finishOnDismiss;
	private final boolean notifyOnDismiss;
	private final boolean restoreOrientation;

	/** Object to be notified or null */
	private final Object lock;

	/** Activity to close or null */
	private final Activity activity;

	/**
	 * Constructor
	 */
	MessageDialogRunnable(DialogPresenter host, String title, String message, Activity activity, boolean finishOnDismiss)
	{
		this.host = host;
		/** Assign members according to constructor parameters */
		this.title = title;
		this.message = message;
		// This constructor always sets notification off and the lock to null, so the click
		// listener never calls notifyAll for dialogs built here.
		this.notifyOnDismiss = false;
		this.lock = null;
		this.restoreOrientation = true;
		this.activity = activity;
		this.finishOnDismiss = finishOnDismiss;
	}

	@Override
	public final void run()
	{
		/** Create a new dialog */
		AlertDialog dialog = new AlertDialog.Builder(host.context).create();
		// Neither outside touches nor the back key close the dialog, so OK is the only way out and
		// its listener always runs.
		dialog.setCanceledOnTouchOutside(false);
		dialog.setCancelable(false);
		/** Set title and message according to user-provided data */
		dialog.setTitle(title);
		dialog.setMessage(message);

		// When dialogs are suppressed globally, the dialog is still built but never shown, so this
		// listener never fires.
		dialog.setButton(AlertDialog.BUTTON_POSITIVE, host.context.getString(R.string.general_ok),
				new MessageDialogClickListener(this, dialog, restoreOrientation, activity, notifyOnDismiss, lock,
						finishOnDismiss));

		/** Show the dialog as long as not canceled globally */
		if (!MapScrollApplication.suppressDialogs)
			dialog.show();

	}
}
