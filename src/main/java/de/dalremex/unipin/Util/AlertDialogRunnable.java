/*
 * Builds a non-cancelable alert with the given title, message and an OK button handled by
 * DismissDialogListener, then shows it; DialogPresenter.showMessage posts it to its handler so it
 * runs on that handler's thread.
 */
package de.dalremex.unipin.Util;

import android.app.AlertDialog;

import de.dalremex.unipin.Main.MapScrollApplication;
import de.dalremex.unipin.R;

final class AlertDialogRunnable implements Runnable
{
	
	final DialogPresenter presenter;
	private final String title;
	private final String message;

	AlertDialogRunnable(DialogPresenter presenter, String title, String message)
	{
		this.presenter = presenter;
		this.title = title;
		this.message = message;
	}
	
	@Override
	public final void run()
	{
		AlertDialog alert = new AlertDialog.Builder(presenter.context).create();
		alert.setCanceledOnTouchOutside(false);
		alert.setCancelable(false);
		alert.setTitle(title);
		alert.setMessage(message);
		alert.setButton(AlertDialog.BUTTON_POSITIVE,
				presenter.context.getString(R.string.general_ok), new DismissDialogListener(this, alert));
		// The dialog is still built while dialogs are suppressed; only show() is skipped, so
		// nothing appears.
		if (!MapScrollApplication.suppressDialogs)
		{
			alert.show();
		}
	}
}
