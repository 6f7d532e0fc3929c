package de.dalremex.unipin.Util;

import android.content.Context;
import android.telephony.TelephonyManager;
import android.view.View;

//toggle between anonymous user id and device id
final class AnonymousToggleListener implements View.OnClickListener {
	final SettingsActivity settings;
	
	AnonymousToggleListener(SettingsActivity parent) {
		settings = parent;
	}
	
	@Override
	public final void onClick(View view) {
		
		//check if "Anonymous" is set and adapt to the new setting
		if(settings.uuidField.getText().toString().compareTo("Anonymous") == 0) {
			
			//fill the input field with the device id
			TelephonyManager mngr = 
				(TelephonyManager)settings.getSystemService(Context.TELEPHONY_SERVICE);
			// getDeviceId needs the READ_PHONE_STATE permission and can return null, for example
			// on devices without telephony.
			settings.uuidField.setText(mngr.getDeviceId());
			
		}
		//add "Anonymous"
		else 
			settings.uuidField.setText("Anonymous");
	}

}
