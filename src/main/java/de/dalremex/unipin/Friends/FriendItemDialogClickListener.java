/*
 * Carries out the choice made in the friend dialog. Show on map points the shared map state at the
 * friend's location and floor. Route stores a Marker built from the friend's position as
 * routeTarget and sets routeRequested. Both treat a position as valid only when location is
 * present, neither coordinate is -1.0 and the floor is not -100. A valid position releases the
 * statics, clears the highlight and finishes FriendsActivity. An invalid one shows a
 * non-cancelable error dialog, and that dialog's OK listener does the cleanup later.
 */
package de.dalremex.unipin.Friends;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.Color;
import android.widget.TextView;

import de.dalremex.unipin.Localization.Marker;
import de.dalremex.unipin.Main.MapScrollApplication;
import de.dalremex.unipin.R;

final class FriendItemDialogClickListener implements DialogInterface.OnClickListener
{
    final FriendItemClickListener parentListener;

    private final FriendColorItem item;
    private final TextView nameView;

    // /////// // /////// // /////// // /////// // /////// // 
    // /////// // /////// // /////// // /////// // /////// // 

    // constructor
    //
    FriendItemDialogClickListener(FriendItemClickListener parentListener, FriendColorItem item, TextView nameView)
    {
        this.parentListener = parentListener;
        this.item = item;
        this.nameView = nameView;
    }

    // /////// // /////// // /////// // /////// // /////// // 
    // /////// // /////// // /////// // /////// // /////// // 

    // pflicht
    //
    @Override
    public final void onClick(DialogInterface dialog, int which)
    {
        Marker marker;

        // which is the index of the tapped item in the array set by FriendItemClickListener; any
        // other value matches no case and does nothing.
        switch (which)
        {
            case 0: // show on map
            {
                // check position
                //
                if (item.getFriend().location != null && item.getFriend().location.xCoord != -1.0 && item.getFriend().location.yCoord != -1.0 && item.getFriend().floor != -100)
                {
                    // Java assigns the reference, so savedGeoPoint is the friend's own location
                    // object. Later position updates to that friend are visible through it.
                    MapScrollApplication.savedGeoPoint = item.getFriend().location;
                    // The map switches to the friend's floor.
                    MapScrollApplication.currentLevel.offset = item.getFriend().floor;
                    // bei request true wird karte gerichtet
                    MapScrollApplication.drawerResetPending = true;

                    // statics
                    //
                    FriendsActivity.releaseStatics();

                    // ansicht
                    //
                    nameView.setBackgroundColor(Color.argb(0, 0, 0, 0));
                    // The statics are released and the highlight cleared before finish, the same
                    // cleanup the error path leaves to its OK listener.
                    parentListener.adapter.activity.finish();
                }
                else
                {
                    // setCancelable(false) together with no touch-outside leaves the OK button as
                    // the only way out, so the row is reset through LocationErrorDialogOkListener.
                    AlertDialog alertDialog  = new AlertDialog.Builder(parentListener.adapter.context).create();
                    alertDialog.setCanceledOnTouchOutside(false);
                    alertDialog.setCancelable(false);
                    alertDialog.setTitle("Error");

                    // alias muss nicht gesetzt sein
                    //
                    if (item.getFriend().alias.equals(""))
                         alertDialog.setMessage("Couldn't find location of " + item.getFriend().name);
                    else alertDialog.setMessage("Couldn't find location of " + item.getFriend().alias);

                    alertDialog.setButton(DialogInterface.BUTTON_POSITIVE, parentListener.adapter.context.getString(R.string.general_ok), new LocationErrorDialogOkListener(this, alertDialog, nameView));
                    alertDialog.show();
                }
                break;
            }

            case 1: // calculate route on map
            {
                // new routeTarget
                //
                marker = new Marker(item.getFriend().location.xCoord, item.getFriend().location.yCoord, item.getFriend().floor, item.getFriend().name);
                MapScrollApplication.routeTarget = marker;

                // Same validity rule as case 0, applied to the values copied into the marker; the
                // friend's name stored with it is what FriendsPushReceiver compares to move this
                // target on later position updates.
                if (marker.longitude != -1.0 && marker.latitude != -1.0 && marker.floor != -100)
                {
                    MapScrollApplication.routeRequested = true;

                    // statics
                    //
                    FriendsActivity.releaseStatics();

                    // ansicht
                    //
                    nameView.setBackgroundColor(Color.argb(0, 0, 0, 0));
                    parentListener.adapter.activity.finish();
                }
                else
                {
                    AlertDialog alertDialog  = new AlertDialog.Builder(parentListener.adapter.context).create();
                    alertDialog.setCanceledOnTouchOutside(false);
                    alertDialog.setCancelable(false);
                    alertDialog.setTitle("Error");

                    // alias muss nicht gesetzt sein
                    //
                    if (item.getFriend().alias.equals(""))
                         alertDialog.setMessage("Couldn't find route to " + item.getFriend().name);
                    else alertDialog.setMessage("Couldn't find route to " + item.getFriend().alias);

                    // Same non-cancelable pattern as the location error, with
                    // RouteErrorDialogOkListener doing the reset.
                    alertDialog.setButton(DialogInterface.BUTTON_POSITIVE, parentListener.adapter.context.getString(R.string.general_ok), new RouteErrorDialogOkListener(this, alertDialog, nameView));
                    alertDialog.show();
                }
                break;
            }
        }   // switch

    }   // onClick

}   // class FriendItemDialogClickListener
