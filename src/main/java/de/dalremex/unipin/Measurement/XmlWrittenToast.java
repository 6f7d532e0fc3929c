/*
 * Runnable that shows a short toast confirming the XML was written, using the activity's
 * appContext rather than the activity itself.
 */
package de.dalremex.unipin.Measurement;

import android.widget.Toast;

final class XmlWrittenToast implements Runnable {
	final WLANDataAssemblerActivity activity;
	
	XmlWrittenToast(final WLANDataAssemblerActivity a) {
		activity = a;
	}
	
	@Override
	public final void run() {
		Toast.makeText(activity.appContext, "XML written successfully", Toast.LENGTH_SHORT).show();
	}
}
