/*
 * Runnable that disables the activity's interval, node name and scans edit fields; ControlsEnabler
 * turns the same three back on.
 */
package de.dalremex.unipin.Measurement;

public final class ControlsDisabler implements Runnable {
	final WLANDataAssemblerActivity activity;
	
	public ControlsDisabler(final WLANDataAssemblerActivity a) {
		activity = a;
	}

	@Override
	public final void run() {
		activity.intervalEdit.setEnabled(false);
		activity.nodeNameEdit.setEnabled(false);
		activity.scansEdit.setEnabled(false);
	}
}
