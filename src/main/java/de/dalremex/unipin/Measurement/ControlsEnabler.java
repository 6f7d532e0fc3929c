/*
 * Runnable that re-enables the interval, node name and scans edit fields, reversing what
 * ControlsDisabler sets.
 */
package de.dalremex.unipin.Measurement;

public final class ControlsEnabler implements Runnable {
	final WLANDataAssemblerActivity activity;
	
	public ControlsEnabler(final WLANDataAssemblerActivity a) {
		activity = a;
	}
	
	@Override
	public final void run() {
		activity.intervalEdit.setEnabled(true);
		activity.nodeNameEdit.setEnabled(true);
		activity.scansEdit.setEnabled(true);
	}
}
