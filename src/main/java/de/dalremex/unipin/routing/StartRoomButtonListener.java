/*
 * Posts a StartRoomPicker to the dialog's handler, which builds and shows the start room list.
 */
package de.dalremex.unipin.routing;

import android.view.View;

final class StartRoomButtonListener implements View.OnClickListener {
	final RoutingDialog owner;

	StartRoomButtonListener(RoutingDialog owner) {
		this.owner = owner;
	}

	@Override
	public final void onClick(View v) {
		owner.handler.post(new StartRoomPicker(this));
	}
}
