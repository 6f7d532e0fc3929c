/*
 * Shows the account settings screen. On creation it makes sure the shared dialog messenger exists,
 * builds an HttpMapClient from the stored server address, restores the auto-login checkbox from
 * preferences and fills a list with four fixed entries whose clicks go to a
 * SettingsItemClickListener. The public dialogOpen flag and accountService field are used by the
 * delete-account listeners, which clear dialogOpen while holding IndoorNavMap.routeLock.
 */
package de.dalremex.unipin.Social.Account;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.widget.CheckBox;
import android.widget.ListView;

import de.dalremex.unipin.Main.MapScrollApplication;
import de.dalremex.unipin.Network.HttpMapClient;
import de.dalremex.unipin.R;
import de.dalremex.unipin.Util.DialogPresenter;

import java.util.ArrayList;

public class AccountSettingsActivity extends Activity {

	// get everything initialized and set up
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.accountsettings);
		this.context = this;
		handler = new Handler();
		activity = this;
		// Clears the application-wide login failure flag whenever this screen is created.
		MapScrollApplication.loginFailed = false;
		// initialize generic messenger
		if (MapScrollApplication.messenger == null) {
			MapScrollApplication.messenger = new DialogPresenter(handler, this);
		}
		// setup access to communication with server
		SharedPreferences prefs = getSharedPreferences("UNIPINprefs",
				MODE_PRIVATE);
		// Falls back to a built-in server address when none was ever stored under this key.
		String serverAddress = prefs.getString(
				"de.dalremex.unipin.HttpServerAddress",
				"https://mapserver.example");// fallback
		accountService = new HttpMapClient(serverAddress);
		// The starting intent must carry extras containing the username; without any extras,
		// getExtras() returns null and this line throws.
		String username = getIntent().getExtras().getString(
				"de.dalremex.unipin.Username");
		autoLoginBox = (CheckBox) findViewById(R.id.cbAccountSettingsAutoLogin);

		autoLoginBox.setChecked(prefs.getBoolean("de.dalremex.unipin.AutoLogin",
				false));
		// setup list
		listView = (ListView) findViewById(R.id.accountsettings_listview);
		// The entries keep this order, so list positions 0 to 3 are change password, change
		// avatar, change email and delete account. Each entry uses a fully transparent colour, and
		// only the delete entry has a subtitle.
		items = new ArrayList();
		items.add(new AccountSettingsItem(getString(R.string.accountsettings_changepassword),
				"",  Color.argb(0,0,0,0)));
		items.add(new AccountSettingsItem(getString(R.string.accountsettings_changeavatar),
				"",  Color.argb(0,0,0,0)));
		items.add(new AccountSettingsItem(getString(R.string.accountsettings_changeemail),
				"",  Color.argb(0,0,0,0)));
		items.add(new AccountSettingsItem(getString(R.string.accountsettings_deleteaccount),
				getString(R.string.accountsettings_deleteaccountinfo), Color.argb(0,0,0,0)));
		adapter = new AccountSettingsAdapter(context, items);
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(new SettingsItemClickListener(this, username));

	}

	// intentionally empty
	public static void resetState() {
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	@Override
	public void onPause() {
		super.onPause();
	}

	@Override
	public void onRestart() {
		super.onRestart();
	}

	@Override
	public void onResume() {
		super.onResume();
	}

	@Override
	public void onStart() {
		super.onStart();
	}

	@Override
	public void onStop() {
		super.onStop();
	}

	/**
	 * super is not called, so the default back handling does not run here; the SaveAutoLoginThread
	 * is given this activity instead.
	 */
	@Override
	public void onBackPressed() {
		Thread t = new SaveAutoLoginThread(this);
		t.start();

	}

	CheckBox autoLoginBox;
	Context context;
	Handler handler;
	AccountSettingsActivity activity;
	public boolean dialogOpen = false;
	private ListView listView;
	private AccountSettingsAdapter adapter;
	private ArrayList items;
	public HttpMapClient accountService;
}
