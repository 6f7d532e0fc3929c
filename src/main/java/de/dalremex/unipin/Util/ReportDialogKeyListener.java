/*
 * Dismisses the report dialog on a completed Back press and consumes that event.
 */
package de.dalremex.unipin.Util;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.DialogInterface.OnKeyListener;
import android.view.KeyEvent;

final class ReportDialogKeyListener implements OnKeyListener
{

	final ReportDialogShowListener owner;
	private final AlertDialog dialog;

	ReportDialogKeyListener(ReportDialogShowListener owner, AlertDialog dialog)
	{
		this.owner = owner;
		this.dialog = dialog;
	}
	
	@Override
	public final boolean onKey(DialogInterface d, int keyCode,
			android.view.KeyEvent event)
	{
		// Back button pressed
		if ((keyCode == KeyEvent.KEYCODE_BACK) && (event.getAction() == KeyEvent.ACTION_UP)
				&& (!event.isCanceled()))
		{
			// Only a finished release acts; key-down and canceled events fall through.
			dialog.dismiss();
			return true;
		}
		// Returning false leaves every other key to the dialog's normal handling.
		return false;
	}
	
}
