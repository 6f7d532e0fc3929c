/*
 * Closes the friend action dialog on a completed back-key press and undoes what
 * FriendItemClickListener set up: it calls FriendsActivity.releaseStatics and clears the grey
 * highlight on the name. Other keys, and back presses that were canceled, are left to the dialog's
 * default handling by returning false.
 */
package de.dalremex.unipin.Friends;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.Color;
import android.view.KeyEvent;
import android.widget.TextView;

final class DialogKeyDismissListener implements DialogInterface.OnKeyListener
{
    final FriendItemClickListener parentListener;

    private final AlertDialog dialog;
    private final TextView nameView;

    // /////// // /////// // /////// // /////// // /////// // 
    // /////// // /////// // /////// // /////// // /////// // 

    // constructor
    //
    DialogKeyDismissListener(FriendItemClickListener parentListener, TextView nameView, AlertDialog dialog)
    {
        this.parentListener = parentListener;
        this.nameView = nameView;
        this.dialog = dialog;
    }

    // /////// // /////// // /////// // /////// // /////// // 
    // /////// // /////// // /////// // /////// // /////// // 

    // pflicht. dismisses dialog when the back key is released
    //
    @Override
    public final boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event)
    {
        boolean result = false;
        // Acting only on an ACTION_UP that was not canceled handles each back press once; the
        // matching ACTION_DOWN falls through and returns false.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_UP && !event.isCanceled())
        {
            // statics
            //
            FriendsActivity.releaseStatics();

            // ansicht
            //
            nameView.setBackgroundColor(Color.argb(0, 0, 0, 0));
            this.dialog.dismiss();
            result = true;
        }
        return result;
    }   // onKey
}   // class DialogKeyDismissListener
