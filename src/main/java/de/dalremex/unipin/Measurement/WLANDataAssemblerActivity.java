/*
 * Collects WLAN fingerprints for one location; the launching intent supplies hardware ids, room
 * id, coordinates, floor and zoom. The start button runs runMeasurement on a worker thread, which
 * asks the localization service for quick scanning and then waits on stopLock once per requested
 * scan. SensorInfoReceiver stores each WLAN result in sensorInfo and notifies, and Cancel or Back
 * clear running and notify the same lock. Each sample also records the latest values from the five
 * sensor threads, and a run that is not cancelled is written out through FingerprintExporter.
 */
package de.dalremex.unipin.Measurement;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.TextView;

import de.dalremex.unipin.Localization.InfoRecord;
import de.dalremex.unipin.Localization.SensorInformation;
import de.dalremex.unipin.Main.MapScrollApplication;
import de.dalremex.unipin.R;
import de.dalremex.unipin.Util.Constants;
import de.dalremex.unipin.Util.DialogPresenter;
import de.dalremex.unipin.Util.FileConflictAction;
import de.dalremex.unipin.Util.FingerprintExporter;

import java.util.ArrayList;
import java.util.List;

public class WLANDataAssemblerActivity extends Activity
{
	EditText nodeNameEdit, intervalEdit, scansEdit;
	Button startButton;
	ProgressBar progressBar;
	TextView measurementsView, foundHeaderView, foundListView;
	private TextView zoomValueView, floorValueView, latValueView, lonValueView;

	/**
	 * running is set by the toggle task and by Back, and read by the measurement loop on the
	 * worker thread.
	 */
	int scanCount;
	boolean running;
	/**
	 * Latest sensor readings, written by the sensor threads' posted tasks and copied into each
	 * sample; position values are stored relative to their values at the start of a run.
	 */
	public float orientationX, orientationY, orientationZ, magneticX, magneticY, magneticZ, linearX, linearY, linearZ, positionX, positionY, positionZ,
			pressure;
	SensorInformation sensorInfo;
	/**
	 * Lock the measurement waits on; runMeasurement points it at stopLock.
	 */
	Object waitLock;
	Context appContext;

	private GyroscopeThread gyroscopeThread;
	private MagnetometerThread magnetometerThread;
	private AccelerometerThread accelerometerThread;
	private PressureSensorThread pressureThread;
	private OrientationThread orientationThread;
	private String hardwareType, hardwareId, roomId, nodeName, uploadResult;
	private double longitude, latitude;
	private int floor, zoom;

	public Handler handler;

	/**
	 * Static and recreated in every onCreate, so a newer instance replaces the locks of an older
	 * one.
	 */
	public static Object stopLock, scanLock;

	public static FileConflictAction fileConflictAction;

	public WLANDataAssemblerActivity()
	{
		orientationX = orientationY = orientationZ = 0.0f;
		magneticX = magneticY = magneticZ = 0.0f;
		linearX = linearY = linearZ = 0.0f;
		positionX = positionY = positionZ = 0.0f;
		pressure = 0.0f;
		sensorInfo = null;

	}
	
	/**
	 * Broadcasts a command to the localization service: true starts quick scanning, false stops
	 * auto localization.
	 */
	private void sendLocalizationCommand(boolean startLocalization)
	{
		Intent intent = new Intent("de.dalremex.unipin.LocalizationServiceCommand");
        if (startLocalization) 
        {
        	intent.putExtra("de.dalremex.unipin.LocalizationCommand.Type", "StartQuickScanning");
        	Log.v("UNIPIN", "Start Quick Scanning for Fingerprinting");
        }
        else
        {
        	intent.putExtra("de.dalremex.unipin.LocalizationCommand.Type", "StopAutoLocalization");
        	Log.v("UNIPIN", "Stop AutoLocalization for Fingerprinting");
        }

        sendBroadcast(intent);
	}

