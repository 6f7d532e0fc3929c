/*
 * Runnable that shows a zero-based scan index as one-based progress; for example, index 2 with
 * scanCount 5 shows 3/5.
 */
package de.dalremex.unipin.Measurement;

final class WlanIndexUpdater implements Runnable {
	final WLANDataAssemblerActivity activity;
	private final int index;
	
	WlanIndexUpdater(final WLANDataAssemblerActivity a, final int i) {
		activity = a;
		index = i;
	}

	@Override
	public final void run() {
		activity.measurementsView.setText((index + 1) + "/" + activity.scanCount);
	}
}
