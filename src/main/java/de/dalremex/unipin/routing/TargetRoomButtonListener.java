/*
 * Posts a TargetRoomPicker to the dialog's handler, which builds and shows the target room list.
 */
package de.dalremex.unipin.routing;

import android.view.View;

final class TargetRoomButtonListener implements View.OnClickListener {
	final RoutingDialog owner;

	TargetRoomButtonListener(RoutingDialog owner) {
		this.owner = owner;
	}

	@Override
	public final void onClick(View view) {
		owner.handler.post(new TargetRoomPicker(this));
	}

}
