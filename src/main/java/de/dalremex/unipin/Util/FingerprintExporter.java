package de.dalremex.unipin.Util;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.os.Handler;
import android.util.Log;
import android.util.Xml;

import de.dalremex.unipin.Localization.InfoRecord;
import de.dalremex.unipin.Main.MapScrollApplication;
import de.dalremex.unipin.Measurement.MeasurementPoint;
import de.dalremex.unipin.Measurement.WLANDataAssemblerActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Iterator;
import java.util.List;

import org.xmlpull.v1.XmlSerializer;

/**
 * XML fingerprint exporter class. Use writeFingerprintXml() for exporting the
 * collected Measurement points to XML.
 */
public abstract class FingerprintExporter
{
	
	/**
	 * Static, so every call overwrites these, and they keep the last export's objects after it
	 * returns.
	 */
	static File outputFile = null;
	static List apReadings = null;
	static List measurements = null;
	
	/**
	 * Writes the collected measurement points to an XML fingerprint file on
	 * external storage. The temperature isn't exported.
	 * 
	 * @param points
	 *            A list of Measurement points to be exported.
	 * @param floor
	 *            The floor the measurement points were collected at.
	 * @param c
	 *            The Context for displaying the AlertDialog
	 * @param h
	 *            The Handler for post()ing the AlertDialog
	 * @return The path of the written file, or null if nothing was written.
	 */
	public static String writeFingerprintXml(List points, String campusAndBuilding,
			String X, String Y, String floor, Context c, Handler h,
			String smartphoneTypeTextToSave, String smartphoneHardwareAddressTextToSave)
	{
		Calendar calendar = Calendar.getInstance();
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd_HH:mm:ss");
		String date = sdf.format(calendar.getTime());
		
		measurements = points;
		
		// check if external storage is available
		if (!Environment.getExternalStorageState().equals(
				Environment.MEDIA_MOUNTED))
		{
			MapScrollApplication.messenger.showDialog(null, "Error",
					"External storage is not available. "
							+ "Please check if external storage is mounted.",
					false);
			return null;
		}
		else
		{
			// check if directory exists; if not, create it
			new File(Environment.getExternalStorageDirectory()
					+ "/UniPIN/Measurement/").mkdirs();
			
			String path = Environment.getExternalStorageDirectory()
					+ "/UniPIN/Measurement/" + campusAndBuilding + "_" + X
					+ "_" + Y + "_" + date + "_Fingerprint.xml";
			// Colons from the time, and any in the arguments, become dashes in the file name. The
			// Date attribute written below keeps its colons.
			path = path.replace(":", "-");
			outputFile = new File(path);
			// Blocks for the user's answer, read from WLANDataAssemblerActivity.fileConflictAction once
			// scanLock is notified. This must not run on h's thread, since the posted dialog could
			// not run while that thread waits.
			if (outputFile.exists())
			{
				// ask the user what to do with the existing file
				h.post(new FileExistsDialog(c));
				try
				{
					synchronized (WLANDataAssemblerActivity.scanLock)
					{
						WLANDataAssemblerActivity.scanLock.wait();
					}
				} catch (InterruptedException e1)
				{
					e1.printStackTrace();
				}
				// OVERWRITE keeps outputFile as is; CANCEL returns null without writing anything.
				switch (WLANDataAssemblerActivity.fileConflictAction)
				{
				case CREATENEW:
					// Splits at the last dot only. Example: "..._Fingerprint.xml" becomes
					// "..._Fingerprint(1).xml", then "(2)" and so on. s comes from the unnumbered
					// path, so suffixes replace each other rather than stack.
					String[] s = path.split("\\.(?=[^\\.]+$)"); // This splits
																// the filepath
																// at the last
																// dot
					int number = 1;
					while (outputFile.exists())
					{
						String[] s2 = path.split("\\.(?=[^\\.]+$)");
						
						path = s[0] + "(" + String.valueOf(number) + ")."
								+ s2[1];
						outputFile = new File(path);
						number++;
					}
					break;
				case OVERWRITE:
					break;
				case CANCEL:
					return null;
				}
			}
			try
			{
				// For an existing file this returns false without throwing, which suits OVERWRITE;
				// the FileOutputStream below truncates it.
				outputFile.createNewFile();
			} catch (IOException e)
			{
				Log.e("IOException", "exception in createNewFile() method");
				MapScrollApplication.messenger.showDialog(
						null,
						"Error",
						"IOException. Can't create file on external storage. Please check if external storage is available and if you have permission to write.",
						false);
				return null;
			}
			FileOutputStream fos;
			try
			{
				fos = new FileOutputStream(outputFile);
			} catch (Exception e)
			{
				Log.e("FileNotFoundException", "can't create FileOutputStream");
				MapScrollApplication.messenger
						.showDialog(
								null,
								"Error",
								"The application could create the file, but couldn't find it afterwards. Well, stupid "
										+ "application, you better remember where you put your things. Seriously, it should be impossible for this error to appear :/",
								false);
				return null;
			}

			// Create a new XmlSerializer for creating the XML-File
			XmlSerializer xmlSerializer = Xml.newSerializer();
			// Any failure from here on shows a dialog and returns null, and the file may be left
			// partly written.
			try
			{
				// We set the FileOutputStream as output for the serializer,
				// using UTF-8 encoding
				xmlSerializer.setOutput(fos, "UTF-8");
				// Write <?xml declaration with encoding (if encoding not null)
				// and standalone flag (if standalone not null)
				xmlSerializer.startDocument(null, Boolean.valueOf(true));
				// Enable indentation to create human-readable xml output
				xmlSerializer
						.setFeature(
								"http://xmlpull.org/v1/doc/features.html#indent-output",
								true);

				xmlSerializer.startTag(null, "SetFingerprintRequests");
				
				xmlSerializer.startTag(null, "Smartphone");
				xmlSerializer.attribute(null, "HardwareType", smartphoneTypeTextToSave);
				xmlSerializer.attribute(null, "HardwareID", smartphoneHardwareAddressTextToSave);
				xmlSerializer.endTag(null, "Smartphone");

				// Iterate through all Measurement points to be exported
				Iterator<MeasurementPoint> it = measurements.iterator();
				// Each measurement point becomes one SetFingerprintRequest with the same Date,
				// Floor, X and Y. Only Orientation, the AP list and the pressure differ.
				while (it.hasNext())
				{
					MeasurementPoint measurementPoint = it.next();

					// The measurement point contains all AP readings
					apReadings = measurementPoint.readings;

					// SetFingerprintRequest-Start tag
					xmlSerializer.startTag(null, "SetFingerprintRequest");
					xmlSerializer.attribute(null, "Date", date);

					// Marker
					xmlSerializer.startTag(null, "Marker");
					xmlSerializer.attribute(null, "Floor", floor);
					xmlSerializer.attribute(null, "X", X);
					xmlSerializer.attribute(null, "Y", Y);
					xmlSerializer.attribute(null, "Orientation",
							String.valueOf(measurementPoint.orientation));
					xmlSerializer.endTag(null, "Marker");

					// Iterate through all AP readings
					Iterator<InfoRecord> itIR = apReadings.iterator();
					while (itIR.hasNext())
					{
						InfoRecord infoRecord = itIR.next();
						// AP-Start tag
						xmlSerializer.startTag(null, "AP");
						xmlSerializer.attribute(null, "MAC", infoRecord.bssid);
						xmlSerializer.attribute(null, "strength",
								String.valueOf(infoRecord.level));
						// AP-End tag
						xmlSerializer.endTag(null, "AP");

					}

					// PressureSensor data
					xmlSerializer.startTag(null, "PressureSensor");
					xmlSerializer.text(String.valueOf(measurementPoint.pressure));
					xmlSerializer.endTag(null, "PressureSensor");

					// SetFingerprintRequest-End tag
					xmlSerializer.endTag(null, "SetFingerprintRequest");
				}
				// End tag fingerprint
				xmlSerializer.endTag(null, "SetFingerprintRequests");

				// end document
				xmlSerializer.endDocument();

				// finally we close the file stream
				fos.close();

			} catch (Exception e)
			{
				Log.e("Exception", "error occurred while creating xml file");
				MapScrollApplication.messenger.showDialog(null, "Error",
						"Error while creating the XML file.\n\n" + e.getMessage(), false);
				return null;
			} finally
			{
				// Runs on success and failure alike, so the media scanner is told about the file
				// even when null is returned.
				Uri uri = Uri.fromFile(outputFile);
				Intent scanFileIntent = new Intent(
						Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
				scanFileIntent.setData(uri);
				c.sendBroadcast(scanFileIntent);
			}
			// The final path, including any "(n)" suffix.
			return path;
		}
	}
}
