/*
 * When the room field of the edit dialog loses focus, this replaces its text with the room map's
 * resolved target, if that differs.
 */
package de.dalremex.unipin.Social.LearningGroups;

import android.view.View;

import de.dalremex.unipin.Main.MapScrollApplication;

/**
 * 
 * Die Klasse RoomFocusListener aktualisiert den Raum bei Änderung des Focus
 * 
 */
final class RoomFocusListener implements View.OnFocusChangeListener {
		final EditLearningGroupDialog parent;
		
		RoomFocusListener(EditLearningGroupDialog parent)
		{
			this.parent = parent;
		};
		
		/**
		 * Aktualisiert den Raum
		 */
		@Override
		public final void onFocusChange(View v, boolean hasFocus) {
			if(!hasFocus)
			{
				String value = parent.roomInput.getText().toString();
				String resolved = MapScrollApplication.localization.roomMap.resolveTarget(value);
				// The comparison avoids a redundant setText, which would fire any text watchers on
				// the field again.
				if(value.compareTo(resolved)!=0)
					parent.roomInput.setText(resolved);
			}
				
		}
}
