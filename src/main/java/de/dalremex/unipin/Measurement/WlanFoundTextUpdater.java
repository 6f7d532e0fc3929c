/*
 * Runnable that puts the current size of the activity's sensorInfo.wifiList in the header and
 * shows the given prebuilt text as the list.
 */
package de.dalremex.unipin.Measurement;

final class WlanFoundTextUpdater implements Runnable {
	final WLANDataAssemblerActivity activity;
	private final String text;
	
	WlanFoundTextUpdater(final WLANDataAssemblerActivity a, final String t) {
		activity = a;
		text = t;
	}

	@Override
	public final void run() {
		activity.foundHeaderView.setText("Found " + activity.sensorInfo.wifiList.size() + " WLANs, listing below:");
		activity.foundListView.setText(text);
	}
}
