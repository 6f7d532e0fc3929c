/*
 * Wraps a raw list of beacons, which the constructor sets to null.
 */
package de.dalremex.unipin.Localization;

import java.util.ArrayList;

@SuppressWarnings("unused")
public final class BeaconList {

	private ArrayList beacons;
	
	public BeaconList() {
		this.beacons = null;
	}
	
}
