/*
 * Once the edit dialog is shown, fills its fields from the item being edited and wires every
 * control to a handler that reaches back to the owning EditLearningGroupDialog. The room field
 * gets autocomplete suggestions, a text watcher and a focus listener, and the room button opens a
 * pick list. The OK and Cancel buttons get their handlers only here, because AlertDialog creates
 * those buttons when the dialog is shown.
 */
package de.dalremex.unipin.Social.LearningGroups;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.EditText;

import de.dalremex.unipin.Main.MapScrollApplication;
import de.dalremex.unipin.R;

/**
 * This class is an implementation of the DialogInterface.OnShowListener interface.
 * It installs listeners with code to handle interactions with it.
 */
final class EditDialogShowListener implements DialogInterface.OnShowListener 
{
	private final AlertDialog dialog;
	private final View view;
	final EditLearningGroupDialog owner;

	EditDialogShowListener(EditLearningGroupDialog owner, AlertDialog dialog, View view)
	{
		this.owner = owner;
		this.dialog = dialog;
		this.view = view;
	}

	/* (non-Javadoc)
	 * @see android.content.DialogInterface.OnShowListener#onShow(android.content.DialogInterface)
	 */
	@Override
	public void onShow(DialogInterface shownDialog)
	{
		EditText ttlInput = (EditText) dialog.findViewById(R.id.etNewLearningGroupDialog_TTL);
		ttlInput.setText(owner.item.getTtl());
		EditText nameInput = (EditText) dialog.findViewById(R.id.etNewLearningGroupDialog_Name);
		nameInput.setText(owner.item.getName());
		AutoCompleteTextView roomInput = (AutoCompleteTextView) view.findViewById(R.id.etNewLearningGroupDialog_Room);
		roomInput.setText(owner.item.getRoom());
		/*edit the dialog box as needed*/
		dialog.setOnKeyListener(new EditDialogKeyListener(this,dialog));
		// Same widget as the local roomInput, stored on the owner so the watcher and focus
		// listener can reach it.
		owner.roomInput = (AutoCompleteTextView) view.findViewById(R.id.etNewLearningGroupDialog_Room);
		ArrayAdapter<String> adapter = new ArrayAdapter<String>(owner.context, android.R.layout.simple_spinner_item,MapScrollApplication.localization.roomMap.getNodeNames());
		// With a threshold of 1, suggestions from the room map's node names appear after one typed
		// character.
		owner.roomInput.setThreshold(1);
		owner.roomInput.setAdapter(adapter);
		owner.roomInput.addTextChangedListener(new RoomTextWatcher(owner));
		owner.roomInput.setOnFocusChangeListener(new RoomFocusListener(owner));

		owner.roomButton = (Button) view.findViewById(R.id.btnLearningGroupsRoom);
		owner.roomButton.setOnClickListener(new EditRoomButtonListener(this,roomInput));
		// Setting the button's own listener replaces AlertDialog's automatic dismiss, so the
		// dialog stays open unless the listener closes it.
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).setOnClickListener(new LearningGroupSaveListener(this,dialog));
		dialog.getButton(AlertDialog.BUTTON_NEGATIVE).setOnClickListener(new DismissDialogClickListener(this, dialog));
	}
}
