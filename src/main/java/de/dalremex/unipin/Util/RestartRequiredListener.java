/*
 * On click, sets MapScrollApplication.restartRequired and shows a long toast with the
 * restart-required string, keeping the toast in settings.toast.
 */
package de.dalremex.unipin.Util;

import android.view.View;
import android.widget.Toast;

import de.dalremex.unipin.Main.MapScrollApplication;
import de.dalremex.unipin.R;

//notify the user that a restart is required
final class RestartRequiredListener implements View.OnClickListener {
	final SettingsActivity settings;
	
	RestartRequiredListener(SettingsActivity parent) {
		settings = parent;
	}
	
	@Override
	public final void onClick(View view) {
		MapScrollApplication.restartRequired = true;
		
		// The toast is built from the application context rather than from the activity.
		settings.toast = Toast.makeText(
				settings.getApplicationContext(), 
				settings.getString(R.string.general_restartrequired), 
				Toast.LENGTH_LONG);
		
		settings.toast.show();
	}
}
