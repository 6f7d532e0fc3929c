/*
 * Pairs a sensor reading with an SSID, a BSSID and an integer level, all set at construction.
 */
package de.dalremex.unipin.Localization;

public final class InfoRecord {
	
	public int level;
	final SensorInformation information;
	public String ssid, bssid;
	
	InfoRecord(SensorInformation info, String ssid, String bssid, int level) {
		this.information = info;
		this.ssid = ssid;
		this.bssid = bssid;
		this.level = level;
	}
	
}
