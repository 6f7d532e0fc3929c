package de.dalremex.unipin.Social.LearningGroups;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import de.dalremex.unipin.Friends.StandInUsers;
import de.dalremex.unipin.Localization.LocationEstimator;
import de.dalremex.unipin.Main.IndoorNavMap;
import de.dalremex.unipin.Main.MapScrollApplication;
import de.dalremex.unipin.R;
import de.dalremex.unipin.Util.XmlRequestBuilder;
import de.dalremex.unipin.Util.XmlReader;
import de.dalremex.unipin.standin.StandInServer.Group;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Learning groups from the drawer's "groups" menu, logged in against the stand-in server.
 */
@RunWith(RobolectricTestRunner.class)
public class LearningGroupsTest {

	private StandInUsers users;

	@Before
	public void setUp() throws Exception {
		users = new StandInUsers("alice01", "bobby01");
		// The map data as the main screen loads it: Rooms.xml in private storage, the model
		// from NavDataBase.byf, the room list from Rooms.xml.
		File rooms = MapScrollApplication.fileStore.getFileFromPrivateStorage("UniPIN", "Rooms.xml");
		// Rooms.xml goes into private storage first, because the room list below is read from that
		// copy.
		Files.copy(new File("src/main/mapdata/Rooms.xml").toPath(), rooms.toPath(), StandardCopyOption.REPLACE_EXISTING);
		LocationEstimator model = new LocationEstimator();
		// The model must load, or nothing that needs localization can work.
		assertTrue(model.loadModel(new File("src/main/mapdata/NavDataBase.byf").getAbsolutePath()));
		MapScrollApplication.localization = model;
		// These room names fill the room field's suggestions in the create dialog.
		MapScrollApplication.rooms = XmlReader.readPrimaryNodeNames(rooms);
		// Cleared so the first screen of this test makes a new messenger rather than keeping an
		// earlier test's.
		MapScrollApplication.messenger = null;
		// Bob's group exists before login, so every test also sees a group that is not alice01's.
		addGroup("bobby01", "Physics", "P7.3.01", 30);
		users.login("alice01");
	}

	@After
	public void tearDown() {
		users.stop();
	}

	/** A group of another user, created as the app's create dialog sends it. */
	private void addGroup(String user, String name, String room, int ttl) {
		// All groups share the same coordinates and floor 1; only the user, name, room and
		// duration vary.
		users.post(XmlRequestBuilder.buildGenerateLearningGroupRequest(StandInUsers.id(user),
				IndoorNavMap.sha256(StandInUsers.PASSWORD), 8.77, 51.71, 1, room, ttl, name));
	}

	private static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	private LearningGroupsActivity menu() {
		Intent intent = new Intent(users.app, LearningGroupsActivity.class).putExtra("de.dalremex.unipin.Username", "alice01");
		// The user name extra is passed as the app would pass it when starting the menu.
		return Robolectric.buildActivity(LearningGroupsActivity.class, intent).setup().get();
	}

	private static void tap(Activity activity, int list, int position) {
		shadowOf((ListView) activity.findViewById(list)).performItemClick(position);
		// Idling runs what the click posted, such as showing a dialog.
		idle();
	}

	/** The list screen the menu (or search) started. */
	private static LearningGroupsListActivity started(Activity from) {
		// Robolectric only records started activities, so the list screen is built from the
		// recorded intent.
		Intent intent = shadowOf(from).getNextStartedActivity();
		return Robolectric.buildActivity(LearningGroupsListActivity.class, intent).setup().get();
	}

	private static AlertDialog dialog() {
		return (AlertDialog) ShadowAlertDialog.getLatestDialog();
	}

	private static void type(AlertDialog dialog, int id, String text) {
		((EditText) dialog.findViewById(id)).setText(text);
	}

	private static void press(AlertDialog dialog, int button) {
		dialog.getButton(button).performClick();
		idle();
	}

	private Group serverGroup(String name) {
		// Reads the groups under the server's lock and returns null if no group has that name.
		synchronized (users.server) {
			for (Group g : users.server.groups)
				if (g.name.equals(name))
					return g;
		}
		return null;
	}

	private static LearningGroupEntry mapGroup(String name) {
		// Returns the first entry with that name, or null.
		for (Object o : MapScrollApplication.learningGroups)
			if (((LearningGroupEntry) o).name.equals(name))
				return (LearningGroupEntry) o;
		return null;
	}

	@Test
	public void createFromMenuShowsServerMessageForUnknownRoomThenCreates() {
		LearningGroupsActivity menu = menu();
		tap(menu, R.id.learninggroups_listview, 0);
		AlertDialog dialog = dialog();
		ArrayAdapter rooms = (ArrayAdapter) ((AutoCompleteTextView) dialog.findViewById(R.id.etNewLearningGroupDialog_Room)).getAdapter();
		// The suggestions come from the Rooms.xml loaded in setUp.
		assertTrue(rooms.getPosition("P7.2.03") >= 0);
		type(dialog, R.id.etNewLearningGroupDialog_Name, "Maths");
		type(dialog, R.id.etNewLearningGroupDialog_TTL, "60");
		type(dialog, R.id.etNewLearningGroupDialog_Room, "X9.9.99");
		// An unknown room is refused: the dialog stays open and shows the server's message in its
		// info line.
		press(dialog, AlertDialog.BUTTON_POSITIVE);
		TextView info = (TextView) dialog.findViewById(R.id.tvNewLearningGroupDialog_Info);
		assertEquals(View.VISIBLE, info.getVisibility());
		assertEquals("\nUnknown room X9.9.99\n", info.getText().toString());
		assertTrue(dialog.isShowing());

		// An alias is looked up as its room; the group keeps the room as typed.
		type(dialog, R.id.etNewLearningGroupDialog_Room, "Servicecenter");
		press(dialog, AlertDialog.BUTTON_POSITIVE);
		assertFalse(dialog.isShowing());
		Group g = serverGroup("Maths");
		assertEquals("Servicecenter", g.room);
		assertEquals(60, g.ttl);
		LearningGroupEntry local = mapGroup("Maths");
		// The local entry takes exactly the coordinates the server stored, hence the zero
		// tolerance.
		assertEquals(g.x, local.location.xCoord, 0);
		assertEquals(g.y, local.location.yCoord, 0);
		assertEquals(g.floor, local.floor);
	}

