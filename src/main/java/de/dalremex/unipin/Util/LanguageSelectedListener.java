package de.dalremex.unipin.Util;

import android.view.View;
import android.widget.AdapterView;

import de.dalremex.unipin.Main.MapScrollApplication;

//on selection in language spinner
final class LanguageSelectedListener implements AdapterView.OnItemSelectedListener {
	final SettingsActivity settings;
	
	LanguageSelectedListener(SettingsActivity parent) {
		settings = parent;
	}
	
	@Override
	public final void onItemSelected(AdapterView parent, 
			View view, int pos, long id) {

		//notify the user that he needs to restart the app to apply the changes only if 
		//the language was actually changed
		if(pos != settings.languageIndex)
			MapScrollApplication.restartRequired = true;

		// setLocale runs on every selection, including the call Android makes when the spinner is
		// first laid out. Only a changed index sets the restart flag.
		switch(pos) {

		case 0:
			SettingsActivity.setLocale(settings, "de");
			break;

		case 1:
			SettingsActivity.setLocale(settings, "en");
			break;

		//default case    
		default:
			// Unknown positions fall back to de, matching SettingsSaver.
			SettingsActivity.setLocale(settings, "de");

		}
	}

	@Override
	public final void onNothingSelected(AdapterView parent) {
		//nothing to do here
	}
}
