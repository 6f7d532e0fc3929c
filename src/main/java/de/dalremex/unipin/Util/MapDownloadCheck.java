package de.dalremex.unipin.Util;

import android.app.AlertDialog;
import android.content.Context;
import android.util.Log;

import de.dalremex.unipin.Main.IndoorNavMap;
import de.dalremex.unipin.R;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;

/**
 * Reads the size of the remote map and asks the user whether to download it. Every dialog listener
 * notifies lock before doing anything else, so a thread waiting on it resumes on any answer.
 */
public final class MapDownloadCheck implements Runnable {
	//context used for dialogs, preferences and services
	Context context;
	
	//synchronization lock for thread
	Object lock;
	
	//map activity
	IndoorNavMap map;
	
	//http connection to map file
	private HttpURLConnection connection;
	
	public MapDownloadCheck(Context context, Object lock, IndoorNavMap map) {
		this.context = context;
		this.lock = lock;
		this.map = map;
	}
	
	//notify user that the map needs to be downloaded to use the application
	@Override
	public final void run() {
		
		//for determining the current file size
		URL url = null;

		try {
			url = new URL(context.getSharedPreferences("UNIPINprefs", Context.MODE_PRIVATE)
				.getString("de.dalremex.unipin.HttpServerAddress", "https://maps.example")
				+ "/navmap/ntnavmap.cmf");
		} catch(MalformedURLException e) {
			e.printStackTrace();
		}

		//open http connection to the map file
		try {
			// openConnection does not contact the server. The request is sent when
			// getContentLength is first called, on this thread.
			connection = (HttpURLConnection)url.openConnection();

		} catch (IOException e) {
			e.printStackTrace();
		}

		//request the file starting at the first byte
		connection.setRequestProperty("Range", "bytes=0-");

		connection.setDoInput(true);

		//get the file size in megabytes
		int size = (connection.getContentLength()/1024)/1024;
	
		//if the file size could not be determined ...
		if(size == 0) {
			
			// Reached when the length is unknown (-1) or under one megabyte, because integer
			// division truncates: 900,000 / 1024 / 1024 = 0.
			Log.v("UNIPIN", "Showing NoCOnnection");
			
			//create dialog window containing message and ok button
			AlertDialog noConnectionAlert = new AlertDialog.Builder(context).create();

			//set title
			noConnectionAlert.setTitle(context.getString(R.string.general_error));
			
			//set message
			noConnectionAlert.setMessage(context.getString(R.string.general_noconnectionfirststart));
			
			//don't cancel the dialog if the user touches the screen outside the dialog
			noConnectionAlert.setCanceledOnTouchOutside(false);
			
			//set listener to catch back button 
			noConnectionAlert.setOnKeyListener(
					new NoConnectionKeyListener(this, noConnectionAlert));
			
			//add ok button to dialog
			noConnectionAlert.setButton(AlertDialog.BUTTON_POSITIVE, 
					context.getResources().getString(R.string.general_ok), 
					new NoConnectionOkListener(this, noConnectionAlert));
			
			//display alert
			noConnectionAlert.show();
			
		}
		
		//otherwise: show dialog asking if the download is allowed
		else {
			
			//create dialog window containing message and buttons
			AlertDialog.Builder mapDownloadDialog = new AlertDialog.Builder(context);

			// Answers arrive through the listeners after show() returns. run() itself does not
			// wait.
			AlertDialog dialog = mapDownloadDialog.create();
			
			//set message
			dialog.setTitle("Load Map Data");
			// size is a truncated whole number of megabytes, e.g. 5,767,168 bytes gives 5.
			dialog.setMessage(context.getString(R.string.mapdownload_firststart1) + 
					String.valueOf(size) +
					context.getString(R.string.mapdownload_firststart2));
			
			// With the back-key listener, this stops the dialog from closing without a listener
			// running, so the waiting thread is still notified.
			dialog.setCanceledOnTouchOutside(false);
			
			dialog.setOnKeyListener(new DownloadKeyListener(this, dialog));

			//add buttons to dialog
			dialog.setButton(AlertDialog.BUTTON_POSITIVE, 
					context.getResources().getString(R.string.general_download), 
					new DownloadClickListener(this, dialog));

			//add other button to dialog
			dialog.setButton(AlertDialog.BUTTON_NEGATIVE, 
					context.getResources().getString(R.string.general_later), 
					new LaterClickListener(this, dialog));

			dialog.show();
		}
	}
	
}
