package de.dalremex.unipin.Friends;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.widget.Button;
import android.widget.SeekBar;
import android.widget.TextView;

import de.dalremex.unipin.R;

/**
 * Runs when the dialog is shown and its buttons exist. Replacing the button listeners lets
 * SaveSettingsClickListener decide when the dialog closes.
 */
final class FriendSettingsDialogShowListener implements DialogInterface.OnShowListener {

    // Private members
    private final AlertDialog dialog;
    private final FriendColorItem item;

    // Parent dialog
    final FriendSettingsDialog settingsDialog;


    // Default constructor
    FriendSettingsDialogShowListener(FriendSettingsDialog inParent, AlertDialog inDialog, FriendColorItem inItem) {

        // Set parent dialog
        settingsDialog = inParent;

        // Save dialog
        dialog = inDialog;

        // Set item
        item = inItem;

    }


    // On show handler
    @Override
    public final void onShow(DialogInterface unusedDialogInterface) {

        // Add on back pressed handler by implementing key listener
        dialog.setOnKeyListener(new SettingsDialogKeyListener(this, dialog));

        // Override positive button click handler
        Button positiveButton = dialog.getButton(DialogInterface.BUTTON_POSITIVE);
        // The save listener closes the dialog only when the alias passes its length check;
        // otherwise the dialog stays open with a warning.
        positiveButton.setOnClickListener(new SaveSettingsClickListener(this, dialog, item));

        // Get slider
        SeekBar slider = (SeekBar) dialog.findViewById(R.id.seekBarColor);

        // Get TextView for color preview
        TextView preview = (TextView) dialog.findViewById(R.id.tvFriendSettingsColor);

        // Change color
        preview.setTextColor(item.getFriend().colorValue);

        // Set new progress
        slider.setProgress(item.getFriend().colorProgress);

        // Set click listener
        slider.setOnSeekBarChangeListener(new ColorSeekBarListener(this, dialog, item));

        // Override negative button click handler
        Button negativeButton = dialog.getButton(DialogInterface.BUTTON_NEGATIVE);
        negativeButton.setOnClickListener(new DismissDialogListener(this, dialog));

    }

}
