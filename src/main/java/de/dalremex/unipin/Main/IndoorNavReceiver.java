/*
 * Routes app broadcasts to the map activity held in map, branching on the intent action:
 * localization updates, localization errors, finished map downloads, pushed friendship requests,
 * pushed friend positions and login. A localization update stores the new marker, refreshes the
 * locate menu icon and moves the map offset. In continuous mode it also reroutes, switches the
 * floor and flings the view to the new position. View changes go through map.uiHandler as
 * SignalQualityTask, RoomInfoTask or FriendRequestsSeenRunnable, and each task reads back through
 * this receiver's map field. Friend data is merged into the shared active account on
 * MapScrollApplication.
 */
package de.dalremex.unipin.Main;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;
import android.view.MenuItem;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;

import de.dalremex.unipin.Friends.Friend;
import de.dalremex.unipin.Friends.FriendPosition;
import de.dalremex.unipin.Friends.FriendRecord;
import de.dalremex.unipin.Localization.Marker;
import de.dalremex.unipin.R;
import de.dalremex.unipin.Util.DoublePoint;
import de.dalremex.unipin.Util.IntPair;
import de.dalremex.unipin.Util.XmlReader;
import de.dalremex.unipin.Util.XmlRequestBuilder;
import de.dalremex.unipin.crypto.RsaCipher;

import java.util.ArrayList;

final class IndoorNavReceiver extends BroadcastReceiver
{
    /**
     * Activity whose fields this receiver reads and writes; the posted tasks reach the same object
     * through this field.
     */
    final IndoorNavMap	map;

    public IndoorNavReceiver(IndoorNavMap map)
    {
        super();
        this.map = map;
    }

    /**
     * Posts the icon refresh only while a localization exists and its room map has no valid route;
     * while a route is valid the icon stays as it is. failure makes SignalQualityTask show the
     * fail image instead of the count-based one.
     */
    private void updateSignalQuality(boolean failure)
    {
        if (MapScrollApplication.localization != null && !MapScrollApplication.localization.roomMap.routeValid)
        {
            map.uiHandler.post(new SignalQualityTask(this, failure));
        }
    }

