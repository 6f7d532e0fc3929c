package de.dalremex.unipin.Util;

import android.content.Context;
import android.content.SharedPreferences;

import de.dalremex.unipin.Main.MapScrollApplication;

//class that stores information permanently 
final class SettingsSaver extends Thread {
	final SettingsActivity settings;
	
	SettingsSaver(SettingsActivity parent) {
		settings = parent;
	}
	
	//store the selected options into the config file
	@Override
	public final void run() {

		// UNIPINprefs is the same file the map download listeners write.
		SharedPreferences preferences = settings.getSharedPreferences("UNIPINprefs", Context.MODE_PRIVATE);

		//flush new server address contents to shared preference storage
		SharedPreferences.Editor editor = preferences.edit();
		editor.putString("de.dalremex.unipin.ServerAddress", 
				settings.serverAddressField.getText().toString());
		editor.putString("de.dalremex.unipin.HttpServerAddress", 
				"https://" + 
				settings.serverAddressField.getText().toString());
		editor.putString("de.dalremex.unipin.VideoServerAddress", 
				"https://" + 
				settings.serverAddressField.getText().toString() + "/video.php");

		//update developerView variable
		editor.putBoolean("de.dalremex.unipin.DeveloperView", 
				settings.developerViewCheckBox.isChecked());
		// Each option goes both to the preferences and to the live static field, so it takes
		// effect now and after a restart.
		MapScrollApplication.developerMode = 
				settings.developerViewCheckBox.isChecked();

		//update tilesDownloadOnlyWlan variable
		editor.putBoolean("de.dalremex.unipin.TileDownloadOnlyWLAN", 
				settings.tilesDownloadCheckBox.isChecked());
		MapScrollApplication.tileDownloadOnlyWlan = 
				settings.tilesDownloadCheckBox.isChecked();

		//update alwaysRotate variable
		editor.putBoolean("de.dalremex.unipin.AlwaysRotate", 
				settings.rotateCheckBox.isChecked());
		MapScrollApplication.headingRotateEnabled = 
				settings.rotateCheckBox.isChecked();
		
		//update drawFingerprints variable
		editor.putBoolean("de.dalremex.unipin.DrawFingerprints", 
				settings.fingerprintsCheckBox.isChecked());
		MapScrollApplication.showMeasurements = 
				settings.fingerprintsCheckBox.isChecked();

		//update tutorialOverlay variable
		editor.putBoolean("de.dalremex.unipin.TutorialOverlay", 
				settings.tutorialCheckBox.isChecked());
		MapScrollApplication.tutorialOverlay = 
				settings.tutorialCheckBox.isChecked();

		//update playSound variable
		editor.putBoolean("de.dalremex.unipin.PlaySound", 
				settings.playSoundCheckBox.isChecked());
		MapScrollApplication.playSound = 
				settings.playSoundCheckBox.isChecked();

		//update vibrate variable
		editor.putBoolean("de.dalremex.unipin.Vibrate", 
				settings.vibrateCheckBox.isChecked());
		MapScrollApplication.vibrate = 
				settings.vibrateCheckBox.isChecked();

		// Spinner id 0 maps to de and 1 to en. Any other id falls back to de, as in
		// LanguageSelectedListener.
		switch((int)settings.languageSpinner.getSelectedItemId()) {

		case 0:
			editor.putString("de.dalremex.unipin.Language", "de");
			break;

		case 1:
			editor.putString("de.dalremex.unipin.Language", "en");
			break;

		//default case (should never be used)
		default:
			editor.putString("de.dalremex.unipin.Language", "de");

		}

		// Step length and tile resolution come from the application statics, not from views on
		// this screen.
		editor.putInt("de.dalremex.unipin.SelectedStepLength", 
				MapScrollApplication.selectedStepLength);

		editor.putInt("de.dalremex.unipin.SelectedTileResolution", 
				MapScrollApplication.selectedTileResolution);
		
		//update UUID String upon user input
		editor.putString("de.dalremex.unipin.UUID", 
				settings.uuidField.getText().toString());

		// commit blocks until the file is written, which is acceptable on this thread. finish()
		// runs only after that.
		editor.commit();
		
		//close activity
		settings.finish();
	}
}
