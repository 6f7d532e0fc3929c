/*
 * Opens a two-choice dialog (show on map, calculate route) when a friend's name is tapped. It
 * tints the name grey, calls FriendsActivity.prepareStatics and shows the dialog. Each exit wired
 * here (a choice, the OK button of an error dialog, or the back key) then goes through a listener
 * that calls releaseStatics and clears the grey tint.
 */
package de.dalremex.unipin.Friends;

import android.app.AlertDialog;
import android.graphics.Color;
import android.view.View;
import android.widget.TextView;

import de.dalremex.unipin.R;

final class FriendItemClickListener implements View.OnClickListener
{
    final FriendsListAdapter adapter;

    private final TextView nameView;
    private final FriendColorItem item;

    // /////// // /////// // /////// // /////// // /////// // 
    // /////// // /////// // /////// // /////// // /////// // 

    // constructor
    //
    FriendItemClickListener(FriendsListAdapter adapter, TextView nameView, FriendColorItem item)
    {
        this.adapter = adapter;
        this.nameView = nameView;
        this.item = item;
    }

    // /////// // /////// // /////// // /////// // /////// // 
    // /////// // /////// // /////// // /////// // /////// // 

    // pflicht
    //
    // hintergrundfarbe leicht grau. ruecknahme erfolgt nach auswahl oder abbruch des dialogs
    //
    @Override
    public final void onClick(View v)
    {
        AlertDialog.Builder friendItemDialog;
        final AlertDialog alertDialog;

        // farbe anpassen
        //
        nameView.setBackgroundColor(Color.argb(20, 0, 0, 0));

        // statics
        //
        FriendsActivity.prepareStatics();

        // dialog hervorrufen
        //
        friendItemDialog = new AlertDialog.Builder(adapter.activity.context);
        // Item order matters: positions 0 and 1 are the which values that
        // FriendItemDialogClickListener switches on.
        friendItemDialog.setItems(new CharSequence[]{adapter.context.getString(R.string.general_showonmap), adapter.context.getString(R.string.general_calculateroute)}, new FriendItemDialogClickListener(this, item, nameView));

        // dialog erzeugen
        //
        alertDialog = friendItemDialog.create();
        // Touch-outside dismissal is turned off because it would bypass the listeners that restore
        // the background and the statics.
        alertDialog.setCanceledOnTouchOutside(false);
        alertDialog.setOnKeyListener(new DialogKeyDismissListener(this, nameView, alertDialog));

        // anzeigen
        //
        alertDialog.show();
    }   // onClick

}   // class FriendItemClickListener
