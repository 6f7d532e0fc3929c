package de.dalremex.unipin.Localization;

public final class InfoRecord {
	
	public int code;
	final SensorInformation information;
	public String name, description;
	
	/**
	 * Stores the arguments unchanged; only information cannot be reassigned.
	 */
	InfoRecord(SensorInformation info, String name, String description, int code) {
		this.information = info;
		this.name = name;
		this.description = description;
		this.code = code;
	}
	
}