	@Test
	public void listOwnGroupsAndEdit() {
		addGroup("alice01", "Chemistry", "P7.2.05", 45);
		LearningGroupsActivity menu = menu();
		// Row 1 lists only alice01's groups, so Bob's Physics is not among them.
		tap(menu, R.id.learninggroups_listview, 1);
		LearningGroupsListActivity list = started(menu);
		ListView rows = (ListView) list.findViewById(R.id.learninggroupslist_listview);
		assertEquals(1, rows.getAdapter().getCount());
		View row = rows.getAdapter().getView(0, null, rows);
		assertEquals("Chemistry", ((TextView) row.findViewById(R.id.tvLearningGroupsListItem_Title)).getText().toString());
		assertEquals("Room: P7.2.05", ((TextView) row.findViewById(R.id.tvLearningGroupsListItem_Room)).getText().toString());
		assertEquals("Duration: 45", ((TextView) row.findViewById(R.id.tvLearningGroupsListItem_Duration)).getText().toString());

		tap(list, R.id.learninggroupslist_listview, 0);
		AlertDialog dialog = dialog();
		assertEquals("Chemistry", ((EditText) dialog.findViewById(R.id.etNewLearningGroupDialog_Name)).getText().toString());
		type(dialog, R.id.etNewLearningGroupDialog_Name, "Biology");
		type(dialog, R.id.etNewLearningGroupDialog_Room, "P7.3.03");
		// Saving the edit replaces Chemistry with Biology on the server and in the app, keeping
		// the duration of 45.
		press(dialog, AlertDialog.BUTTON_POSITIVE);
		assertFalse(dialog.isShowing());
		assertEquals(null, serverGroup("Chemistry"));
		Group g = serverGroup("Biology");
		assertEquals("P7.3.03", g.room);
		assertEquals(45, g.ttl);
		assertEquals(null, mapGroup("Chemistry"));
		assertEquals(g.x, mapGroup("Biology").location.xCoord, 0);
	}

	@Test
	public void deleteOwnGroup() {
		addGroup("alice01", "Chemistry", "P7.2.05", 45);
		// Logging in again brings the group just added into the app's list before the test checks
		// it.
		users.login("alice01");
		assertTrue(mapGroup("Chemistry") != null);
		LearningGroupsActivity menu = menu();
		// Row 3 opens a list of alice01's groups; tapping one and confirming deletes it.
		tap(menu, R.id.learninggroups_listview, 3);
		LearningGroupsListActivity list = started(menu);
		tap(list, R.id.learninggroupslist_listview, 0);
		press(dialog(), AlertDialog.BUTTON_POSITIVE);
		assertEquals(null, serverGroup("Chemistry"));
		assertEquals(null, mapGroup("Chemistry"));
		// Only the chosen group goes; Bob's group stays.
		assertTrue(serverGroup("Physics") != null);
		// After a successful delete the list screen closes itself.
		assertTrue(list.isFinishing());
	}

	@Test
	public void deleteRefusedByTheServerKeepsTheGroup() {
		addGroup("alice01", "Chemistry", "P7.2.05", 45);
		users.login("alice01");
		LearningGroupsActivity menu = menu();
		tap(menu, R.id.learninggroups_listview, 3);
		LearningGroupsListActivity list = started(menu);
		// A wrong hash makes the server refuse the delete.
		MapScrollApplication.activeAccount.passwordHash = "stale"; // the server no longer takes the session
		tap(list, R.id.learninggroupslist_listview, 0);
		press(dialog(), AlertDialog.BUTTON_POSITIVE);
		assertTrue(serverGroup("Chemistry") != null);
		assertTrue(mapGroup("Chemistry") != null);
		assertFalse(list.isFinishing());
		// The refusal keeps the group on both sides, leaves the list open and shows the server's
		// reason in a message dialog.
		assertEquals("Wrong user name or password", ((TextView) dialog().findViewById(android.R.id.message)).getText().toString());
	}

	@Test
	public void searchListsFoundGroups() {
		LearningGroupsActivity menu = menu();
		tap(menu, R.id.learninggroups_listview, 2);
		AlertDialog search = dialog();
		// The lower-case part "phys" finds "Physics", so the search matches parts of names
		// regardless of case.
		type(search, R.id.etSearchLearningGroupDialog_Name, "phys");
		press(search, AlertDialog.BUTTON_POSITIVE);
		assertFalse(search.isShowing());
		LearningGroupsListActivity results = started(menu);
		// The result list carries the "found" title rather than the own-groups one.
		assertEquals(results.getString(R.string.learninggroups_found), results.getActionBar().getTitle());
		ListView rows = (ListView) results.findViewById(R.id.learninggroupslist_listview);
		assertEquals(1, rows.getAdapter().getCount());
		View row = rows.getAdapter().getView(0, null, rows);
		assertEquals("Physics", ((TextView) row.findViewById(R.id.tvLearningGroupsListItem_Title)).getText().toString());
		assertEquals("Room: P7.3.01", ((TextView) row.findViewById(R.id.tvLearningGroupsListItem_Room)).getText().toString());
	}
}
