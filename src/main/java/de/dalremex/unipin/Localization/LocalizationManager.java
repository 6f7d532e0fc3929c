package de.dalremex.unipin.Localization;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.location.LocationManager;
import android.util.Log;

import de.dalremex.unipin.Main.MapScrollApplication;
import de.dalremex.unipin.Network.HttpMapClient;
import de.dalremex.unipin.Network.MapServerApi;
import de.dalremex.unipin.R;
import de.dalremex.unipin.Util.Constants;
import de.dalremex.unipin.wifi.WifiScanner;

/**
 * Contains the logic for acquiring data from all possible sources,
 * creating the input for the online localization and
 * managing the estimation process.
 */
public final class LocalizationManager {
	
	private String tag = "LocalizationManager";
	
	
	/**
	 * The client of the localization web service
	 */
	MapServerApi webClient;
	
	private OnlinePositionThread onlineThread;
	
	/**
	 * The gps sensor handler
	 */
	private GpsListener locationListener;
	
	/**
	 * The gps sensor module
	 */
	private LocationManager locationManager;
	
	/**
	 * The wifi sensor handler
	 */
	public WifiScanner wlanScanner;
	
	/**
	 * The current position estimate
	 */
	private Marker marker;
	
	private PositionInfo lastPosition = null;
	
	/**
	 * Performs all the calculations related to the position estimation
	 */
	private PositionEstimator estimator;
	
	/**
	 * The lifecycle thread of the bluetooth sensor
	 */
	private BleScanThread bleThread = null;
	
	/**
	 * The running state and the sources of position information used by the manager
	 */
	public boolean running, gpsEnabled, wlanEnabled, bleEnabled, gyroEnabled;
	
	/**
	 * Application context
	 */
	Context context;
	
	
	
	
	/**
	 * Initializes a new instance of the localization manager.
	 * 
	 * @param c Application context.
	 * @param serviceAddress The URL of the Web application that is providing
	 * position information
	 */
	public LocalizationManager(Context c, String serviceAddress) {
		Log.v(tag, "Creating new LocalizationManager");
		this.running = false;
		// GPS and WLAN start out mutually exclusive: WLAN is enabled exactly when the application
		// is not set to use GPS.
		this.gpsEnabled = MapScrollApplication.modeSwitch;
		this.wlanEnabled = !MapScrollApplication.modeSwitch;
		
		
		this.context = c;
		
		// BleScanThread reads the device UUID from this same preferences file, so the file name
		// must stay in sync with it.
		SharedPreferences prefs = this.context.getSharedPreferences("UNIPINprefs", Context.MODE_PRIVATE);
		
		this.bleEnabled = prefs.getBoolean("UseBLE", false);
		this.gyroEnabled = prefs.getBoolean("UseGYRO", false);
		
		
		this.wlanScanner = new WifiScanner(this.context);
		this.webClient = new HttpMapClient(serviceAddress);
		
		this.locationListener = new GpsListener(this);
		
		
		estimator = new PositionEstimator(this);
	}
	
	
	/**
	 * Also called from the BLE scan thread. A null message is replaced so the Reason extra is
	 * never null.
	 */
	synchronized void broadcastError(String msg) {
		Intent evt = new Intent("de.dalremex.unipin.LocalizationManagerError");
		evt.putExtra("de.dalremex.unipin.LocalizationManagerError.Type", "OnlineLocalizationError"); 
		if(msg == null)
			msg = "Reason NULL";
		evt.putExtra("de.dalremex.unipin.LocalizationManagerError.Reason", msg); 
		context.sendBroadcast(evt);
	}
	/**
	 * Starts the online localization and enables the
	 * registered receivers and sensors.
	 */
	public final void start() {
		
		this.running = true;
		MapScrollApplication.autoLocalizationActive = true;
		
		if (this.gpsEnabled){
			// The minimum distance of 0 delivers every fix, limited only by the
			// Constants.timeoutMs minimum interval.
			locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
			locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, Constants.timeoutMs, 0, this.locationListener);
		}
		
		if (this.wlanEnabled){
			// WLAN scans every 1500 ms while running; stop() sets the interval back to 10000 ms.
			this.wlanScanner.setScanInterval(1500);
		}
		
		
		if (this.bleEnabled){
			bleThread = new BleScanThread(this);
			bleThread.start();
		}
		
