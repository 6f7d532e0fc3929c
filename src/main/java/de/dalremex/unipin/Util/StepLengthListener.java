/*
 * Maps the three step-length radio buttons to the values 0, 1 and 2 in
 * MapScrollApplication.selectedStepLength. Each case acts only if its button is now checked, and
 * raises restartRequired and a long toast only when the stored value differs, so reselecting the
 * current mode stays silent.
 */
package de.dalremex.unipin.Util;

import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RadioGroup.OnCheckedChangeListener;
import android.widget.Toast;

import de.dalremex.unipin.Main.MapScrollApplication;
import de.dalremex.unipin.R;

/**
 * Stores the selected step length mode and notifies the user that a restart
 * is required when the mode changes.
 */
final class StepLengthListener implements OnCheckedChangeListener
{
	
	final SettingsActivity activity;

	StepLengthListener(SettingsActivity activity)
	{
		this.activity = activity;
	}

	@Override
	public final void onCheckedChanged(RadioGroup group, int checkedId)
	{
		// Any other checkedId, such as -1 from a cleared group, matches no case and changes
		// nothing.
		switch (checkedId)
		{
		case R.id.radioStepLength0:
			// Besides checkedId, the button's own checked state must be true before anything is
			// stored.
			if (((RadioButton) activity.findViewById(R.id.radioStepLength0))
					.isChecked())
			{

				if (MapScrollApplication.selectedStepLength != 0)
				{
					MapScrollApplication.restartRequired = true;
					// The toast is kept in activity.toast, replacing any earlier reference there.
					activity.toast = Toast.makeText(
							activity.getApplicationContext(),
							activity.getString(R.string.general_restartrequired),
							Toast.LENGTH_LONG);
					activity.toast.show();
				}

				// Stored even when unchanged; switching from 2 to 0 sets restartRequired, shows
				// the toast and stores 0, and since nothing here clears the flag, switching back
				// to 2 leaves it true.
				MapScrollApplication.selectedStepLength = 0;

			}
			break;
		case R.id.radioStepLength1:
			if (((RadioButton) activity.findViewById(R.id.radioStepLength1))
					.isChecked())
			{

				if (MapScrollApplication.selectedStepLength != 1)
				{
					MapScrollApplication.restartRequired = true;
					activity.toast = Toast.makeText(
							activity.getApplicationContext(),
							activity.getString(R.string.general_restartrequired),
							Toast.LENGTH_LONG);
					activity.toast.show();
				}

				MapScrollApplication.selectedStepLength = 1;

			}
			break;
		case R.id.radioStepLength2:
			if (((RadioButton) activity.findViewById(R.id.radioStepLength2))
					.isChecked())
			{

				if (MapScrollApplication.selectedStepLength != 2)
				{
					MapScrollApplication.restartRequired = true;
					activity.toast = Toast.makeText(
							activity.getApplicationContext(),
							activity.getString(R.string.general_restartrequired),
							Toast.LENGTH_LONG);
					activity.toast.show();
				}

				MapScrollApplication.selectedStepLength = 2;

			}
			break;
		}
	}
}
