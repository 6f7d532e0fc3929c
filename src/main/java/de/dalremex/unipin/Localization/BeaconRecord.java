/*
 * Holds a BLE beacon's UUID, address, major, minor and tx power, linked back to the
 * SensorInformation that owns it.
 */
package de.dalremex.unipin.Localization;

/**
 * One BLE beacon of a SensorInformation, stored as parcelled.
 */
public final class BeaconRecord {
	
	public int major, minor, txPower;
	/**
	 * Set only through the package-private constructor, so records are created within the
	 * Localization package.
	 */
	final SensorInformation information;
	public String uuid, address;
	
	BeaconRecord(SensorInformation info, String uuid, String address, int major, int minor, int txPower) {
		this.information = info;
		this.uuid = uuid;
		this.address = address;
		this.major = major;
		this.minor = minor;
		this.txPower = txPower;
	}
	
}
