package de.dalremex.unipin.Social.LearningGroups;

import android.view.View;
import android.widget.EditText;

/**
 * This class is an implementation of the View.OnClickListener interface.
 * It handles button click events of the room button.
 */
final class EditRoomButtonListener implements View.OnClickListener
{
	final EditDialogShowListener owner;
	private final EditText text;

	EditRoomButtonListener(EditDialogShowListener owner, EditText text)
	{
		this.owner = owner;
		this.text = text;
	}

	/* (non-Javadoc)
	 * @see android.view.View.OnClickListener#onClick(android.view.View)
	 */
	@Override
	public void onClick(View arg0)
	{
		// Posted to the handler rather than shown inline, so the room list opens on the handler's
		// thread after this click returns.
		owner.owner.handler.post(new RoomListDialogRunnable(this,text));
	}
}
