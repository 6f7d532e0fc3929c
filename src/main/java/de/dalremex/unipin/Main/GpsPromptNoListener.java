/*
 * Handles the No answer of the GPS prompt that LocationModeListener shows when GPS is off.
 */
package de.dalremex.unipin.Main;

import android.content.DialogInterface;

final class GpsPromptNoListener
        implements DialogInterface.OnClickListener{
    /** A reference to the calling mode listener*/
    final LocationModeListener parent;
    GpsPromptNoListener(LocationModeListener locationModeListener){
        parent = locationModeListener;
    }
    public final void onClick(DialogInterface dialog, int id) {
        // The toggle was checked to open the prompt, so unchecking it fires the mode listener
        // again, which switches back to WLAN and saves false.
        parent.map.modeToggle.setChecked(false);
        MapScrollApplication.modeSwitch = false;
        dialog.cancel();
    }
}
