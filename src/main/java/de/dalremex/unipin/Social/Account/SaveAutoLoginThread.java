/*
 * Saves the auto-login checkbox state into the shared app preferences, with commit() completing
 * before the activity is finished.
 */
package de.dalremex.unipin.Social.Account;

import android.content.Context;
import android.content.SharedPreferences;

final class SaveAutoLoginThread extends Thread {
	final AccountSettingsActivity	activity;

	SaveAutoLoginThread(final AccountSettingsActivity owner) {
		this.activity = owner;
	}

	@Override
	public final void run() {
		// Save auto-login setting (in Prefs)
		final SharedPreferences prefs = activity.getSharedPreferences("UNIPINprefs", Context.MODE_PRIVATE);

		final SharedPreferences.Editor editor = prefs.edit();
		// The value is read from the box at the moment the thread runs, not when the thread was
		// created.
		editor.putBoolean("de.dalremex.unipin.AutoLogin", activity.autoLoginBox.isChecked());
		editor.commit();
		activity.finish();
	}
}
