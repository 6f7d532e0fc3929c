/*
 * Handles the report dialog's negative button, wired in ReportDialogShowListener.onShow; a click
 * dismisses the dialog and sends no report.
 */
package de.dalremex.unipin.Util;

import android.app.AlertDialog;
import android.view.View;
import android.view.View.OnClickListener;

final class ReportCancelListener implements OnClickListener
{

	final ReportDialogShowListener owner;
	private final AlertDialog dialog;

	ReportCancelListener(ReportDialogShowListener owner, AlertDialog dialog)
	{
		this.owner = owner;
		this.dialog = dialog;
	}

	@Override
	public final void onClick(View v)
	{
		// Same as Back in ReportDialogKeyListener.
		dialog.dismiss();
	}
}
