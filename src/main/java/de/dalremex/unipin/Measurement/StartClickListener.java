/*
 * Each click starts a new thread running MeasurementToggleTask, so the blocking measurement loop
 * stays off the UI thread.
 */
package de.dalremex.unipin.Measurement;

import android.view.View;

final class StartClickListener implements View.OnClickListener
{
	final WLANDataAssemblerActivity	activity;

	StartClickListener(WLANDataAssemblerActivity _activity)
	{
		activity = _activity;

	}

	@Override
	public final void onClick(View v)
	{
		new Thread(new MeasurementToggleTask(this)).start();
	}

}
