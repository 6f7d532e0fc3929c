package de.dalremex.unipin.Main;

import android.app.AlertDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.location.LocationManager;
import android.widget.CompoundButton;

/**
 * Switches between GPS and WLAN localization when the mode toggle changes, and saves the choice.
 */
final class LocationModeListener implements CompoundButton.OnCheckedChangeListener {
    /** A reference to the calling activity*/
    final IndoorNavMap map;

    /**
     * CTOR.
     *
     * @param master A reference to the calling activity
     */
    LocationModeListener(IndoorNavMap master){
        map = master;
    }

    public final void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        if (isChecked) {
            // Check for Gps enabled or not
            LocationManager locationManager = (LocationManager) map.getSystemService( Context.LOCATION_SERVICE );
            // With GPS off, no message is sent here. The dialog's buttons decide what happens.
            if(!locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)){
                AlertDialog.Builder builder = new AlertDialog.Builder(map.context);
                // setCancelable(false) forces the user to choose Yes or No.
                builder.setMessage("Your GPS seems to be disabled, do you want to enable it?")
                        .setCancelable(false)
                        .setPositiveButton("Yes", new GpsPromptYesListener(this))
                        .setNegativeButton("No", new GpsPromptNoListener(this));
                AlertDialog alert = builder.create();
                // show() does not block, so the lines below run before the user answers.
                alert.show();
            } else {
                // Send Enable Gps Service
                map.sendLocalizationCommand("StartGPS");
                // Send Disable Wlan Service
                map.sendLocalizationCommand("StopWLAN");
            }
        } else {
            // Send Disable Gps Service
            map.sendLocalizationCommand("StopGPS");
            // Send Enable Wlan Service
            map.sendLocalizationCommand("StartWLAN");
        }
        // Keep in mind which sensor the user wanted to use, for later application restarts
        MapScrollApplication.previousSensorsEnabled = MapScrollApplication.modeSwitch;
        MapScrollApplication.modeSwitch = isChecked;
        // Save this preference
        SharedPreferences settings = map.getSharedPreferences("UNIPINprefs", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = settings.edit();
        // With GPS off, the dialog's No unchecks the toggle again, which saves false.
        editor.putBoolean("de.dalremex.unipin.ModeSwitch", MapScrollApplication.modeSwitch);
        editor.commit();
    }
}
