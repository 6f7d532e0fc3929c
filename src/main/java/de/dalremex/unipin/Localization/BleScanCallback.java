/*
 * Merges each BLE advertisement into the scanning thread's shared beacon list, which that thread
 * prunes of stale entries and sends off for position estimates.
 */
package de.dalremex.unipin.Localization;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;

import de.dalremex.unipin.Bluetooth.AdvertisementRecord;
import de.dalremex.unipin.Bluetooth.Beacon;

final class BleScanCallback implements BluetoothAdapter.LeScanCallback {
	final BleScanThread scanner;
	
	BleScanCallback(BleScanThread scanner){
		this.scanner = scanner; 
	}
	
	
	@Override
	public final void onLeScan(BluetoothDevice device, int rssi, byte[] scanRecord) {
		boolean found = false;
		AdvertisementRecord record = new AdvertisementRecord(scanRecord);
		Beacon beacon = new Beacon("", rssi, System.currentTimeMillis(), record);
		
		for (int i = 0; i < scanner.beacons.size(); ++i){
			// Ids are compared exactly, and every matching entry, not only the first, gets the new
			// RSSI and timestamp, so nothing is added.
			if (((Beacon)scanner.beacons.get(i)).getId().compareTo(beacon.getId()) == 0) {
				((Beacon)scanner.beacons.get(i)).setRssi(rssi);
				((Beacon)scanner.beacons.get(i)).setLastSeen(System.currentTimeMillis());
				found = true;
			}
		}
		
		if (!found) {
			beacon.setLastSeen(System.currentTimeMillis());
			scanner.beacons.add(beacon);
		}
	}

}
