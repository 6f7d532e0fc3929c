/*
 * Writes the stairs toggle's state to the static IndoorNavMap.allowStairs, which RoutingDialog
 * reads to preset the toggle on its next run.
 */
package de.dalremex.unipin.routing;

import android.widget.CompoundButton;

import de.dalremex.unipin.Main.IndoorNavMap;

final class StairsToggleListener implements CompoundButton.OnCheckedChangeListener {
	final RoutingDialog owner;
	
	StairsToggleListener(RoutingDialog owner){
		this.owner = owner;
	}

	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		IndoorNavMap.allowStairs=isChecked;
	}
}
