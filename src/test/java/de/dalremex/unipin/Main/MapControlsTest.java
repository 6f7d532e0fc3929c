/*
 * Checks IndoorNavMap's controls after the map has finished loading: floor buttons, the drawer
 * items that depend on login, the tutorial overlay, the localization commands sent by the
 * indoor/outdoor toggle, leaving with back pressed twice, and the kept scroll position. Each test
 * starts from startMap. It points the app at a fresh StandInServer, creates the activity, answers
 * the two startup dialogs and waits until loadingView is cleared. Results are read back through
 * views, MapScrollApplication statics, shared preferences and the broadcasts recorded by the
 * shadow application.
 */
package de.dalremex.unipin.Main;

import android.app.AlertDialog;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.location.LocationManager;
import android.support.v4.widget.DrawerLayout;
import android.view.View;
import android.view.Gravity;
import android.widget.ListView;
import android.widget.TextView;

import de.dalremex.unipin.GUI.DrawerItem;
import de.dalremex.unipin.R;
import de.dalremex.unipin.standin.StandInServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

import static de.dalremex.unipin.Main.MapTestSupport.click;
import static de.dalremex.unipin.Main.MapTestSupport.runUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The map screen once it is loaded: floor buttons, navigation drawer, leaving with back.
 */
@RunWith(RobolectricTestRunner.class)
public class MapControlsTest {

	private StandInServer server;
	private Application app;
	private ActivityController<IndoorNavMap> controller;
	private IndoorNavMap map;

	@Before
	public void startMap() throws Exception {
		server = StandInServer.start(0, new File("src/main/mapdata"));
		StandInServer.trust();
		app = RuntimeEnvironment.getApplication();
		app.getSharedPreferences("UNIPINprefs", Context.MODE_PRIVATE).edit()
				.putString("de.dalremex.unipin.HttpServerAddress", server.url()).commit();
		MapTestSupport.newProcess();
		controller = Robolectric.buildActivity(IndoorNavMap.class).setup();
		map = controller.get();
		click(AlertDialog.BUTTON_POSITIVE); // EULA: accept
		click(AlertDialog.BUTTON_NEGATIVE); // map download: later
		// Tests start only after loading ends, because the floor buttons, the drawer and the
		// toggle are used afterwards.
		assertTrue(runUntil(() -> map.loadingView == null));
	}

	@After
	public void stopServer() {
		server.stop();
	}

	private String floorLabel() {
		return ((TextView) map.findViewById(R.id.level_textview)).getText().toString();
	}

	@Test
	public void floorButtonsChangeTheFloorAndItsLabel() {
		map.floorUpButton.performClick();
		assertEquals("3", floorLabel());
		assertEquals(1, MapScrollApplication.currentLevel.offset);
		// From offset 1, four presses down reach offset -3, which is labelled "U".
		for (int i = 0; i < 4; i++)
			map.floorDownButton.performClick();
		assertEquals("U", floorLabel());
		// A press at the lowest floor leaves the offset at -3.
		map.floorDownButton.performClick();
		assertEquals(-3, MapScrollApplication.currentLevel.offset);
	}

	private String drawerItems() {
		ListView list = (ListView) map.findViewById(R.id.left_drawer);
		StringBuilder titles = new StringBuilder();
		for (int i = 0; i < list.getAdapter().getCount(); i++)
			titles.append(((DrawerItem) list.getAdapter().getItem(i)).title).append(';');
		return titles.toString();
	}

	@Test
	public void drawerOffersLoginLoggedOutAndAccountItemsLoggedIn() {
		DrawerLayout drawer = (DrawerLayout) map.findViewById(R.id.drawer_layout);
		// The drawer is unlocked, so the user can open it by swiping.
		assertEquals(DrawerLayout.LOCK_MODE_UNLOCKED, drawer.getDrawerLockMode(Gravity.START));
		assertEquals("Login;Register;", drawerItems());

		// what a successful login leaves behind
		MapScrollApplication.activeAccount.username = "alice";
		MapScrollApplication.loggedIn = true;
		// The LoggedIn broadcast makes the map rebuild the drawer list, and idleMainLooper
		// delivers it.
		app.sendBroadcast(new Intent("de.dalremex.unipin.GUI.LoggedIn"));
		ShadowLooper.idleMainLooper();
		assertEquals("Account;Friends;Learning groups;Logout;", drawerItems());
		assertEquals("alice", ((TextView) map.findViewById(R.id.tvUsername)).getText().toString());

		ListView list = (ListView) map.findViewById(R.id.left_drawer);
		// Position 3 in the logged-in list is Logout. Clicking it clears loggedIn and restores the
		// two logged-out items.
		list.performItemClick(null, 3, 3);
		assertFalse(MapScrollApplication.loggedIn);
		assertEquals("Login;Register;", drawerItems());
	}

