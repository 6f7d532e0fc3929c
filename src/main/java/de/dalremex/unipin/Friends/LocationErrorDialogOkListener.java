/*
 * OK handler for the non-cancelable location error dialog from FriendItemDialogClickListener. It
 * dismisses that dialog and does the cleanup the failed show-on-map path left undone: it calls
 * FriendsActivity.releaseStatics and clears the grey tint on the name.
 */
package de.dalremex.unipin.Friends;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.Color;
import android.widget.TextView;

final class LocationErrorDialogOkListener implements DialogInterface.OnClickListener
{
    final FriendItemDialogClickListener parent;
    private final AlertDialog dialog;
    private final TextView nameView;

    // /////// // /////// // /////// // /////// // /////// // 
    // /////// // /////// // /////// // /////// // /////// // 

    // constructor
    //
    LocationErrorDialogOkListener(FriendItemDialogClickListener parent, AlertDialog dialog, TextView nameView)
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
        // FriendsActivity stays open here, unlike on the success path, so the user is back at the
        // list with the row restored.
        dialog.dismiss();

        // statics
        //
        FriendsActivity.releaseStatics();

        // ansicht
        //
        nameView.setBackgroundColor(Color.argb(0, 0, 0, 0));
    }

}   // class LocationErrorDialogOkListener
