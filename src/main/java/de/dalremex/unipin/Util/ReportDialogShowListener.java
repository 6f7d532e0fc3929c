/*
 * Wires the report dialog's Back key and both buttons once the dialog is shown.
 */
package de.dalremex.unipin.Util;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.DialogInterface.OnShowListener;

final class ReportDialogShowListener implements OnShowListener
{

	private final AlertDialog dialog;
	final ReportMapErrorRunnable owner;
	
	ReportDialogShowListener(ReportMapErrorRunnable owner, AlertDialog dialog)
	{
		this.owner = owner;
		this.dialog = dialog;
	}
	
	@Override
	public final void onShow(DialogInterface dialogInterface)
	{

		dialog.setOnKeyListener(new ReportDialogKeyListener(this, dialog));

		// AlertDialog creates its buttons only when shown, so listeners go on here; setting them
		// on the button views bypasses auto-dismiss, leaving ReportSubmitListener to decide when
		// to close.
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).setOnClickListener(new ReportSubmitListener(this, dialog));
		dialog.getButton(AlertDialog.BUTTON_NEGATIVE).setOnClickListener(new ReportCancelListener(this, dialog));

	}

}
