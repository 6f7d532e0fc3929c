package de.dalremex.unipin.Social.LearningGroups;

import android.view.View;

import de.dalremex.unipin.Main.MapScrollApplication;

/**
 * Listener for focus change on the room code view of the new learning group
 * dialog. If focus gets lost, complete the room name according to existing
 * room names.
 * 
 */
final class RoomCodeFocusListener implements View.OnFocusChangeListener {
	final NewLearningGroupDialog outer;

	/**
	 * Listener for focus change on the room code view.
	 * 
	 * @param outer
	 *            Enclosing class context
	 */
	RoomCodeFocusListener(final NewLearningGroupDialog outer) {
		super();
		this.outer = outer;
	}

	/* (non-Javadoc)
	 * @see android.view.View.OnFocusChangeListener#onFocusChange(android.view.View, boolean)
	 */
	public final void onFocusChange(final View v, final boolean hasFocus) {
		// Completion runs only when focus leaves the field. The text is replaced only if
		// completion changes it, which avoids a needless setText and text-watcher pass.
		if (!hasFocus) {
			String input = this.outer.roomField.getText().toString();
			String transformedInput = MapScrollApplication.localization.roomMap
					.resolveTarget(input);
			if (input.compareTo(transformedInput) != 0)
				this.outer.roomField.setText(transformedInput);
		}
	}
}