		if (this.gyroEnabled){
			// The gyro flag drives the step-tracker thread, not a separate gyro reader.
			onlineThread = new OnlinePositionThread(this);
			onlineThread.start();
		}
		
	}
	
	/**
	 * Feeds a SensorInformation object into the position estimator
	 * and broadcasts the resulting marker.
	 * 
	 * @param info The data that was acquired from a sensor.
	 */
	public final void handleSensorInformation(SensorInformation info) {
		
		// Each source block below may overwrite position, so the last source that fires wins. If
		// none sets it, the marker step fails and "Wait" is broadcast instead of an update.
		PositionInfo position = null;
		
		
		
		try{
			if (info.hasWifi){
				
				// Returning here skips the marker broadcast entirely, not just this source.
				if (!this.wlanEnabled){
					return;
				}
				
				if (MapScrollApplication.localization != null) {
					position = MapScrollApplication.localization.estimateLocation(info);
					estimator.updateWlan(MapScrollApplication.localization.matchPercent, position);
				}
				
				
			}
		}
		catch (Exception E){
			E.getMessage();
			broadcastError(context.getText(R.string.localization_error_WLAN).toString() + MapScrollApplication.localization.matchSummary);
			
			return;
		}
		
		try{
			if (info.hasFloor){
				
				if (!this.bleEnabled){
					return;
				}

				position = new PositionInfo();
				position.latitude = info.posX;
				position.longitude = info.posY;
				position.floor = info.floor;
				// BLE labels get a leading "+".
				position.label = "+" + info.label;
				
				
				
				
				estimator.updateBle((float)info.score, position);
			}
		}
		catch (Exception E){
			E.getMessage();
			broadcastError(context.getText(R.string.localization_error_BLE).toString());
			return;
		}
	
		
		try{
			if (info.hasOffset){
				
				double [] offsets = {info.offsetX, info.offsetY};
				// The step offsets (metres east, north) move a copy of the last published position.
				position = new PositionInfo();
				position.latitude = lastPosition.latitude + Math.toDegrees(offsets[0] / (6371000.0 * Math.cos(Math.toRadians(lastPosition.longitude))));
				position.longitude = lastPosition.longitude + Math.toDegrees(offsets[1] / 6371000.0);
				position.floor = lastPosition.floor;
				position.label = lastPosition.label;
			}
		}
		catch (Exception E){
			E.getMessage();
			broadcastError("[Gyro Fail]");
			return;
		}
		
		try{
			if (info.hasGps){
				if (!this.gpsEnabled){
					return;
				}
				// Only fixes with an accuracy of at most 12 are used; worse fixes return without
				// any broadcast.
				if (info.accuracy <= 12){
				
					position = new PositionInfo();
					// For GPS, too, the latitude field holds longitude and longitude holds latitude.
					position.latitude = info.longitude;
					position.longitude = info.latitude;
					position.floor = info.gpsLevel;
					
					estimator.updateGps((float)info.accuracy, position);
									
					// The label is set after updateGps, so it shows the average that already
					// includes this fix.
					position.label = "GPS (" + String.valueOf(estimator.gpsAverage) + ")";
				}
				else {
					return;
				}
			}
		}
		catch (Exception E){
			E.getMessage();
			broadcastError(context.getText(R.string.localization_error_GPS).toString());
			return;
		}
		
		
		
		
		try{
			
			
			marker = new Marker();
			marker.floor = position.floor;
			marker.longitude = position.latitude;
			marker.latitude = position.longitude;
			marker.name = position.label;
			lastPosition = position;
					
			Intent evt = new Intent("de.dalremex.unipin.LocalizationManagerUpdate");
			evt.putExtra("de.dalremex.unipin.Marker", marker);
			
			context.sendBroadcast(evt);
		}
		catch (Exception E){
			E.getMessage();
			broadcastError("Wait");
			return;
		}
		
		
		
	}
	
	/**
	 * Stops position estimation and unregisters
	 * receivers.
	 */
	public final void stop() {
		this.running = false;
		// autoLocalizationActive is left as it is here; the receiver clears it for
		// StopAutoLocalization.
		MapScrollApplication.localizationRunning = false;
		
		if (this.gpsEnabled){
			// The service is fetched again here because start() assigns locationManager only when
			// GPS was enabled at that point.
			locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
			locationManager.removeUpdates(this.locationListener);
		}
		
		if (this.wlanEnabled){
			this.wlanScanner.setScanInterval(10000);
		}
		
		
		if (bleThread != null){
			// interrupt() wakes the thread from its one-second sleep. shutdown() clears its
			// running flag and disables the adapter only if this thread enabled it.
			bleThread.interrupt();
			bleThread.shutdown();
			bleThread = null;
		}
		if (onlineThread != null){
			onlineThread.interrupt();
			onlineThread = null;
		}
	}
	
	/**
	 * Stops position estimation and unregisters
	 * receivers, then restarts.
	 */
	public final void restart() {
		// Acts only while running, so flag changes made while stopped take effect at the next
		// start().
		if (this.running){
			this.stop();
			this.start();
			MapScrollApplication.autoLocalizationActive = true;
		}
	}
	
}
