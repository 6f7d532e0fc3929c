package de.dalremex.unipin.Social.LearningGroups;

import android.app.ActionBar;
import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.widget.ListView;

import de.dalremex.unipin.Main.IndoorNavMap;
import de.dalremex.unipin.Main.MapScrollApplication;
import de.dalremex.unipin.Network.HttpMapClient;
import de.dalremex.unipin.R;
import de.dalremex.unipin.Util.DialogPresenter;
import de.dalremex.unipin.Util.XmlReader;
import de.dalremex.unipin.Util.XmlRequestBuilder;

import java.util.ArrayList;
import java.util.Iterator;

/**
 * 
 * Die Activity LearningGroupsListActivity wird fuer die Ausgabe von
 * Lerngruppen-Eintraegen verwendet
 * 
 */
public class LearningGroupsListActivity extends Activity {

	/**
	 * Enthält die Referenz auf den aktuellen Kontext
	 */
	public Context context;

	/**
	 * Enthält den Handler
	 */
	Handler handler;

	/**
	 * Enthält eine Referenz auf sich selbst
	 */
	LearningGroupsListActivity activity;

	/**
	 * Enthält das AdapterView für die Ausgabe der zu verwaltenden
	 * Lerngruppeneinträge
	 */
	private ListView listView;

	/**
	 * Enthält alle Listenelemente für die Darstellung der Lerngruppeneinträge
	 */
	ArrayList items;

	/**
	 * Enthält den Adapter für die Darstellung der Lerngruppenlisteneinträge
	 */
	private LearningGroupsListAdapter adapter;

	/**
	 * Enthält den Client für die Verbindung zum Server
	 */
	public HttpMapClient network;

	/**
	 * Enthält ein boolsches Flag, das die Bearbeitung beschreibt
	 */
	boolean busy = false;

	/**
	 * Enthält einen Platzhalter für den Typ der Activity
	 */
	public int type = -1;

	/**
	 * Both are empty. reset is still called after the edit and delete dialogs, and release when an
	 * edit dialog is dismissed.
	 */
	public static void reset() {
	}

	public static void release() {
	}

	/**
	 * Aktualisiert die Elemente der Lerngruppenliste entsprechend der Aenderung
	 */
	public final void refreshAdapter() {
		// Setting the same adapter again makes the list rebuild its rows from items.
		listView.setAdapter(adapter);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.learninggroupslist);

		context = this;
		handler = new Handler();
		activity = this;

		if (MapScrollApplication.messenger == null)
			MapScrollApplication.messenger = new DialogPresenter(handler,
					activity);

		Bundle b = this.getIntent().getExtras();
		// Type 0 is edit and 1 is delete, both set by MenuItemClickListener. Type 2 is search. A
		// missing value reads as 0.
		type = b.getInt("de.dalremex.unipin.LearningGroupsActivity.Type");
		String label = b
				.getString("de.dalremex.unipin.LearningGroupsActivity.Label");
		ActionBar actionBar = getActionBar();
		actionBar.setTitle(label);

		SharedPreferences settings = getSharedPreferences("UNIPINprefs",
				MODE_PRIVATE);
		String url = settings.getString("de.dalremex.unipin.HttpServerAddress",
				"https://server.example");
		network = new HttpMapClient(url);

		listView = (ListView) findViewById(R.id.learninggroupslist_listview);

		// Search results arrive as a parcelable list in the intent. Every other type loads the
		// groups from the server.
		if (type != 2)
			items = new ArrayList();
		else
			items = this.getIntent().getParcelableArrayListExtra("de.dalremex.unipin.LearningGroupsActivity.List");

		if (type != 2) {
			String accountHash = IndoorNavMap
					.sha256(MapScrollApplication.activeAccount.username);
			String passwordHash = MapScrollApplication.activeAccount.passwordHash;
			String requestString = XmlRequestBuilder
					.buildGetLearningGroupsRequest(accountHash, passwordHash);
			// This request is made synchronously inside onCreate, before the list is shown.
			String response = network.postRequest(requestString, "/usermanager");
			LearningGroupListResponse groups = XmlReader
					.parseGroups(response);

			// A null parse result leaves the list empty.
			if (groups != null) {
				Iterator it = groups.getGroups().iterator();
				while (it.hasNext()) {
					LearningGroupEntry entry = (LearningGroupEntry) it.next();
					// The numeric id is stored as a string. The location's x becomes latitude and
					// y becomes longitude.
					LearningGroupsListItem item = new LearningGroupsListItem(
							entry.name,
							entry.room,
							String.valueOf(entry.ttl),
							Color.argb(0, 0, 0, 0),
							entry.location.xCoord,
							entry.location.yCoord,
							entry.floor);
					items.add(item);
				}
			}
		}

		adapter = new LearningGroupsListAdapter(context, items, activity);
		listView.setAdapter(adapter);

		listView.setOnItemClickListener(new ListItemClickListener(activity));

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
		// Clearing busy lets list taps through again.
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
