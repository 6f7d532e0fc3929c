package de.dalremex.unipin.Social.LearningGroups;

import android.text.Editable;
import android.text.TextWatcher;

/**
 * 
 * Die Klasse RoomTextWatcher ueberprueft die Struktur des eingegebenen Raums 
 * beim Bearbeiten der Lerngruppe
 * 
 */
final class RoomTextWatcher implements TextWatcher {
		final EditLearningGroupDialog parent;
		
		RoomTextWatcher(EditLearningGroupDialog parent)
		{
			this.parent = parent;
		};
		
		/**
		 * Wird aufgerufen, um zu ueberpruefen, ob die Struktur des eingegebenen Raums richtig ist
		 * 
		 * Bei falscher Struktur wird der Text rot dargestellt
		 */
		@Override
		public final void afterTextChanged(Editable editable)
		{
			// The whole text must match: one to three capital letters, an optional digit, then up
			// to three groups of a dot plus one to three digits. "A3.101" is black. Lowercase or
			// empty input is red.
			if(editable.toString().matches("[A-Z]{1,3}\\d?(\\.\\d{1,3}){0,3}"))
				parent.roomInput.setTextColor(0xFF000000);
			else
				parent.roomInput.setTextColor(0xFFFF0000);
		}

		@Override
		public final void beforeTextChanged(CharSequence s, int start, int count, int after) {}

		@Override
		public final void onTextChanged(CharSequence s, int start, int before, int count) {}
		
}
