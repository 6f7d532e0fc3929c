package de.dalremex.unipin.Localization;

/**
 * Keeps the last fix and a smoothed score for each individual subsystem.
 */
final class PositionEstimator {
	
	/**
	 * Smoothing factor and running average of the WLAN score
	 */
	private float wlanAlpha;
	public float wlanAverage;
	
	/**
	 * Smoothing factor and running average of the BLE score
	 */
	private float bleAlpha;
	public float bleAverage;
	
	/**
	 * Smoothing factor and running average of the GYRO score
	 */
	private float gyroAlpha;
	public float gyroAverage;
	
	/**
	 * Smoothing factor and running average of the GPS score
	 */
	private float gpsAlpha;
	public float gpsAverage;
	
	/**
	 * These start as empty PositionInfo objects and the timestamps start at 0 until the first
	 * update of each source.
	 */
	private PositionInfo bleInfo, wlanInfo, gpsInfo, gyroInfo;
	private long bleTimestamp, wlanTimestamp, gpsTimestamp, gyroTimestamp;
	final LocalizationManager manager;
	
	PositionEstimator(LocalizationManager handler) {
		this.manager = handler;
		
		this.wlanAverage = 0;
		this.bleAverage = 0;
		this.gpsAverage = 0;
		this.gyroAverage = 0;
		
		this.wlanAlpha = 0.6f;
		this.bleAlpha = 0.6f;
		this.gpsAlpha = 0.6f;
		this.gyroAlpha = 0.6f;
		
		this.bleTimestamp = 0;
		this.gyroTimestamp = 0;
		this.wlanTimestamp = 0;
		this.gpsTimestamp = 0;
		
		
		this.bleInfo = new PositionInfo();
		this.gyroInfo = new PositionInfo();
		this.wlanInfo = new PositionInfo();
		this.gpsInfo = new PositionInfo();
	}
	
	public final void updateWlan(float score, PositionInfo pos) {
		this.wlanTimestamp = System.currentTimeMillis();
		
		// Exponential average with alpha 0.6: new = 0.6*score + 0.4*old. Starting from 0, a score
		// of 80 gives 48, and a second 80 gives 67.2.
		this.wlanAverage = this.wlanAlpha * score + 
				           (1.f - this.wlanAlpha) * this.wlanAverage;
		this.wlanInfo = pos;
	}
	
	public final void updateBle(float score, PositionInfo pos) {
		this.bleInfo = pos;
		this.bleTimestamp = System.currentTimeMillis();
		
		this.bleAverage = this.bleAlpha * score + 
				          (1.f - this.bleAlpha) * this.bleAverage;
	}
	
	public final void updateGps(float deviation, PositionInfo pos) {
		this.gpsTimestamp = System.currentTimeMillis();
		this.gpsInfo = pos;
		
		// Calculate a confidence value in the range [0,100]
		// based on the linear deviation model
		float score = Math.max(0f, Math.min(100.f, 100.f - 2.f * deviation));
		
		this.gpsAverage = this.gpsAlpha * score +
				          (1.f - this.gpsAlpha) * this.gpsAverage;
	}
	
}
