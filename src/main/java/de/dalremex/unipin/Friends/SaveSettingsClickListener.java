package de.dalremex.unipin.Friends;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.SharedPreferences;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.ArrayList;

import de.dalremex.unipin.Main.IndoorNavMap;
import de.dalremex.unipin.Main.MapScrollApplication;
import de.dalremex.unipin.R;
import de.dalremex.unipin.Util.XmlRequestBuilder;
import de.dalremex.unipin.crypto.RsaCipher;

/**
 * Applies dialog settings on OK. The alias is sent to the server at once, the color is stored
 * locally, and visibility flags change only locally, marking the activity so they are sent on
 * back.
 */
final class SaveSettingsClickListener implements View.OnClickListener {

    // Private members
    private final AlertDialog dialog;
    private final FriendColorItem item;

    // Parent listener
    final FriendSettingsDialogShowListener showListener;


    // Default constructor
    SaveSettingsClickListener(FriendSettingsDialogShowListener inParentListener, AlertDialog inDialog, FriendColorItem inFriendColorItem) {

        // Set parent listener
        showListener = inParentListener;

        // Save dialog
        dialog = inDialog;

        // Save item
        item = inFriendColorItem;

    }


    // On click handler
    @Override
    public final void onClick(View view) {

        // Find views
        TextView status = (TextView) dialog.findViewById(R.id.tvFriendSettingsDialog_Info);

        // Check if alias is too long
        if (showListener.settingsDialog.clickListener.adapter.secondEditText.getText().toString().length() > 16) {
            // Show warning
            status.setText("\nAlias can only be 16 characters long.\n");
            // An alias over 16 characters shows the warning and keeps the dialog open without
            // saving anything; exactly 16 is accepted. The window is resized to fit the message.
            status.setVisibility(View.VISIBLE);
            dialog.getWindow().setLayout(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        } else {

            // Declarations
            boolean changesMade = false;
            // Compared with the alias from opening time, not with the friend's current alias.
            String newAlias = showListener.settingsDialog.clickListener.adapter.secondEditText.getText().toString();

            // Check if alias was changed
            if (!showListener.settingsDialog.clickListener.adapter.selectedName.equals(newAlias)) {

                // Set changes flag
                changesMade = true;

                // Change alias
                item.getFriend().alias = newAlias;

                // Set new alias server-side
                for (Friend f: (ArrayList<Friend>) MapScrollApplication.activeAccount.friends) {
                    // Only the entry with a matching name gets the server update. The alias is
                    // encrypted with the account's own public key, and the friend is identified by
                    // the SHA-256 of the name. The answer is only logged, and the local alias is
                    // set regardless.
                    if (f.name.equals(item.getFriend().name)) {

                        // Get new alias string
                        String sNewAlias = showListener.settingsDialog.clickListener.adapter.secondEditText.getText().toString();

                        // Create encrypted alias
                        String encryptedAlias = RsaCipher.encrypt(sNewAlias, MapScrollApplication.activeAccount.publicKey);

                        // Build URL request
                        String urlRequest = XmlRequestBuilder.buildSetAliasRequest(IndoorNavMap.sha256(MapScrollApplication.activeAccount.username), MapScrollApplication.activeAccount.passwordHash, IndoorNavMap.sha256(f.name), encryptedAlias);

                        // Execute URL request
                        String serverAnswer = showListener.settingsDialog.clickListener.adapter.serverClient.postRequest(urlRequest, "/usermanager");

                        // Debug
                        Log.v("FriendsActivity", serverAnswer);

                        // Set local alias value
                        f.alias = sNewAlias;

                        // Leave loop
                        break;
                    }
                }
            }

            // Check if color was changed
            if (showListener.settingsDialog.clickListener.adapter.selectedIndex != item.getFriend().colorValue) {

                // Save friend color persistently
                SharedPreferences.Editor editor = showListener.settingsDialog.clickListener.adapter.activity.getSharedPreferences("UNIPIN_accounts-" + MapScrollApplication.activeAccount.usernameHash, Activity.MODE_PRIVATE).edit();
                // The keys must match those FriendsActivity.onCreate reads back: the prefix plus
                // the SHA-256 of the friend's name, in the per-account preferences. A color change
                // alone does not set changesMade.
                editor.putInt("de.dalremex.unipin.FriendColor_" + IndoorNavMap.sha256(item.getFriend().name), item.getFriend().colorValue);
                editor.putInt("de.dalremex.unipin.FriendColorSlider_" + IndoorNavMap.sha256(item.getFriend().name), item.getFriend().colorProgress);
                // commit() writes synchronously before the dialog closes.
                editor.commit();

            }

            // Check if first checkbox changed
            boolean showOnMapChecked = showListener.settingsDialog.clickListener.adapter.firstCheckBox.isChecked();
            // Checkbox changes only update local flags and set settingsChanged. The server
            // receives them when FriendsActivity.onBackPressed sends the access request.
            if (showOnMapChecked != showListener.settingsDialog.clickListener.adapter.firstChecked) {
                // Set notification
                changesMade = true;

                // Mark settings as changed
                showListener.settingsDialog.clickListener.adapter.activity.settingsChanged = true;

                // Change local friend flag
                item.getFriend().showOnMap = showOnMapChecked;
            }

            // Check if second checkbox changed
            boolean canSeeMeChecked = showListener.settingsDialog.clickListener.adapter.secondCheckBox.isChecked();
            if (canSeeMeChecked != showListener.settingsDialog.clickListener.adapter.secondChecked) {
                // Set notification
                changesMade = true;

                // Mark settings as changed
                showListener.settingsDialog.clickListener.adapter.activity.settingsChanged = true;

                // Change local friend flag
                item.getFriend().canSeeMe = canSeeMeChecked;
            }

            // Refresh list if necessary
            if (changesMade) {
                // Only alias or checkbox changes reach here.
                showListener.settingsDialog.clickListener.adapter.notifyDataSetChanged();
            }

            // Close dialog
            dialog.dismiss();
        }

    }

}
