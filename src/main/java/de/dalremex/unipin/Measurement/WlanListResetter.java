/*
 * Runnable that resets the progress to 1/scanCount, shows a dash for the still unknown WLAN count,
 * and clears the list text.
 */
package de.dalremex.unipin.Measurement;

final class WlanListResetter implements Runnable {
	final WLANDataAssemblerActivity activity;
	
	WlanListResetter(final WLANDataAssemblerActivity a) {
		activity = a;
	}

	@Override
	public final void run() {
		activity.measurementsView.setText("1/" + activity.scanCount);
		activity.foundHeaderView.setText("Found - WLANs, listing below:");
		activity.foundListView.setText("");
	}
}
