/*
 * Writes rows of doubles as comma-separated lines to a new CSV file on external storage, inside a
 * folder named after the sensor label.
 */
package de.dalremex.unipin.Util;

import android.os.Environment;

import java.io.File;
import java.io.FileOutputStream;

public final class CsvWriter
{
	private String filePath;
	private String storageRoot;
	private File file;

	/**
	 * Checked by both the constructor and writeRow; while it is false, neither touches the file
	 * system.
	 */
	private boolean enabled = true;

	public CsvWriter(String sensorLabel, String deviceID) 
	{
		if (enabled)
		{
			storageRoot = Environment.getExternalStorageDirectory().toString();

			File f = new File(storageRoot + File.separator + sensorLabel);
			if (!f.exists()) 
			{
				f.mkdirs();
			}

			// Pick the first file name that is not taken yet
			int n = 0;
			// Names run deviceID_0.csv, deviceID_1.csv and so on; if _0 and _1 already exist, the
			// loop settles on _2.
			this.filePath = storageRoot + File.separator + sensorLabel + File.separator + deviceID + "_" + String.valueOf(n) + ".csv";
			this.file = new File(this.filePath);

			while (this.file.exists())
			{
				n++;
				this.filePath = storageRoot + File.separator + sensorLabel + File.separator + deviceID + "_" + String.valueOf(n) + ".csv";
				this.file = new File(this.filePath);
			}
		}
		
		if (enabled)
		{
			try
			{
				// Opening without append and closing at once creates the file empty.
				FileOutputStream outputStream = new FileOutputStream(file, false);
				outputStream.close();
			}
			catch (Exception e)
			{
				e.printStackTrace();
			}
		}
	}

	public final void writeRow(double[] data)
	{
		if (enabled)
		{
			String line = "";
			for (int i = 0; i < data.length; i++)
			{
				line = line + String.valueOf(data[i]);
				if (i < (data.length - 1))
				{
					line = line + ",";
				}
			}
			line = line + "\n";
			try
			{
				// Each row opens, appends to and closes the file. For example, {1.0, 2.5} writes
				// "1.0,2.5\n".
				FileOutputStream outputStream = new FileOutputStream(file, true); // Enable append mode
				outputStream.write(line.getBytes());
				outputStream.close();
			}
			catch (Exception e)
			{
				e.printStackTrace();
			}
		}
	}
}
