/*
 * Holds one scanned beacon: a fixed id and its parsed advertisement record, plus the RSSI and
 * last-seen time, which can be updated.
 */
package de.dalremex.unipin.Bluetooth;

/**
 * A beacon seen by the LE scan: its advertisement record with the last RSSI and the time it was
 * last seen.
 */
public final class Beacon {
	private final String id;
	private int rssi;
	private long lastSeen;
	private final AdvertisementRecord info;

	public Beacon(String id, int rssi, long lastSeen, AdvertisementRecord info) {
		this.id = id;
		this.rssi = rssi;
		this.lastSeen = lastSeen;
		this.info = info;
	}

	/**
	 * The given id followed by the record's iBeacon UUID.
	 */
	public String getId() {
		// When the record holds no iBeacon frame, its UUID is "" and the result is the plain id;
		// info must not be null.
		return id + info.getUuid();
	}

	public int getRssi() {
		return rssi;
	}

	public void setRssi(int rssi) {
		this.rssi = rssi;
	}

	public long getLastSeen() {
		return lastSeen;
	}

	public void setLastSeen(long lastSeen) {
		this.lastSeen = lastSeen;
	}

	public AdvertisementRecord getInfo() {
		return info;
	}
}
