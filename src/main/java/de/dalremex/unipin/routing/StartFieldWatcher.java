/*
 * Recolours the start field after every edit: black when the whole text looks like a room code,
 * red otherwise.
 */
package de.dalremex.unipin.routing;

import android.graphics.Color;
import android.text.Editable;
import android.text.TextWatcher;

final class StartFieldWatcher implements TextWatcher {

	final RoutingDialog owner;

	StartFieldWatcher(RoutingDialog owner) {
		this.owner = owner;
	}

	public final void onTextChanged(CharSequence s, int start, int before, int count) {
	}

	public final void beforeTextChanged(CharSequence s, int start, int count, int after) {
	}

	public final void afterTextChanged(Editable s) {
		// Matches one to three capitals, an optional digit, then up to three groups of a dot and
		// one to three digits. For example, "AB1.2.34" turns black, while "ab1" and "A1.2345" turn
		// red.
		if (s.toString().matches("[A-Z]{1,3}\\d?(\\.\\d{1,3}){0,3}")) {
			owner.startField.setTextColor(Color.BLACK);
		} else {
			owner.startField.setTextColor(Color.RED);
		}
	}
}
