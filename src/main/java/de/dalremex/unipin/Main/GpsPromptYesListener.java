/*
 * Handles the Yes answer of the GPS prompt by opening the system location settings with request
 * code 42 and marking GPS mode as wanted.
 */
package de.dalremex.unipin.Main;

import android.content.DialogInterface;
import android.content.Intent;

final class GpsPromptYesListener implements DialogInterface.OnClickListener{
    /** A reference to the calling mode listener*/
    final LocationModeListener parent;
    GpsPromptYesListener(LocationModeListener locationModeListener){
        parent = locationModeListener;
    }
    public final void onClick(DialogInterface dialog,
                              int id) {
        // No GPS or WLAN commands are sent here, unlike the branch of LocationModeListener where
        // GPS is already enabled.
        parent.map.startActivityForResult(new Intent(android.provider.Settings.ACTION_LOCATION_SOURCE_SETTINGS), 42);
        MapScrollApplication.modeSwitch = true;
    }
}
