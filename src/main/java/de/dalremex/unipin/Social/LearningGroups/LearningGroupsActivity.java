/*
 * Shows the four-entry learning-group menu (new, edit, search, delete) and passes clicks to
 * MenuItemClickListener along with the username from the launching intent. onCreate builds an
 * HttpMapClient from the server address stored in the preferences, creates the shared
 * DialogPresenter if none exists, and fills the list adapter. The busy flag blocks double clicks:
 * the listener sets it and onResume clears it. onResume also finishes the activity when a map
 * reset or a route request is pending, so a choice made in a child screen closes this menu too.
 */
package de.dalremex.unipin.Social.LearningGroups;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.widget.ListView;

import de.dalremex.unipin.Main.MapScrollApplication;
import de.dalremex.unipin.Network.HttpMapClient;
import de.dalremex.unipin.R;
import de.dalremex.unipin.Social.Account.AccountSettingsItem;
import de.dalremex.unipin.Util.DialogPresenter;

import java.util.ArrayList;

/**
 * 
 * Die Activity LearningGroupsActivity zeigt das Menue der Lerngruppen an und
 * ermöglicht das Hinzufügen, Bearbeiten, Suchen und Löschen von Lerngruppen
 * 
 */
public class LearningGroupsActivity extends Activity {

	/**
	 * Enthält die Referenz auf den aktuellen Kontext
	 */
	Context context;

	/**
	 * Enthält den Handler
	 */
	Handler handler;

	/**
	 * Enthält eine Referenz auf sich selbst
	 */
	LearningGroupsActivity activity;

	/**
	 * Enthält das AdapterView des Menues
	 */
	private ListView listView;

	/**
	 * Enthält alle Menueeintraege
	 */
	private ArrayList items;

	/**
	 * Enthält den Adapter für die Darstellung der Eintraege
	 */
	private LearningGroupItemAdapter adapter;

	/**
	 * Enthält die Referenz auf den HTTP-Client
	 */
	public HttpMapClient network;

	/**
	 * Enthält ein boolsches Flag, die die Bearbeitung beschreibt
	 */
	public boolean busy = false;

	/**
	 * Has an empty body. MenuItemClickListener calls it after running the new-group and search
	 * dialogs.
	 */
	public static void resetAction()
	{};
	
	public static void finishAction()
	{};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.learninggroups);

		context = this;
		handler = new Handler();
		activity = this;

		// loginFailed is reset each time this screen is created.
		MapScrollApplication.loginFailed = false;
		if (MapScrollApplication.messenger == null)
			MapScrollApplication.messenger = new DialogPresenter(handler,
					activity);

		SharedPreferences settings = getSharedPreferences("UNIPINprefs",
				MODE_PRIVATE);
		// The stored server address is used; the second argument applies only when no address is
		// saved.
		String url = settings.getString("de.dalremex.unipin.HttpServerAddress",
				"https://server.example");
		network = new HttpMapClient(url);

		// The launching intent must carry extras, because b is used without a check. A missing
		// username only yields null.
		Bundle b = this.getIntent().getExtras();
		String username = b.getString("de.dalremex.unipin.Username");

		listView = (ListView) findViewById(R.id.learninggroups_listview);

		// Entry order matters, because MenuItemClickListener switches on the position: 0 new, 1
		// edit, 2 search, 3 delete. Color.argb(0, 0, 0, 0) is fully transparent.
		items = new ArrayList();
		items.add(new AccountSettingsItem(context
				.getString(R.string.learninggroups_new), context
				.getString(R.string.learninggroups_new_info), Color.argb(0, 0,
				0, 0)));
		items.add(new AccountSettingsItem(context
				.getString(R.string.learninggroups_edit), context
				.getString(R.string.learninggroups_edit_info), Color.argb(0, 0,
				0, 0)));
		items.add(new AccountSettingsItem(context
				.getString(R.string.learninggroups_search), context
				.getString(R.string.learninggroups_search_info), Color.argb(0,
				0, 0, 0)));
		items.add(new AccountSettingsItem(context
				.getString(R.string.learninggroups_delete), context
				.getString(R.string.learninggroups_delete_info), Color.argb(0,
				0, 0, 0)));

		adapter = new LearningGroupItemAdapter(context, items);
		listView.setAdapter(adapter);

		listView.setOnItemClickListener(new MenuItemClickListener(activity,
				username));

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
		// ItemActionDialogListener sets these flags when a group is shown or routed. Finishing
		// here lets this menu close as well once the list screen is gone.
		if (MapScrollApplication.routeRequested || MapScrollApplication.mapResetPending)
			this.finish();

		// Clearing busy on resume makes the menu clickable again after a dialog or a child
		// activity.
		busy = false;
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


}
