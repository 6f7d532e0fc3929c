/*
 * When the start field loses focus, its text is passed through roomMap.resolveTarget. The field is
 * rewritten only if the result differs, so an unchanged name does not refire the text watcher.
 */
package de.dalremex.unipin.routing;

import android.view.View;

import de.dalremex.unipin.Main.MapScrollApplication;

final class StartFieldFocusListener implements View.OnFocusChangeListener {
	final RoutingDialog owner;

	StartFieldFocusListener(RoutingDialog owner) {
		this.owner = owner;
	}

	@Override
	public final void onFocusChange(View v, boolean hasFocus) {
		if(!hasFocus) {
			String input = owner.startField.getText().toString();
			String output = MapScrollApplication.localization.roomMap.resolveTarget(input);
			if(input.compareTo(output) != 0)
				owner.startField.setText(output);
		}
	}

}
