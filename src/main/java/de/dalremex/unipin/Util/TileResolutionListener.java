/*
 * Maps the low and high tile-resolution buttons to selectedTileResolution 0 and 1. Unlike step
 * length, every setting is written only inside the changed-value branch, so reselecting the
 * current mode writes nothing.
 */
package de.dalremex.unipin.Util;

import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RadioGroup.OnCheckedChangeListener;
import android.widget.Toast;

import de.dalremex.unipin.Main.MapScrollApplication;
import de.dalremex.unipin.R;

/**
 * Stores the selected tile resolution mode, adjusts the tile dimensions and
 * notifies the user that a restart is required when the mode changes.
 */
final class TileResolutionListener implements OnCheckedChangeListener
{
	
	final SettingsActivity activity;

	TileResolutionListener(SettingsActivity activity)
	{
		this.activity = activity;
	}

	@Override
	public final void onCheckedChanged(RadioGroup group, int checkedId)
	{
		switch (checkedId)
		{
		case R.id.radioTileResolutionLow:
			if (((RadioButton) activity.findViewById(R.id.radioTileResolutionLow))
					.isChecked())
			{

				if (MapScrollApplication.selectedTileResolution != 0)
				{
					// The flags are only ever set here, never reset; switching low, then high,
					// then low leaves them all true with the values back at 0 and 512.
					MapScrollApplication.restartRequired = true;
					MapScrollApplication.tileResolutionChanged = true;
					MapScrollApplication.selectedTileResolution = 0;
					// Low mode (0) pairs with 512 for both texture limits and high mode (1) with
					// 256; the pair must change together with selectedTileResolution.
					MapScrollApplication.maxTexSize = 512;
					MapScrollApplication.maxTexDepth = 512;
					MapScrollApplication.mapReloadRequired = true;
					activity.toast = Toast.makeText(
							activity.getApplicationContext(),
							activity.getString(R.string.general_restartrequired),
							Toast.LENGTH_LONG);
					activity.toast.show();
				}
			}
			break;
		case R.id.radioTileResolutionHigh:
			if (((RadioButton) activity.findViewById(R.id.radioTileResolutionHigh))
					.isChecked())
			{

				if (MapScrollApplication.selectedTileResolution != 1)
				{
					MapScrollApplication.restartRequired = true;
					MapScrollApplication.tileResolutionChanged = true;
					MapScrollApplication.selectedTileResolution = 1;
					MapScrollApplication.maxTexSize = 256;
					MapScrollApplication.maxTexDepth = 256;
					MapScrollApplication.mapReloadRequired = true;
					activity.toast = Toast.makeText(
							activity.getApplicationContext(),
							activity.getString(R.string.general_restartrequired),
							Toast.LENGTH_LONG);
					activity.toast.show();
				}

			}
			break;
		}
	}
}
