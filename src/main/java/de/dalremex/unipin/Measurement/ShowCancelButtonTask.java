package de.dalremex.unipin.Measurement;

import de.dalremex.unipin.R;

/**
 * Updates the text and enabled state of the start button
 * on the assembler activity of the WLAN Data Assembler
 * to show a cancel button.
 * 
 * @see WLANDataAssemblerActivity#handler
 * @see WLANDataAssemblerActivity#startButton
 */
final class ShowCancelButtonTask implements Runnable
{
	final WLANDataAssemblerActivity activity;
	
	ShowCancelButtonTask(WLANDataAssemblerActivity _activity)
	{
		activity = _activity;
	}

	@Override
	public final void run()
	{
		activity.startButton.setText(R.string.general_cancel);
		// Left enabled so a second click runs MeasurementToggleTask while running is true, which
		// cancels the measurement.
		activity.startButton.setEnabled(true);
	}

}
