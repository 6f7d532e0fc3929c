/*
 * Reads a raw BLE advertisement as a chain of length-type-data structures and keeps only the
 * iBeacon frame. From that frame it takes the 16-byte proximity UUID, formatted as dashed
 * lowercase hex, and the signed tx power byte. When several frames match, the last one wins. With
 * no match the fields keep "" and 0.
 */
package de.dalremex.unipin.Bluetooth;

/**
 * The parsed raw advertisement record of a BLE scan result. Of its length-type-data
 * structures only an iBeacon frame (manufacturer data 0x02 0x15 after the company id) is read:
 * its proximity UUID and the calibrated tx power at 1 m.
 */
public final class AdvertisementRecord {
	private String uuid = "";
	private int txPower;

	public AdvertisementRecord(byte[] scanRecord) {
		int i = 0;
		// The walk stops at a null record, at a zero length byte, or when fewer than two bytes are
		// left for the next length and type.
		while (scanRecord != null && i + 1 < scanRecord.length && scanRecord[i] != 0) {
			// Masking with 0xFF reads the length as 0 to 255 rather than a negative byte value.
			int length = scanRecord[i] & 0xFF;
			int type = scanRecord[i + 1] & 0xFF;
			// type 0xFF: company id (2 bytes), 0x02, 0x15, UUID (16), major (2), minor (2), tx power (1)
			if (type == 0xFF && length >= 26 && i + 27 <= scanRecord.length
					&& scanRecord[i + 4] == 0x02 && scanRecord[i + 5] == 0x15) {
				StringBuilder s = new StringBuilder();
				for (int k = 0; k < 16; k++) {
					// Dashes go in before bytes 4, 6, 8 and 10, which gives the 8-4-4-4-12 hex
					// layout.
					if (k == 4 || k == 6 || k == 8 || k == 10)
						s.append('-');
					s.append(String.format("%02x", scanRecord[i + 6 + k] & 0xFF));
				}
				uuid = s.toString();
				// The tx power byte is not masked, so it stays signed: 0xFF reads as -1, not 255.
				txPower = scanRecord[i + 26];
			}
			// The length byte counts the type and data but not itself, so a frame of length 26
			// moves i forward by 27.
			i += length + 1;
		}
	}

	/**
	 * The proximity UUID with dashes, or "" when the record holds no iBeacon frame.
	 */
	public String getUuid() {
		return uuid;
	}

	public int getTxPower() {
		return txPower;
	}
}
