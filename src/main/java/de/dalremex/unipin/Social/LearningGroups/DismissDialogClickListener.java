package de.dalremex.unipin.Social.LearningGroups;

import android.app.AlertDialog;
import android.view.View;

/**
 * 
 * DismissDialogClickListener schliesst den Dialog und gibt die Lerngruppenliste wieder frei
 * 
 */
final class DismissDialogClickListener implements View.OnClickListener {
	final EditDialogShowListener parent;
	
	private final AlertDialog dialog;
	DismissDialogClickListener(EditDialogShowListener parent, AlertDialog dialog)
	{ 
		this.parent = parent;
		this.dialog = dialog;
	};
	
	
	/**
	 * Gibt die Lerngruppenliste wieder frei und schliesst den Dialog
	 */
	@Override
	public final void onClick(View v) {
		// busy is cleared before dismissing so the list accepts taps again. release itself is
		// empty.
		parent.owner.listActivity.busy = false;
		LearningGroupsListActivity.release();
		dialog.dismiss();
	}
}
