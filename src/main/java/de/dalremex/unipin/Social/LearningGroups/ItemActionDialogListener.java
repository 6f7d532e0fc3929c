/*
 * Handles the choice made in the three-entry action list for a found learning group: entry 0 shows
 * the group on the map, entry 1 requests a route to it, and entry 2 closes the list. Both map
 * actions first check the coordinates and floor against the values -1 and -100. If there is a
 * match they show an error dialog; otherwise they set shared flags on MapScrollApplication and
 * finish the activity.
 */
package de.dalremex.unipin.Social.LearningGroups;

import android.app.AlertDialog;
import android.content.DialogInterface;

import de.dalremex.unipin.Localization.Marker;
import de.dalremex.unipin.Main.MapScrollApplication;
import de.dalremex.unipin.R;
import de.dalremex.unipin.Util.DoublePoint;

/**
 * 
 * Tritt bei Auswahl eines Suchergenbis auf
 * 
 */
final class ItemActionDialogListener implements DialogInterface.OnClickListener {
	
	final LearningGroupsListActivity activity;
	
	private final LearningGroupsListItem item;
	
	ItemActionDialogListener(LearningGroupsListActivity activity, LearningGroupsListItem item) {
		this.activity = activity;
		this.item = item;
	}
	
	/**
	 * Tritt bei Auswahl des Eintrags auf
	 * 
	 * Zeigt die gesuchte Lerngruppe auf der Karte an, wenn diese gefunden wurde
	 */
	@Override
	public final void onClick(DialogInterface dialog, int which) {
		
		// which is the index into the items array built by ListItemClickListener, in the order
		// show on map, calculate route, cancel.
		switch (which) {
		
			case 0: //Show on map
				// A latitude or longitude of -1, or a floor of -100, is treated as "no location
				// known".
				if(item.getLatitude() == -1 || item.getLongitude() == -1 || item.getFloor() == -100)
				{
					AlertDialog alertDialogFriends;
					alertDialogFriends = new AlertDialog.Builder(activity.context).create();
					// Neither a touch outside nor the back key closes the error dialog, so the OK
					// button is the only way to leave it.
					alertDialogFriends.setCanceledOnTouchOutside(false);
					alertDialogFriends.setCancelable(false);
					alertDialogFriends.setTitle(R.string.general_error);
					String message = "Couldn't find location of " + item.getName();
					alertDialogFriends.setMessage(message);

					alertDialogFriends.setButton(AlertDialog.BUTTON_POSITIVE,
							activity.getString(R.string.general_ok),
							new DismissDialogListener(this, alertDialogFriends));
					alertDialogFriends.show();
				}
				else
				{
					// The point takes latitude first, then longitude. mapResetPending is one of
					// the flags that LearningGroupsActivity.onResume checks before it finishes
					// itself as well.
					MapScrollApplication.savedGeoPoint = new DoublePoint(item.getLatitude(), item.getLongitude());
					MapScrollApplication.currentLevel.offset = item.getFloor();
					MapScrollApplication.mapResetPending = true;
					activity.busy = false;
					activity.finish();
				}
				break;
			case 1: //Show route
				// routeTarget is assigned before the check, so it holds this marker even when the
				// error dialog is shown.
				MapScrollApplication.routeTarget = new Marker(item.getLatitude(), item.getLongitude(), item.getFloor(), item.getName());
				
				if (MapScrollApplication.routeTarget.latitude == -1
						|| MapScrollApplication.routeTarget.longitude == -1
						|| MapScrollApplication.routeTarget.floor == -100) {
					AlertDialog alertDialogFriends;

					alertDialogFriends = new AlertDialog.Builder(activity.context).create();
					alertDialogFriends.setCanceledOnTouchOutside(false);
					alertDialogFriends.setCancelable(false);
					alertDialogFriends.setTitle(R.string.general_error);
					String message = "Couldn't find route to " + item.getName();
					alertDialogFriends.setMessage(message);

					alertDialogFriends.setButton(AlertDialog.BUTTON_POSITIVE,
							activity.getString(R.string.general_ok),
							new DismissClickListener(this, alertDialogFriends));
					alertDialogFriends.show();
				} else {
					MapScrollApplication.routeRequested = true;
					activity.busy = false;
					activity.finish();
				}
				
				break;
			case 2: //Cancel
				dialog.dismiss();
				break;
				
			default: break;
		}
		
		// busy is cleared after every choice, including the error and default paths, so the list
		// accepts another click.
		activity.busy = false;
	}
}
