/*
 * Builds and shows the settings dialog for one friend, then puts the dialog's widgets and the
 * friend's starting values on the parent adapter. SaveSettingsClickListener later compares the
 * widgets with those starting values to decide what to save. The button handlers come from
 * FriendSettingsDialogShowListener, which is attached before show(). The widgets are looked up
 * only after show(), which installs the dialog's layout.
 */
package de.dalremex.unipin.Friends;

import android.app.AlertDialog;
import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.SeekBar;

import de.dalremex.unipin.R;

final class FriendSettingsDialog implements Runnable {

    // Private members
    private final FriendColorItem item;

    // Parent listener
    final FriendSettingsClickListener clickListener;


    // Default constructor
    FriendSettingsDialog(FriendSettingsClickListener inListener, FriendColorItem inItem) {

        // Set click listener
        clickListener = inListener;

        // Set item
        item = inItem;

    }


    // Run this new object
    @Override
    public final void run() {

        // Create alert dialog
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(clickListener.adapter.context);
        // The null listeners are replaced when the dialog is shown, so a click runs
        // SaveSettingsClickListener, which keeps the dialog open when the alias is longer than 16
        // characters.
        alertDialogBuilder.setPositiveButton(clickListener.adapter.context.getString(R.string.general_ok), null);
        alertDialogBuilder.setNegativeButton(clickListener.adapter.context.getString(R.string.general_cancel), null);

        // Create alert dialog
        AlertDialog alertDialog = alertDialogBuilder.create();
        alertDialog.setTitle(R.string.friends_changesettings);
        // Outside touches do not close the dialog; only the buttons or the back key close it.
        alertDialog.setCanceledOnTouchOutside(false);

        // Set layout
        LayoutInflater li = (LayoutInflater) clickListener.adapter.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View v = li.inflate(R.layout.friendsettings_dialog, null);

        // Set view
        alertDialog.setView(v);

        // Set show listener
        alertDialog.setOnShowListener(new FriendSettingsDialogShowListener(this, alertDialog, item));

        // Show alert dialog
        alertDialog.show();

        // Find Edittext views and initialize them
        clickListener.adapter.firstEditText = (EditText) alertDialog.findViewById(R.id.etFriendSettingsDialog_Name);
        clickListener.adapter.firstEditText.setText(item.getFriend().name);
        clickListener.adapter.secondEditText = (EditText) alertDialog.findViewById(R.id.etFriendSettingsDialog_Alias);
        clickListener.adapter.secondEditText.setText(item.getFriend().alias);
        // These are the baseline values: the save handler changes the alias only if the text
        // differs from selectedName, and stores the color only if colorValue differs from
        // selectedIndex.
        clickListener.adapter.selectedName = item.getFriend().alias;
        clickListener.adapter.selectedIndex = item.getFriend().colorValue;

        // Get seek bar
        clickListener.adapter.seekBar = (SeekBar) alertDialog.findViewById(R.id.seekBarColor);
        Log.v("FriendListAdapter", "iSliderColorSelectPosition is " + item.getFriend().colorProgress);
        // A negative progress leaves the slider unchanged here; the show listener sets the
        // progress again without this check.
        if (item.getFriend().colorProgress >= 0) {
            clickListener.adapter.seekBar.setProgress(item.getFriend().colorProgress);
        }

        // Find delete chat button
        clickListener.adapter.actionButton = (Button) alertDialog.findViewById(R.id.btnDeleteChatLog);
        clickListener.adapter.actionButton.setOnClickListener(new DeleteChatClickListener(this, item));

        // Set checkbox listeners for friend access control
        clickListener.adapter.firstCheckBox = (CheckBox) alertDialog.findViewById(R.id.cbFriendSettingsDialog_ShowOnMap);
        clickListener.adapter.firstCheckBox.setChecked(item.getFriend().showOnMap);
        // The starting check states are kept so that the save handler marks settingsChanged only
        // when a box really changed; the activity's back handler then sends the new access flags.
        clickListener.adapter.firstChecked = clickListener.adapter.firstCheckBox.isChecked();
        clickListener.adapter.secondCheckBox = (CheckBox) alertDialog.findViewById(R.id.cbFriendSettingsDialog_CanSeeMe);
        clickListener.adapter.secondCheckBox.setChecked(item.getFriend().canSeeMe);
        clickListener.adapter.secondChecked = clickListener.adapter.secondCheckBox.isChecked();

    }

}
