package de.dalremex.unipin.Localization;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import de.dalremex.unipin.Main.LocalizationMode;
import de.dalremex.unipin.Main.MapScrollApplication;
import de.dalremex.unipin.R;

/**
 * An on-receive (broadcast) handler. Depending on the event type, this class calls
 * the appropriate method of the background services and updates the requested event
 * source. <br/>
 * 
 * The types currently supported are:
 * <br/>
 * <br/><b>SensorInformation:</b> Contains the data broadcasted by each sensor
 * (WLAN, BLE, GPS, GYRO).
 * <br/>
 * <br/><b>LocalizationServiceCommand:</b> Contains an algorithm configuration
 * request for the location estimation engine.
 * <br/>
 * <br/><b>LocalizationManagerUpdate:</b> Contains position information from the
 * localization engine.
 */
final class LocalizationReceiver extends BroadcastReceiver {
	
	final LocalizationService service;
	
	LocalizationReceiver(LocalizationService locationService) { 
		super();
		this.service = locationService;
	};
	
	
	/**
	 * Handles the event according to its type.
	 * If a new position is broadcasted, it is published to the webservice.
	 */
	@Override
	public final void onReceive(Context context, Intent intent) {
		
		String action = intent.getAction();
		
		if (action.equals("de.dalremex.unipin.SensorInformation")) {
			
			SensorInformation data = (SensorInformation) intent.getParcelableExtra("de.dalremex.unipin.SensorInformation.Data");
			this.service.locator.handleSensorInformation(data);
			
		}
		else if (action.equals("de.dalremex.unipin.LocalizationServiceCommand")) {
			
			String cmd = intent.getStringExtra("de.dalremex.unipin.LocalizationCommand.Type");
			Log.v(this.service.logTag, "onReceive() Type=" + cmd);
			
			// valueOf throws for a null or unknown name, so the default branch is reached only by
			// DoLocalization.
			switch(LocalizationCommand.valueOf(cmd)) {
			
				case StartAutoLocalization:
					this.service.showNotification( this.service.getApplicationContext(),
						   							this.service.getString(R.string.localization_service), 
						   							this.service.getString(R.string.localization_service_auto));
					
					this.service.locator.start();
					MapScrollApplication.autoLocalizationActive = true;
					break;
				case StopAutoLocalization:
					this.service.showNotification( this.service.getApplicationContext(),
							   						this.service.getString(R.string.localization_service), 
							   						this.service.getString(R.string.localization_service_active));
					this.service.locator.stop();
					MapScrollApplication.autoLocalizationActive = false;
					break;
				case StartQuickScanning:
					// The 150 ms interval lasts until start() or stop() sets the interval again.
					this.service.locator.wlanScanner.setScanInterval(150);
					break;
				case StartGPS:
					// The sensor toggles set the flag and then restart(); while the locator is
					// stopped, only the flag changes.
					this.service.locator.gpsEnabled = true;
					this.service.locator.restart();
					break;
				case StopGPS:
					this.service.locator.gpsEnabled = false;
					this.service.locator.restart();
					break;
				case StartWLAN:
					this.service.locator.wlanEnabled = true;
					this.service.locator.restart();
					break;
				case StopWLAN:
					this.service.locator.wlanEnabled = false;
					this.service.locator.restart();
					break;
				case StartBLE:
					this.service.locator.bleEnabled = true;
					this.service.locator.restart();
					break;
				case StopBLE:
					this.service.locator.bleEnabled = false;
					this.service.locator.restart();
					break;
				case StartGYRO:
					this.service.locator.gyroEnabled = true;
					this.service.locator.restart();
					break;
				case StopGYRO:
					this.service.locator.gyroEnabled = false;
					this.service.locator.restart();
					break;
				default: 
					Log.v(this.service.logTag, "Error in LocalizationServiceBroadcastReceiver: unkown command");
					break;
			}
			
		}
		else if (action.equals("de.dalremex.unipin.LocalizationManagerUpdate")) {
		
			Marker m = (Marker) intent.getParcelableExtra("de.dalremex.unipin.Marker");
			// Every marker is stored, whether or not it is published.
			MapScrollApplication.unknownMarker = m;
			
			// Publishes only when the service is not running, the user is logged in, sharing is on
			// and continuous mode is selected.
			if (!this.service.running && MapScrollApplication.loggedIn && MapScrollApplication.friendPositionNeeded && MapScrollApplication.loaderState == LocalizationMode.CONTINOUSLOCALIZATION) {
				
				// Only push when floor or location have changed, or after more than 30 unchanged updates
				if (this.service.counter > 30 || this.service.marker == null) {
					// The first marker, or the update after 31 skipped unchanged ones, is always
					// published.
					this.service.counter = 0;
					if (this.service.marker == null) {
						this.service.marker = new Marker(m.longitude, m.latitude, m.floor, m.name);
					}
				}
				else if (Math.abs(this.service.marker.floor - m.floor) + Math.abs(this.service.marker.longitude - m.longitude) + Math.abs(this.service.marker.latitude - m.latitude) > 0.000001) {
					this.service.counter = 0;
				}
				else{
					// Unchanged updates only count up and are not sent.
					this.service.counter++;
					return;
				}
				
				
				// The stored marker is updated so the next comparison is against the last
				// published position.
				this.service.marker.longitude = m.longitude;
				this.service.marker.latitude = m.latitude;
				this.service.marker.floor = m.floor;
				this.service.marker.name = m.name;
				
				// The network post runs on its own thread, outside onReceive.
				new Thread(new LocationUpdateTask(this, m)).start();
			}
			
			
		}
	}
	
}