	/**
	 * Runs on a worker thread and blocks until scanCount scans have arrived or running is cleared.
	 */
	public final synchronized void runMeasurement()
	{
		// Get settings
		SharedPreferences settings = this.getSharedPreferences("UNIPINprefs", MODE_PRIVATE);
		SharedPreferences.Editor editor = settings.edit();
		nodeName = nodeNameEdit.getText().toString();
		editor.putString("de.dalremex.unipin.WLANDataAssembler.NodeName", nodeName);
		editor.putString("de.dalremex.unipin.WLANDataAssembler.Scans", scansEdit.getText().toString());
		editor.putString("de.dalremex.unipin.WLANDataAssembler.Interval", intervalEdit.getText().toString());

		// Settings are saved before parsing, so the typed values persist even when the scan count
		// is invalid.
		editor.commit();

		try
		{
			// Non-numeric input shows an error dialog, clears running so the toggle task does not
			// finish the activity, and restores the controls.
			scanCount = Integer.parseInt(scansEdit.getText().toString());
		}
		catch (Exception e)
		{
			MapScrollApplication.messenger.showDialog(null, "Error", "No offense, but a letter is not a number ;)", false);
			running = false;
			handler.post(new ControlsEnabler(this));
			handler.post(new ClearFoundListTask(this));
			return;
		}

		// Disable all edits to prevent confusion
		handler.post(new ControlsDisabler(this));
		// The bar's maximum equals the scan count, so with 10 scans a progress of 5 fills half the
		// bar.
		progressBar.setMax(scanCount);
		progressBar.setProgress(0);
		handler.post(new ShowProgressTask(this));
		handler.post(new ShowCancelButtonTask(this));

		// Scans
		List<MeasurementPoint> set = new ArrayList<MeasurementPoint>();
		
		// Start position; each sample stores its offset from it, so positionX 3.5 with origin 1.5
		// records 2.0.
		float originX = positionX;
		float originY = positionY;
		float originZ = positionZ;
		
		// The stop lock, so that Cancel and Back wake the wait as well; SensorInfoReceiver notifies on
		// this object.
		waitLock = stopLock;
		
		// Create a dynamic broadcast receiver
		SensorInfoReceiver sensorInfoReceiver = new SensorInfoReceiver(this);
		
		//Create intent filter
		IntentFilter filter = new IntentFilter();
		filter.addAction("de.dalremex.unipin.SensorInformation");

		// Registered before scanning is started, so the first broadcast reaches the receiver; it
		// takes the app's own broadcasts only.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU)
			registerReceiver (sensorInfoReceiver, filter, Context.RECEIVER_NOT_EXPORTED);
		else
			registerReceiver (sensorInfoReceiver, filter);
		
		// StartLocalization
		sendLocalizationCommand(true);
		
		// fill sets
		for (int i = 0; i < scanCount; i++)
		{
			// Checked before and after waiting: a cancel during the wait wakes it with running
			// false, and the second check drops that scan.
			if (!running)
			{
				break;
			}
			
			// Wait for a new scan
			try
			{
				synchronized (waitLock)
				{
					// Woken by SensorInfoReceiver, or by Cancel/Back. An interrupt is only logged,
					// and the loop goes on with the current sensorInfo.
					waitLock.wait();
				}
			}
			catch (InterruptedException e)
			{
				Log.v("UNIPIN", "Interrupt execption");
			}
			if (!running)
			{
				break;
			}
			
			StringBuilder message = new StringBuilder();
			// Each BSSID and level goes on its own line of the found list.
			for (InfoRecord wifi : (List<InfoRecord>) sensorInfo.wifiList)
			{
				message.append("Name: " + wifi.bssid + ", Strength: " + wifi.level + "\n");
			}
			String messageString = message.toString();
			handler.post(new WlanFoundTextUpdater(this, messageString));
			progressBar.setProgress(progressBar.getProgress() + 1);
			// Samples are named by loop index, "0", "1" and so on.
			set.add(new MeasurementPoint(this, String.valueOf(i), sensorInfo.wifiList, orientationX, orientationY, orientationZ, linearX, linearY, linearZ, magneticX, magneticY,
					magneticZ, positionX-originX, positionY-originY, positionZ-originZ, pressure));
			handler.post(new WlanIndexUpdater(this, i));
		}
		
		// The receiver is removed and scanning stopped both on completion and on cancel.
		handler.post(new WlanListResetter(this));
		unregisterReceiver(sensorInfoReceiver);
		sendLocalizationCommand(false);
		// Exported only when not cancelled; a null result from writeFingerprintXml skips the
		// toast.
		if (running)
		{
			uploadResult = FingerprintExporter.writeFingerprintXml(set, nodeName, String.valueOf(longitude), String.valueOf(latitude), String.valueOf(floor), this,
					handler, hardwareType, hardwareId);
			if (uploadResult != null)
			{
				handler.post(new XmlWrittenToast(this));
			}
		}
		
		// Disable Cancel button changing it back to start
		handler.post(new ControlsHider(this));
		handler.post(new EnableStartButtonTask(this));

		handler.post(new ControlsEnabler(this));
	}

	@Override
	public void onBackPressed()
	{
		// While measuring, Back acts as Cancel and wakes the waiting loop; otherwise it closes the
		// activity.
		if (running)
		{
			running = false;
			synchronized (stopLock)
			{
				stopLock.notifyAll();
			}
		}
		else
		{
			this.finish();
		}
	}

