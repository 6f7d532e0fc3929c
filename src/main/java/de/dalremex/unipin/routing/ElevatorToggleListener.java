/*
 * Copies the elevator toggle's state into the static IndoorNavMap.allowElevators, which
 * RoutingDialog uses to preset the toggle on its next run.
 */
package de.dalremex.unipin.routing;

import android.widget.CompoundButton;

import de.dalremex.unipin.Main.IndoorNavMap;

final class ElevatorToggleListener implements CompoundButton.OnCheckedChangeListener {
	final RoutingDialog owner;
	
	ElevatorToggleListener(RoutingDialog owner){
		this.owner=owner;
	}

	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		IndoorNavMap.allowElevators=isChecked;
	}
}
