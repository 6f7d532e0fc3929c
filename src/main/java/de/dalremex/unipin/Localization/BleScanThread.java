package de.dalremex.unipin.Localization;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Build;

import de.dalremex.unipin.Bluetooth.Beacon;
import de.dalremex.unipin.Main.IndoorNavMap;
import de.dalremex.unipin.Util.XmlReader;
import de.dalremex.unipin.Util.XmlRequestBuilder;

import java.util.ArrayList;

/**
 * Provides a continuous BLE-scanning thread. It sends the detected bluetooth beacons
 * to an external webservice, which returns a position estimate.
 */
public final class BleScanThread extends Thread {
	
	/**
	 * Random per thread instance. It is used as the UUID when none is stored or the stored value
	 * is "Anonymous".
	 */
	public String deviceId;
	private BluetoothAdapter bluetoothAdapter;
	BluetoothAdapter.LeScanCallback callback;
	ArrayList beacons;
	int sdkVersion;
	
	final LocalizationManager manager;
	
	private boolean enabledByApp, scanning;
	/**
	 * Volatile because shutdown() is called from another thread to end the loop.
	 */
	private volatile boolean running;
	
	/**
	 * Initializes a new BLE-Scanner client.
	 * 
	 * @param manager The main receiver class that dispatches new data to the
	 * position estimation engine.
	 */
	BleScanThread(LocalizationManager manager) {
		this.enabledByApp = false;
		this.sdkVersion = Build.VERSION.SDK_INT;
		
		this.scanning = false;
		this.running = false;
		this.bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
		this.deviceId = String.valueOf(Math.random());
		this.callback = new BleScanCallback(this);
		
		
		this.manager = manager;
		
		
		// Remembers that it turned the adapter on, so shutdown() disables only an adapter this
		// thread enabled.
		if (!this.bluetoothAdapter.isEnabled()) {
			this.bluetoothAdapter.enable();
			this.enabledByApp = true;
		}
		
		
	}
	
	private void stopScan() {
		if (this.scanning && this.bluetoothAdapter != null) {
			this.bluetoothAdapter.stopLeScan(callback);
			this.scanning = false;
		}
	}
	
	/**
	 * Stops the threads lifecycle and disables the bluetooth adapter (if it has
	 * been enabled by the app).
	 */
	public final void shutdown() {
		if (this.enabledByApp && this.bluetoothAdapter.isEnabled()) {
			this.bluetoothAdapter.disable();
		}
		this.running = false;
	}
	
	/**
	 * Scans for beacons continuously, sends the recently seen beacons to the
	 * webservice and broadcasts the returned position as sensor information.
	 */
	@Override
	public final void run() {
		IntentFilter filter = new IntentFilter();
        filter.addAction(BluetoothDevice.ACTION_FOUND);
        filter.addAction(BluetoothAdapter.ACTION_DISCOVERY_STARTED);
        filter.addAction(BluetoothAdapter.ACTION_DISCOVERY_FINISHED);
		
		this.beacons = new ArrayList();
		this.scanning = false;
		this.running = true;
		
		
		// Each cycle scans for one second, stops the scan, posts the fresh beacons and starts
		// scanning again.
		while (this.running) {
			if (!this.scanning && this.bluetoothAdapter != null) {
				this.bluetoothAdapter.startLeScan(this.callback);
				scanning = true;
			}

			
			try {
				sleep(1000);
            } 
			catch (InterruptedException e) {
				// After an interrupt the current cycle still sends one request before the loop
				// ends. interrupt() restores the flag that the exception cleared.
				this.stopScan();
				this.running = false;
				this.interrupt();
            }
			
			
			try {
				this.stopScan();
				
				SharedPreferences prefs = this.manager.context.getSharedPreferences("UNIPINprefs", Context.MODE_PRIVATE);
				String uuid = prefs.getString("de.dalremex.unipin.UUID", this.deviceId);
				if (uuid.compareTo("Anonymous") == 0)
					uuid = this.deviceId;
				
				// Remove outdated beacons 
				Beacon b;
				// Iterates backwards so that removing by index skips no element. Beacons not seen
				// within the last 3000 ms are dropped.
				for (int i = this.beacons.size()-1; i >= 0; --i) {
					b = (Beacon)this.beacons.get(i);
					if (System.currentTimeMillis() - b.getLastSeen() > 3000)
						this.beacons.remove(i);
				}
				
				// The UUID is sent only as its SHA-256 hash.
				String req = XmlRequestBuilder.buildLocalizeRequest(this.beacons, IndoorNavMap.sha256(uuid));
				
				String response = this.manager.webClient.postRequest(req, "/beaconposestimate");
				
				// The estimate is forwarded with a score of 20 per fresh beacon, capped at 100;
				// for example, 3 beacons give 60, and 5 or more give 100.
				PositionInfo info = XmlReader.parseMarker(response);
				
				// broadcast a sensor info object
				SensorInformation data = new SensorInformation(info.latitude, info.longitude, info.floor, info.label, Math.min(100, (this.beacons.size()*100/5)));
				Intent evt = new Intent("de.dalremex.unipin.SensorInformation");
				evt.putExtra("de.dalremex.unipin.SensorInformation.Data", data);
				this.manager.context.sendBroadcast(evt);
				
			}
			catch(Exception ex) {
				// Any failure in a cycle only broadcasts "BLE Server", and scanning continues with
				// the next cycle.
				ex.getMessage();
				manager.broadcastError("BLE Server");
			}
		}
		
		this.stopScan();
    }
}
