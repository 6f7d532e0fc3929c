package de.dalremex.unipin.Localization;

/**
 * Commands accepted by the localization service.
 */
public enum LocalizationCommand {
	/**
	 * LocalizationReceiver has no case for this command, so it only logs. Commands are matched by
	 * constant name, so renaming a constant changes the accepted command string.
	 */
	DoLocalization,
	/**
	 * Start the online localization engine.
	 */
	StartAutoLocalization,
	/**
	 * Stop the online localization.
	 */
	StopAutoLocalization, 
	/**
	 * Reduce the wlan scan interval.
	 */
	StartQuickScanning,
	/**
	 * Enable the GPS sensor
	 */
	StartGPS,
	/**
	 * Disable the GPS sensor
	 */
	StopGPS,
	/**
	 * Enable the WLAN sensor
	 */
	StartWLAN,
	/**
	 * Disable the WLAN sensor
	 */
	StopWLAN,
	/**
	 * Enable the BLE sensor
	 */
	StartBLE,
	/**
	 * Disable the BLE sensor
	 */
	StopBLE,
	/**
	 * Enable the Gyro sensor
	 */
	StartGYRO,
	/**
	 * Disable the GYRO sensor
	 */
	StopGYRO
}