	@Override
	public void onCreate(Bundle icicle)
	{
		super.onCreate(icicle);

		// Get view
		setContentView(R.layout.wda);
		// Get settings
		SharedPreferences settings = this.getSharedPreferences("UNIPINprefs", MODE_PRIVATE);

		// Get controls
		appContext = this;
		startButton = (Button) findViewById(R.id.bStart);
		progressBar = (ProgressBar) findViewById(R.id.pbProgress);
		progressBar.setVisibility(View.INVISIBLE);
		handler = new Handler();
		running = false;

		// A shared messenger is created only if none exists yet, bound to this activity's handler.
		if (MapScrollApplication.messenger == null)
		{
			MapScrollApplication.messenger = new DialogPresenter(handler, this);
		}

		// 0.a) Get Hardware type, id and RoomId
		hardwareType = this.getIntent().getExtras().getString("de.dalremex.unipin.WDA_HardwareType");
		hardwareId = this.getIntent().getExtras().getString("de.dalremex.unipin.WDA_HardwareID");
		roomId = this.getIntent().getExtras().getString("de.dalremex.unipin.WDA_RoomID");

		// 0.b) Get location (longitude, latitude, floor)
		longitude = this.getIntent().getExtras().getDouble("de.dalremex.unipin.WDA_Longitude");
		latitude = this.getIntent().getExtras().getDouble("de.dalremex.unipin.WDA_Latitude");
		floor = this.getIntent().getExtras().getInt("de.dalremex.unipin.WDA_Floor");
		zoom = this.getIntent().getExtras().getInt("de.dalremex.unipin.WDA_Zoom");

		lonValueView = (TextView) findViewById(R.id.tvLonValue);
		lonValueView.setText(String.valueOf(longitude));
		latValueView = (TextView) findViewById(R.id.tvLatValue);
		latValueView.setText(String.valueOf(latitude));
		floorValueView = (TextView) findViewById(R.id.tvFloorValue);
		floorValueView.setText(String.valueOf(floor));
		zoomValueView = (TextView) findViewById(R.id.tvZoomValue);
		zoomValueView.setText(String.valueOf(zoom));

		// a) Set NodeName/RoomID
		nodeNameEdit = (EditText) findViewById(R.id.txtNodeName);
		nodeNameEdit.setText(roomId);

		// b) Interval
		intervalEdit = (EditText) findViewById(R.id.txtInterval);
		// Interval defaults to Constants.maxSamples and scans to Constants.minSamples when no
		// value is stored.
		String intervalValue = settings.getString("de.dalremex.unipin.WLANDataAssembler.Interval", String.valueOf(Constants.maxSamples));
		intervalEdit.setText(intervalValue);
		// c) Scans
		scansEdit = (EditText) findViewById(R.id.txtScans);
		String scanValue = settings.getString("de.dalremex.unipin.WLANDataAssembler.Scans", String.valueOf(Constants.minSamples));
		scansEdit.setText(scanValue);
		// d) Scan progress
		measurementsView = (TextView) findViewById(R.id.tvMeasurementsValue);
		// Progress text starts at 0 of the stored scan count.
		measurementsView.setText("0/" + scansEdit.getText().toString());
		// e) WLANs found header
		foundHeaderView = (TextView) findViewById(R.id.tvMeasurementsFound);
		foundHeaderView.setText("Found - WLANs, listing below:");
		// f) WLANs found list
		foundListView = (TextView) findViewById(R.id.tvMeasurementsFoundList);
		foundListView.setText("");

		// initiate static objects
		stopLock = new Object();
		scanLock = new Object();

		// Create and start sensor threads
		orientationThread = new OrientationThread(this);
		orientationThread.setDaemon(true);
		orientationThread.start();

		gyroscopeThread = new GyroscopeThread(this);
		gyroscopeThread.setDaemon(true);
		gyroscopeThread.start();
		
		pressureThread = new PressureSensorThread(this);
		pressureThread.setDaemon(true);
		pressureThread.start();
		
		accelerometerThread = new AccelerometerThread(this);
		accelerometerThread.setDaemon(true);
		accelerometerThread.start();

		magnetometerThread = new MagnetometerThread(this);
		magnetometerThread.setDaemon(true);
		magnetometerThread.start();
		
		// g) Start button
		startButton.setOnClickListener(new StartClickListener(this));
	}

	@Override
	public void onRestart()
	{
		super.onRestart();

		// Recreates the five sensor threads after onStop interrupted them, since a Thread that was
		// started cannot be started again.
		orientationThread = new OrientationThread(this);
		orientationThread.setDaemon(true);
		orientationThread.start();

		gyroscopeThread = new GyroscopeThread(this);
		gyroscopeThread.setDaemon(true);
		gyroscopeThread.start();

		pressureThread = new PressureSensorThread(this);
		pressureThread.setDaemon(true);
		pressureThread.start();

		accelerometerThread = new AccelerometerThread(this);
		accelerometerThread.setDaemon(true);
		accelerometerThread.start();

		magnetometerThread = new MagnetometerThread(this);
		magnetometerThread.setDaemon(true);
		magnetometerThread.start();
	}

	@Override
	public void onStop()
	{
		super.onStop();

		// Stop sensor threads
		orientationThread.interrupt();
		accelerometerThread.interrupt();
		pressureThread.interrupt();
		magnetometerThread.interrupt();
		gyroscopeThread.interrupt();
	}

}
