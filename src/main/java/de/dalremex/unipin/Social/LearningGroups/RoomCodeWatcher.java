package de.dalremex.unipin.Social.LearningGroups;

import android.graphics.Color;
import android.text.Editable;
import android.text.TextWatcher;

/**
 * Listener for text change on the room code view of the new learning group
 * dialog. Used to change the font color according to the input.
 * 
 */
final class RoomCodeWatcher implements TextWatcher {
	final NewLearningGroupDialog outer;

	/**
	 * Listener for text change on the room code view.
	 * 
	 * @param outer
	 *            Enclosing class context
	 */
	RoomCodeWatcher(final NewLearningGroupDialog outer) {
		super();
		this.outer = outer;
	}

	/* (non-Javadoc)
	 * @see android.text.TextWatcher#afterTextChanged(android.text.Editable)
	 */
	public final void afterTextChanged(final Editable s) {
		// Whole-string match: one to three capitals, an optional digit, then up to three groups of
		// a dot and one to three digits. For example, "E2.122" and "H" turn black, while "e2" or
		// an empty field turn red.
		if (s.toString().matches("[A-Z]{1,3}\\d?(\\.\\d{1,3}){0,3}"))
			this.outer.roomField.setTextColor(Color.BLACK);
		else
			this.outer.roomField.setTextColor(Color.RED);
	}

	/* (non-Javadoc)
	 * @see android.text.TextWatcher#beforeTextChanged(java.lang.CharSequence, int, int, int)
	 */
	public final void beforeTextChanged(final CharSequence s, final int start,
			final int count, final int after) {
	}

	/* (non-Javadoc)
	 * @see android.text.TextWatcher#onTextChanged(java.lang.CharSequence, int, int, int)
	 */
	public final void onTextChanged(final CharSequence s, final int start,
			final int before, final int count) {
	}
}
