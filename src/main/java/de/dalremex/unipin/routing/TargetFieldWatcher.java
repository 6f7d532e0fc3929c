package de.dalremex.unipin.routing;

import android.graphics.Color;
import android.text.Editable;
import android.text.TextWatcher;

/**
 * Recolours the target field after every edit: black when the whole text looks like a room code,
 * red otherwise.
 */
final class TargetFieldWatcher implements TextWatcher {

	final RoutingDialog owner;

	TargetFieldWatcher(RoutingDialog owner) {
		this.owner = owner;
	}

	public final void onTextChanged(CharSequence s, int start, int before, int count) {
	}

	public final void beforeTextChanged(CharSequence s, int start, int count, int after) {
	}

	public final void afterTextChanged(Editable s) {
		// Uses the same pattern as the start field. For example, "C12" fails because only one
		// digit may follow the letters, while "C1.12" and "XYZ" pass.
		if (s.toString().matches("[A-Z]{1,3}\\d?(\\.\\d{1,3}){0,3}")) {
			owner.targetField.setTextColor(Color.BLACK);
		} else {
			owner.targetField.setTextColor(Color.RED);
		}
	}
}
