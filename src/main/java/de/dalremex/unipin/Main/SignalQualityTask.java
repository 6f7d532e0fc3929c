/*
 * Shows the fail image or a quality image chosen from the last localization's matched count. In
 * debug mode it also writes the raw counters into the route text view; it is posted by
 * IndoorNavReceiver.updateSignalQuality.
 */
package de.dalremex.unipin.Main;

import android.widget.ImageView;
import android.widget.TextView;

import de.dalremex.unipin.R;

/**
 * Updates the signal quality icon on the main map view.
 */
final class SignalQualityTask implements Runnable
{
	final IndoorNavReceiver	receiver;
	private final boolean	failure;
	
	SignalQualityTask(IndoorNavReceiver _receiver, boolean failure)
	{
		receiver = _receiver;
		this.failure = failure;
	}

	@Override
	public final void run()
	{
		ImageView signalQualityIcon = (ImageView) receiver.map.findViewById(R.id.signalquality);
		if (failure)
		{
			signalQualityIcon.setImageResource(R.drawable.sat_fail);
		}
		else
		{
			// Update quality
			if (MapScrollApplication.localization.matchedCount > 12)
			{
				// Reached only with more than 12 matched entries, so 13 shows excellence and 12
				// falls through to sat_poor.
				signalQualityIcon.setImageResource(R.drawable.sat_excellence);
			}
			else
			{
				signalQualityIcon.setImageResource(R.drawable.sat_poor);

			}
		}
		if (MapScrollApplication.showDebugInfo)
		{
			TextView signalQualityView = (TextView) receiver.map.findViewById(R.id.route_textview);
			// The debug text reads matched/visible[unknown|active], for example "10/25[3|4]", and
			// overwrites the distance that RoomInfoTask writes into the same view.
			signalQualityView.setText(String.valueOf(MapScrollApplication.localization.matchedCount) + "/"+ String.valueOf(MapScrollApplication.localization.visibleMacCount)+"["+ String.valueOf(MapScrollApplication.localization.unknownMacCount)+"|"+ String.valueOf(MapScrollApplication.localization.activeNodeCount)+"]");
		}
	}
}
