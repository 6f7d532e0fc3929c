/*
 * OK handler for the route error dialog. It dismisses that dialog, calls
 * FriendsActivity.releaseStatics and clears the grey tint on the name, which is the cleanup the
 * failed route path in FriendItemDialogClickListener leaves to this button.
 */
package de.dalremex.unipin.Friends;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.Color;
import android.widget.TextView;

final class RouteErrorDialogOkListener implements DialogInterface.OnClickListener
{
    final FriendItemDialogClickListener parent;
    private final AlertDialog dialog;
    private final TextView nameView;

    // /////// // /////// // /////// // /////// // /////// // 
    // /////// // /////// // /////// // /////// // /////// // 

    // constructor
    //
    RouteErrorDialogOkListener(FriendItemDialogClickListener parent, AlertDialog dialog, TextView nameView)
    {
        this.parent = parent;
        this.dialog = dialog;
        this.nameView = nameView;
    }

    // /////// // /////// // /////// // /////// // /////// // 
    // /////// // /////// // /////// // /////// // /////// // 

    // pflicht
    //
    @Override
    public final void onClick(DialogInterface dialogInterface, int i)
    {
        // Unlike a successful route request, the activity stays open and routeTarget keeps the
        // marker stored before the validity check.
        dialog.dismiss();

        // statics
        //
        FriendsActivity.releaseStatics();

        // ansicht
        //
        nameView.setBackgroundColor(Color.argb(0, 0, 0, 0));
    }

}   // class RouteErrorDialogOkListener