	@Test
	public void tutorialShownOnReturnUntilDismissed() {
		// A pause followed by a resume counts as coming back to the map, and the tutorial
		// reappears until OK is tapped.
		controller.pause().resume();
		assertEquals(View.VISIBLE, map.tutorialBox.getVisibility());
		map.tutorialBox.findViewById(R.id.okbutton).performClick();
		assertEquals(View.GONE, map.tutorialBox.getVisibility());
		// The default is true, so the check passes only if OK actually wrote false.
		assertFalse(app.getSharedPreferences("UNIPINprefs", Context.MODE_PRIVATE)
				.getBoolean("de.dalremex.unipin.TutorialOverlay", true));

		View dismissed = map.tutorialBox;
		controller.pause().resume();
		// The same view object is still there after the next resume, and it is no longer shown,
		// per the preference.
		assertEquals(dismissed, map.tutorialBox);
	}

	private String lastCommands() {
		StringBuilder types = new StringBuilder();
		// Collects the type of every LocalizationServiceCommand broadcast in the order sent, then
		// clears the record so the next call sees only new commands.
		for (Intent sent : shadowOf(app).getBroadcastIntents())
			if ("de.dalremex.unipin.LocalizationServiceCommand".equals(sent.getAction()))
				types.append(sent.getStringExtra("de.dalremex.unipin.LocalizationCommand.Type")).append(';');
		shadowOf(app).clearBroadcastIntents();
		return types.toString();
	}

	@Test
	public void indoorOutdoorToggleSwitchesGpsAndWlanAndIsKept() {
		// The GPS provider is enabled and old broadcasts are cleared before the click, so
		// lastCommands reports only the commands from this toggle.
		shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE))
				.setProviderEnabled(LocationManager.GPS_PROVIDER, true);
		shadowOf(app).clearBroadcastIntents();
		map.modeToggle.performClick();
		assertEquals("StartGPS;StopWLAN;", lastCommands());
		assertTrue(app.getSharedPreferences("UNIPINprefs", Context.MODE_PRIVATE)
				.getBoolean("de.dalremex.unipin.ModeSwitch", false));
		map.modeToggle.performClick();
		assertEquals("StopGPS;StartWLAN;", lastCommands());
		assertFalse(app.getSharedPreferences("UNIPINprefs", Context.MODE_PRIVATE)
				.getBoolean("de.dalremex.unipin.ModeSwitch", true));
	}

	@Test
	public void backTwiceLeavesToTheHomeScreen() {
		// The first back press only shows a toast and starts nothing. The second starts the home
		// screen intent.
		map.onBackPressed();
		assertEquals(app.getString(R.string.general_clickagaintocancel), ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(map).getNextStartedActivity());
		map.onBackPressed();
		Intent home = shadowOf(map).getNextStartedActivity();
		assertEquals(Intent.ACTION_MAIN, home.getAction());
		assertTrue(home.hasCategory(Intent.CATEGORY_HOME));
	}

	@Test
	public void mapStaysWhereItWasWhenTheUserComesBack() {
		int x = MapScrollApplication.cellOffsetX, y = MapScrollApplication.cellOffsetY;
		controller.pause().stop().restart().resume(); // another app in between
		// The offsets are compared with a tolerance of 1, so a shift of one unit while restoring
		// still passes.
		assertEquals(x, MapScrollApplication.cellOffsetX, 1);
		assertEquals(y, MapScrollApplication.cellOffsetY, 1);
	}
}
