package de.dalremex.unipin.wifi;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.wifi.WifiManager;
import android.util.Log;

import de.dalremex.unipin.Localization.SensorInformation;
import de.dalremex.unipin.Main.MapScrollApplication;

/**
 * WiFi Scanner thread
 * this class simply sends a scan request and uses a receiver to wait for the results.
 * It broadcasts the results, sleeps for a preconfigured amount of time and repeats this behavior.
 * 
 */
public final class WifiScanner extends Thread {
	

	/**
	 * Log TAG
	 */
	String tag = "WiFiScanner";
	
	
	
	/**
	 * Stop.
	 */
	private volatile boolean stopRequested = false;
	
	/**
	 * Set if scanner is running.
	 */
	public volatile boolean running = true;
	
	/**
	 * Set if scan is interrupted.
	 */
	private volatile boolean scanInterrupted = false;

	
	/**
	 * Interval for scanning intervall
	 */
	private volatile int scanInterval ;
	
	/*
	 * Lock for synchronized WiFi scans.
	 */
	Object scanLock;
    
	/**
	 * References.
	 */
	WifiManager wifiManager;
	
	Context context;
	
	
	/**
	 * Constructor creating and starting the WiFi scanner.
	 * @param context
	 */
	public WifiScanner(Context context) {
		// Interval in milliseconds, read once here.
		if(MapScrollApplication.fastScanMode) scanInterval = 150; else  scanInterval = 10000;
		this.context = context;
		this.wifiManager = (WifiManager) this.context.getSystemService(Context.WIFI_SERVICE);
		// The thread starts as soon as the scanner is constructed.
		start();
	}//END constructor
	
	/**
	 * Set stop variable. Interrupt the thread.
	 */
	private synchronized void requestStop() {
        stopRequested = true;
        interrupt();
    }
	
	/**
	 * Set the WiFi scan interval.
	 * @param interval
	 */
	public final synchronized void setScanInterval(int interval){
		this.scanInterval = interval ;
		// The interrupt cuts a pending wait or sleep short. The new interval applies from the next
		// sleep on.
		requestStop();
	}
	/**
	 * Main Thread code. 
	 */
	@Override
	public final void run() {
		this.running = true;
		scanInterrupted = false;
		// scanLock exists only once run() has begun, and ScanReceiver synchronizes on it.
		this.scanLock = new Object();
		// The loop ends only when the public running flag is cleared.
		while (this.running) { 
			
			// start WiFi scan, the receiver will get notified
			wifiManager.startScan();
			
			// register broadcast receiver to scan result intent
        	ScanReceiver localScanReceiver = new ScanReceiver(this);
        	// If the results arrive before registration, the wait runs the full 4 seconds. The
        	// results are still read afterwards.
        	try {
        		IntentFilter localIntentFilter = new IntentFilter();
        		localIntentFilter.addAction(WifiManager.SCAN_RESULTS_AVAILABLE_ACTION);
        		context.registerReceiver(localScanReceiver, localIntentFilter);
        	} catch (Exception ce) {
        		// registration failures are ignored
        	}
        	
        	// wait up to 4 seconds for the scan results,
        	// the wait has to be interrupt safe
        	try {
        	    synchronized (this.scanLock) {
        	        // Returns on notify from ScanReceiver or on timeout. Both cases publish
        	        // results.
        	        this.scanLock.wait(4000);
        	    }
        	} catch (InterruptedException e) {
        	    // An interrupted cycle publishes nothing.
        	    scanInterrupted = true;
        	    Log.v("UNIPIN", "Interrupt exception during wait notify in WiFiScanner");
        	}
        	
        	// The receiver of this cycle is unregistered whether or not the wait was interrupted.
        	try {
        		context.unregisterReceiver(localScanReceiver);
        	} catch (Exception e) {
        		// it was not registered
        	}
        	
        	// only publish the results if the wait was not interrupted
        	if (!scanInterrupted) {
        		try {
        			SensorInformation info = new SensorInformation(wifiManager.getScanResults());
        			// Receivers must match this action and extra key exactly.
        			Intent i = new Intent("de.dalremex.unipin.SensorInformation");
        			i.putExtra("de.dalremex.unipin.SensorInformation.Data", info);
        			this.context.sendBroadcast(i);
        		} catch (Exception e) {
        			Log.v("UNIPIN", "Interrupt exception during WLAN intent sent");
        		}
        	}     	
        	
        	try {
        	    // An interrupt only shortens this sleep.
        	    Thread.sleep(this.scanInterval);
        	} catch (InterruptedException e) {
        		Log.v("UniPIN", "Interrupt execption during sleep in WiFiScanner");
         	}
        	
        	// Re-arms publishing for the next cycle.
        	scanInterrupted = false;

		}
	}
}