	@Override
	public final void onReceive(Context context, Intent intent)
	{
		// Localization succeeded
		String action = intent.getAction();
		if (action.equals("de.dalremex.unipin.LocalizationManagerUpdate"))
		{
			MapScrollApplication.localizationUpdated = true;
			map.selectedMarker = (Marker) intent.getParcelableExtra("de.dalremex.unipin.Marker");
			// Update the locate action
			if (map.optionsMenu != null)
			{
				MenuItem locateMenuItem = map.optionsMenu.findItem(R.id.action_locate);
				ImageView iv = (ImageView) locateMenuItem.getActionView();

				// Swap images
				switch (MapScrollApplication.loaderState)
				{
					case CONTINOUSLOCALIZATION:
						if (iv != null)
						{
							iv.setImageDrawable(map.getResources().getDrawable(R.drawable.ic_action_compass));
						}
						
						Animation fadeOut = new AlphaAnimation(1, 0);
						fadeOut.setDuration(500);
						fadeOut.setInterpolator(new LinearInterpolator());
						if (iv != null)
						{
							locateMenuItem.getActionView().startAnimation(fadeOut);
						}
						break;
					default:
						MapScrollApplication.loaderState = LocalizationMode.SLEEPING;
						break;
				}

				// Re-enabled in every loader state once a result has arrived.
				locateMenuItem.setEnabled(true);
			}

			updateSignalQuality(false);

			// Only in continuous mode is the route adjusted, and only when route steps exist:
			// rerouteIfMoved gets the new marker and the marker of the first route step.
			if (MapScrollApplication.loaderState == LocalizationMode.CONTINOUSLOCALIZATION)
			{
				if (MapScrollApplication.localization != null && MapScrollApplication.localization.roomMap != null
						&& MapScrollApplication.localization.roomMap.routeSteps != null
						&& MapScrollApplication.localization.roomMap.routeSteps.size() > 0)
				{
					MapScrollApplication.localization.roomMap.rerouteIfMoved(map.selectedMarker,
							MapScrollApplication.localization.roomMap.routeSteps.get(0).marker);
				}
	
				// Change the displayed information on the map
				if(map.roomNumberView != null)
				{
					map.uiHandler.post(new RoomInfoTask(this));
				}
			}
			// Longitude goes first into the DoublePoint; the pixel from geoToPixel becomes
			// mapOffset in every mode, while centering below happens only in continuous mode.
			DoublePoint offset = new DoublePoint(map.selectedMarker.longitude, map.selectedMarker.latitude);

			IntPair pixel = map.geoToPixel(offset);

			map.mapOffset = pixel;

			if (MapScrollApplication.loaderState == LocalizationMode.CONTINOUSLOCALIZATION)
			{
				// Center map on new positions.
				MapScrollApplication.currentLevel.offset = map.selectedMarker.floor;
				map.mapView.trimRouteBehind(map.selectedMarker);
				// The fling target is the marker pixel minus the view's current cell offset, with
				// pixel.row paired with the X offset and pixel.col with the Y offset.
				map.mapView.gestureListener.startFling(pixel.row - map.mapView.getCellOffsetX(), pixel.col - map.mapView.getCellOffsetY(), "NoTouch");
			}
			// A redraw is requested on every update, whether or not the view was centered.
			map.mapView.requestRedraw();
		}
		else if (action.equals("de.dalremex.unipin.LocalizationManagerError"))
		{
			// An error only switches the signal icon to the fail image, and like the success path
			// only while no valid route exists.
			updateSignalQuality(true);

			Log.v(IndoorNavMap.logTag, "Receiving localization error");
			if (MapScrollApplication.localization == null)
			{
			}
		}
		else if (action.equals("de.dalremex.unipin.MapDownloadServiceFinished"))
		{
			map.mapView.loadCompressedMap();
		}
		else if (action.equals("de.dalremex.unipin.PushNewFriendshipRequests"))
		{
			// Snapshot taken before the merge, so the duplicate check below compares only against
			// friends known before this request; a pending record repeated within one response is
			// added each time.
			ArrayList<Friend> oldFriends = new ArrayList<Friend>(MapScrollApplication.activeAccount.friends);

			// Get the new friends from the server
			String request = XmlRequestBuilder.buildGetFriendshipRequests(IndoorNavMap.sha256(MapScrollApplication.activeAccount.username),
					MapScrollApplication.activeAccount.passwordHash);
			// Blocking POST to the "/usermanager" path, sending the username passed through
			// IndoorNavMap.sha256 together with the stored password hash.
			String response = map.serverClient.postRequest(request, "/usermanager");

			for (FriendRecord friend : XmlReader.parseEncryptedFriends(response).getPendingFriends())
			{
				// Each pending record becomes a Friend built from its user id, display name,
				// authorization state and shared key, with two false flags and an empty string.
				Friend newFriend = new Friend(friend.userId, friend.displayName, friend.authorizationState, false, false, "", friend.sharedKey);

				// Add only friends that are not known yet
				boolean foundFriend = false;
				for (Friend oldFriend : oldFriends)
				{
					// A record counts as known when an old friend's name equals its userId.
					if (oldFriend.name.equals(friend.userId))
					{
						foundFriend = true;
						break;
					}
				}

				if (!foundFriend)
				{
					MapScrollApplication.activeAccount.friends.add(newFriend);
				}
			}

			// The seen handler is posted only while requests are not yet marked as seen.
			if (!MapScrollApplication.friendRequestsSeen)
			{
				map.uiHandler.post(new FriendRequestsSeenRunnable(this, context));
			}
		}
		else if (action.equals("de.dalremex.unipin.PushFriendPositionUpdate"))
		{
			// Update the positions of the friends in the account.
			ArrayList<FriendPosition> friendPositions = intent.getParcelableArrayListExtra("de.dalremex.unipin.ListFriendPositions");
			// Reset once, so after the loop the flag tells whether any position in the list
			// needs ours. An empty list leaves it as it was.
			if (!friendPositions.isEmpty())
			{
				MapScrollApplication.friendPositionNeeded = false;
			}
			for (FriendPosition friendPos : friendPositions)
			{

				for (Friend friend : (ArrayList<Friend>) MapScrollApplication.activeAccount.friends)
				{
                    // Names in the push arrive encrypted and are decrypted with the account's
                    // private key before they are compared with the plain friend name.
                    String friendName = RsaCipher.decrypt(friendPos.friendName,MapScrollApplication.activeAccount.privateKey);
					// An entry with a negative longitude or latitude, or a floor of -100, leaves
					// the friend unchanged; a longitude of -1, for example, is skipped.
					if (friend.name.equals(friendName) && !(friendPos.longitude < 0) && !(friendPos.latitude < 0)
							&& friendPos.floor != -100)
					{
                        friend.location.xCoord = friendPos.longitude;
                        friend.location.yCoord = friendPos.latitude;
                        friend.floor = friendPos.floor;
                        friend.room = friendPos.room;
                        friend.positionDate = friendPos.date;

						// Because of the reset above, the flag ends up true when at least one
						// matched entry belongs to a friend with canSeeMe.
						if (friend.canSeeMe)
						{
							MapScrollApplication.friendPositionNeeded = true;
							Log.v(IndoorNavMap.logTag, "Position needed");
						}

						// Check if this friend is selected
						if (MapScrollApplication.routeTarget != null
								&& MapScrollApplication.routeTarget.name.equals(friend.name))
						{
                            // The route target follows the friend: its coordinates and floor are
                            // copied so the rerouting below aims at the new spot.
                            MapScrollApplication.routeTarget.longitude = friend.location.xCoord;
                            MapScrollApplication.routeTarget.latitude = friend.location.yCoord;
                            MapScrollApplication.routeTarget.floor = friend.floor;

							// The route endpoints move to the new markers, keeping the positions
							// of the first and last route nodes. Skipped when there are no route
							// nodes.
							if (MapScrollApplication.localization != null
									&& MapScrollApplication.localization.roomMap.routeSteps != null
									&& MapScrollApplication.localization.roomMap.routeSteps.size() > 0)
							{
								MapScrollApplication.localization.roomMap.rerouteIfMoved(map.selectedMarker,
										MapScrollApplication.localization.roomMap.routeSteps.get(0).marker);
								MapScrollApplication.localization.roomMap.rerouteToIfMoved(MapScrollApplication.routeTarget,
										MapScrollApplication.localization.roomMap.routeSteps.get(MapScrollApplication.localization.roomMap.routeSteps.size() - 1)
												.marker);
							}
						}
						// Stops at the first friend whose name matches, so a later account friend
						// with the same name is not updated.
						break;
					}
				}
			}

			// One redraw per broadcast, after all entries, even for an empty list.
			map.mapView.requestRedraw();
		}
		// Check to see if we did a login/logout
		else if (action.equals("de.dalremex.unipin.GUI.LoggedIn"))
		{
			map.showLoggedInDrawer();
		}
		else
			if (action.equals("de.dalremex.unipin.GUI.LoggedOut"))
			{
			}
	}
}
