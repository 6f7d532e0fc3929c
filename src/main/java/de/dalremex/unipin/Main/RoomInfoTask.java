/*
 * Fills the room name, floor and route distance text views from the map's selected marker on the
 * UI thread, and does nothing while no marker is selected.
 */
package de.dalremex.unipin.Main;

import android.widget.TextView;

import de.dalremex.unipin.R;

/**
 * Updates the room info text view on the main map view.
 */
final class RoomInfoTask implements Runnable
{
	final IndoorNavReceiver	receiver;
	
	RoomInfoTask(IndoorNavReceiver _receiver)
	{
		receiver = _receiver;
	}

	@Override
	public final void run()
	{
		if(receiver.map.selectedMarker != null)
		{
			TextView tv = (TextView) receiver.map.findViewById(R.id.roomnumber_textview);
			// A null or empty name shows the general_unknown string.
			if (receiver.map.selectedMarker.name != null && !receiver.map.selectedMarker.name.equals(""))
			{
				tv.setText(receiver.map.selectedMarker.name);
			}
			else
			{
				tv.setText(receiver.map.getString(R.string.general_unknown));
			}
			tv = (TextView) receiver.map.findViewById(R.id.level_textview);
			// Floors above -3 are shown shifted by two: floor -2 reads "0" and floor 0 reads "2";
			// -3 and below read "U".
			if (receiver.map.selectedMarker.floor > -3)
			{
				tv.setText(String.valueOf(receiver.map.selectedMarker.floor + 2));
			}
			else
			{
				tv.setText("U");
			}
			
			tv = (TextView) receiver.map.findViewById(R.id.route_textview);
			if (MapScrollApplication.localization != null && MapScrollApplication.localization.roomMap.routeValid)
			{
				// The distance is truncated to whole meters, so 12.9 shows as "12[m]"; without a
				// valid route the text keeps its old value.
				tv.setText(String.valueOf((int)MapScrollApplication.localization.roomMap.distanceToTarget) + "[m]");
			}
		}
		
	}
}
