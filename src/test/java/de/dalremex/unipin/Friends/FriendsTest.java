/*
 * Runs the friends screen and PushService under Robolectric against an in-process server that
 * holds three accounts. Each test sets up friendships and positions on the server, logs one
 * account in, and builds FriendsActivity. It then checks both the list rows and the friendship
 * edges stored on the server. The push tests start the PushService that the login queued and wait
 * for server-side effects, since the server runs on other threads.
 */
package de.dalremex.unipin.Friends;

import static de.dalremex.unipin.Friends.StandInUsers.id;
import static de.dalremex.unipin.Friends.StandInUsers.row;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Service;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Looper;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.SeekBar;
import android.widget.TextView;

import de.dalremex.unipin.Main.IndoorNavMap;
import de.dalremex.unipin.Main.MapScrollApplication;
import de.dalremex.unipin.Network.PushService;
import de.dalremex.unipin.R;
import de.dalremex.unipin.crypto.RsaCipher;
import de.dalremex.unipin.standin.StandInServer.Edge;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Collections;

@RunWith(RobolectricTestRunner.class)
public class FriendsTest {

	private StandInUsers users;
	private ServiceController<PushService> push;

	@Before
	public void setUp() throws Exception {
		// Each test gets a fresh server with the same three accounts, and tearDown stops that
		// server again.
		users = new StandInUsers("alice01", "bobby01", "carol01");
	}

	@After
	public void tearDown() {
		// push is set only by startPush, so most tests have no service to destroy.
		if (push != null)
			push.destroy();
		users.stop();
	}

	private FriendsActivity open(String name) {
		// The login must happen before the activity is built, because the activity reads the
		// logged-in state while it is being created.
		users.login(name);
		return Robolectric.buildActivity(FriendsActivity.class).setup().get();
	}

	private static boolean shows(View row, int id) {
		return row.findViewById(id).getVisibility() == View.VISIBLE;
	}

	private static int nameColor(View row) {
		return ((TextView) row.findViewById(R.id.tvFriendslistItem_Name)).getCurrentTextColor();
	}

	private Edge edge(String owner, String other) {
		// Reads are locked on the server object, since server threads change accounts and edges at
		// the same time. A missing edge returns null.
		synchronized (users.server) {
			return users.server.accounts.get(id(owner)).friends.get(id(other));
		}
	}

	private static AlertDialog addFriend(FriendsActivity activity, String name) {
		activity.findViewById(R.id.ibFriendslist_Add).performClick();
		// Idling the main looper lets the posted dialog appear, so getLatestAlertDialog returns
		// it.
		shadowOf(Looper.getMainLooper()).idle();
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		((EditText) dialog.findViewById(R.id.etAddFriendDialog_Name)).setText(name);
		// The dialog is returned whether it stayed open (rejected name) or was dismissed (request
		// sent).
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		return dialog;
	}

	private static String info(AlertDialog dialog) {
		return ((TextView) dialog.findViewById(R.id.tvAddFriendDialog_Info)).getText().toString();
	}

	private void startPush(String name) throws InterruptedException {
		// startPush must run after open(), because it looks for the PushService start intent that
		// the login recorded.
		for (Intent i : shadowOf(users.app).getAllStartedServices())
			if (i.getComponent().getClassName().equals(PushService.class.getName())) {
				push = Robolectric.buildService(PushService.class, i).create().startCommand(0, 1);
				// This blocks until the server sees this account's push connection, so later
				// server events reach the service.
				StandInUsers.await(() -> users.server.pushConnected(id(name)));
				return;
			}
		throw new AssertionError("the login started no PushService");
	}

	private int polls() {
		synchronized (users.server.received) {
			// The received list is filled from server threads, so counting is done under its lock.
			return Collections.frequency(users.server.received, "PollingRequest");
		}
	}

	@Test
	public void listShowsFriendsWithPositionAndPendingRequests() {
		// This sets up one friend with a known position and one incoming request, so both row
		// states appear at once.
		users.befriend("alice01", "bobby01");
		users.publishPosition("bobby01", 0, 11.5, 48.2, "P7");
		users.requestFriendship("carol01", "alice01");
		FriendsActivity activity = open("alice01");
		View bob = row(activity, "bobby01");
		View carol = row(activity, "carol01");
		assertTrue(shows(bob, R.id.ibFriendslistItem_Chat));
		// Green marks a friend whose position is known, and red marks the pending request.
		assertEquals(Color.rgb(50, 170, 50), nameColor(bob));
		assertTrue(shows(carol, R.id.ibFriendslistItem_AuthorizePositive));
		assertFalse(shows(carol, R.id.ibFriendslistItem_Chat));
		assertEquals(Color.RED, nameColor(carol));
	}

	@Test
	public void addFriendByNameSendsTheRequestAndShowsIt() {
		FriendsActivity activity = open("alice01");
		AlertDialog dialog = addFriend(activity, "bobby01");
		assertFalse(dialog.isShowing());
		// A request creates two directed edges: SENDING for the requester and RECEIVING for the
		// target.
		assertEquals("SENDING", edge("alice01", "bobby01").status);
		assertEquals("RECEIVING", edge("bobby01", "alice01").status);
		assertEquals(activity.getString(R.string.friends_notauthorized),
				((TextView) row(activity, "bobby01").findViewById(R.id.tvFriendlistItem_Info)).getText().toString());
	}

	@Test
	public void addFriendRejectsEmptyUnknownAndOwnName() {
		FriendsActivity activity = open("alice01");
		// Each rejected name has to leave its dialog open with an info text, and must not create
		// an edge, not even one to the account itself.
		AlertDialog empty = addFriend(activity, "");
		assertTrue(info(empty).contains("Username can't be empty!"));
		AlertDialog unknown = addFriend(activity, "nobody99");
		assertTrue(info(unknown).contains("Can't find anyone under that name."));
		AlertDialog own = addFriend(activity, "alice01");
		assertTrue(info(own).contains("You can't add yourself"));
		assertTrue(empty.isShowing() && unknown.isShowing() && own.isShowing());
		assertNull(edge("alice01", "alice01"));
	}

	@Test
	public void acceptedRequestMakesBothFriends() {
		users.requestFriendship("alice01", "bobby01");
		FriendsActivity activity = open("bobby01");
		View alice = row(activity, "alice01");
		// Accepting sets both directed edges to AUTHORIZED, and the same row at once offers chat.
		alice.findViewById(R.id.ibFriendslistItem_AuthorizePositive).performClick();
		assertEquals("AUTHORIZED", edge("alice01", "bobby01").status);
		assertEquals("AUTHORIZED", edge("bobby01", "alice01").status);
		assertTrue(shows(alice, R.id.ibFriendslistItem_Chat));
		assertTrue(shows(row(open("alice01"), "bobby01"), R.id.ibFriendslistItem_Chat));
	}

	@Test
	public void deniedRequestIsGoneOnBothSides() {
		users.requestFriendship("alice01", "bobby01");
		FriendsActivity activity = open("bobby01");
		// Denying removes both edges and the row, not just the local request.
		row(activity, "alice01").findViewById(R.id.ibFriendslistItem_AuthorizeNegative).performClick();
		assertNull(edge("alice01", "bobby01"));
		assertNull(edge("bobby01", "alice01"));
		assertNull(row(activity, "alice01"));
	}

	@Test
	public void removeSelectedFriends() {
		users.befriend("alice01", "bobby01");
		users.befriend("alice01", "carol01");
		FriendsActivity activity = open("alice01");
		// Remove mode swaps the rows for checkbox rows, so the row helper is called with the
		// checkbox layout's name view.
		activity.findViewById(R.id.ibFriendslist_Remove).performClick();
		((CheckBox) row(activity, R.id.tvRemoveFriendItem_Name, "bobby01").findViewById(R.id.cbRemoveFriendItem_Check)).performClick();
		activity.findViewById(R.id.btnRemoveFriend_Delete).performClick();
		assertNull(edge("alice01", "bobby01"));
		assertNull(edge("bobby01", "alice01"));
		assertNotNull(edge("alice01", "carol01"));
		assertNull(row(activity, "bobby01"));
		assertNotNull(row(activity, "carol01"));
		assertEquals(View.VISIBLE, activity.findViewById(R.id.ibFriendslist_Add).getVisibility());
	}

	@Test
	public void friendSettingsAreKeptOnTheServerAndInTheAccount() {
		users.befriend("alice01", "bobby01");
		FriendsActivity activity = open("alice01");
		row(activity, "bobby01").findViewById(R.id.ibFriendslistItem_Settings).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		// The dialog sets an alias, a colour at progress 50, and clears "can see me".
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		((EditText) dialog.findViewById(R.id.etFriendSettingsDialog_Alias)).setText("Bob");
		((SeekBar) dialog.findViewById(R.id.seekBarColor)).setProgress(50);
		((CheckBox) dialog.findViewById(R.id.cbFriendSettingsDialog_CanSeeMe)).setChecked(false);
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		assertNotNull(row(activity, "Bob"));
		// The server is checked only after leaving the screen with back, and the alias is read
		// back with the owner's private key.
		activity.onBackPressed();
		Edge bob = edge("alice01", "bobby01");
		assertEquals("Bob", RsaCipher.decrypt(bob.alias, users.keys.get("alice01").getPrivate()));
		// Clearing "can see me" drops bit 2, which leaves only bit 1 (shown on my map) set.
		assertEquals(1, bob.visibility);
		// The colour is stored in a preferences file per account, keyed by the friend's id. The
		// value here is the colour that seek bar progress 50 must give.
		assertEquals(Color.rgb(0, 66, 121), users.app.getSharedPreferences("UNIPIN_accounts-" + id("alice01"), Context.MODE_PRIVATE)
				.getInt("de.dalremex.unipin.FriendColor_" + id("bobby01"), 0));
	}

	@Test
	public void showOnMapAndRouteHandTheFriendToTheMainScreen() {
		users.befriend("alice01", "bobby01");
		users.publishPosition("bobby01", 1, 11.5, 48.2, "P7");
		// currentLevel is reset first, so the assertions below can only pass if the click itself
		// sets the level.
		MapScrollApplication.currentLevel = null;
		// The map activity is created and then paused and stopped, so it sits behind the friends
		// screen like a real back stack.
		ActivityController<IndoorNavMap> map = Robolectric.buildActivity(IndoorNavMap.class).setup().pause().stop();
		FriendsActivity activity = open("alice01");
		row(activity, "bobby01").findViewById(R.id.tvFriendslistItem_Name).performClick();
		// Menu item 0 shows the friend on the map. It saves the friend's position and floor offset
		// and finishes the friends screen.
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
		assertEquals(11.5, MapScrollApplication.savedGeoPoint.xCoord, 0);
		assertEquals(48.2, MapScrollApplication.savedGeoPoint.yCoord, 0);
		assertEquals(1, MapScrollApplication.currentLevel.offset);
		assertTrue(activity.isFinishing());
		// On resume, the map must take over the saved level: offset 1 is shown as label "3" and is
		// not reset.
		map.restart().resume();
		assertEquals("3", ((TextView) map.get().findViewById(R.id.level_textview)).getText().toString());
		assertEquals(1, MapScrollApplication.currentLevel.offset);
		map.pause().stop().destroy();

		FriendsActivity again = Robolectric.buildActivity(FriendsActivity.class).setup().get();
		row(again, "bobby01").findViewById(R.id.tvFriendslistItem_Name).performClick();
		// Menu item 1 requests a route to the friend as a named marker and finishes the screen as
		// well.
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
		assertTrue(MapScrollApplication.routeRequested);
		assertEquals("bobby01", MapScrollApplication.routeTarget.name);
		assertEquals(11.5, MapScrollApplication.routeTarget.longitude, 0);
		assertEquals(1, MapScrollApplication.routeTarget.floor);
		assertTrue(again.isFinishing());
	}

	@Test
	public void anyFriendWhoSeesUsNeedsOurPositionNotJustTheLastOne() {
		users.befriend("alice01", "bobby01");
		users.befriend("alice01", "carol01");
		users.publishPosition("bobby01", 1, 11.5, 48.2, "P7");
		users.publishPosition("carol01", -100, 11.5, 48.2, ""); // carol's floor is unknown
		open("alice01");
		// One friend with a known floor who can see us is enough to need our position, even though
		// the friend listed after him has no floor.
		assertTrue(MapScrollApplication.friendPositionNeeded);
	}

	@Test
	public void pushServiceRestartedBySystemStaysSticky() throws Exception {
		// The login queues the PushService, and startPush then runs its first start command.
		open("alice01");
		startPush("alice01");
		// the system restarts a sticky service with no intent
		assertEquals(Service.START_STICKY, push.get().onStartCommand(null, 0, 2));
	}

	@Test
	public void friendsScreenWithoutLoginClosesWithoutAskingTheServer() {
		MapScrollApplication.loggedIn = false;
		// The count of server requests is taken before building the activity, so any request from
		// it would show up as a difference.
		int before = users.server.received.size();
		FriendsActivity activity = Robolectric.buildActivity(FriendsActivity.class).setup().get();
		assertTrue(activity.isFinishing());
		assertEquals(before, users.server.received.size());
	}

	@Test
	public void pushOfANewRequestShowsItWithItsToast() throws Exception {
		FriendsActivity activity = open("bobby01");
		startPush("bobby01");
		users.requestFriendship("alice01", "bobby01");
		// The row appears only through the push, because the screen was built before the request
		// existed.
		StandInUsers.await(() -> row(activity, "alice01") != null);
		assertTrue(shows(row(activity, "alice01"), R.id.ibFriendslistItem_AuthorizePositive));
		assertEquals(activity.getString(R.string.friends_friendshiprequestsseen), ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void pushWithoutPendingRequestsShowsNoRequestToast() throws Exception {
		users.requestFriendship("alice01", "bobby01");
		FriendsActivity activity = open("alice01");
		startPush("alice01");
		int before = polls();
		users.accept("bobby01", "alice01");
		// Accepting is followed by a PollingRequest; waiting for a new one shows the push was
		// handled.
		StandInUsers.await(() -> polls() > before);
		// The 500 ms pause and the looper idle let any toast posted after the poll appear before
		// the check for no toast.
		Thread.sleep(500);
		shadowOf(Looper.getMainLooper()).idle();
		assertNull(ShadowToast.getLatestToast());
		assertNotNull(row(activity, "bobby01"));
	}

	@Test
	public void pushOfAFriendsPositionMovesHim() throws Exception {
		users.befriend("bobby01", "carol01");
		FriendsActivity activity = open("bobby01");
		assertEquals(Color.RED, nameColor(row(activity, "carol01")));
		startPush("bobby01");
		users.publishPosition("carol01", 2, 7.25, 3.5, "R1");
		// This waits until the pushed position turns the name green, then checks the stored
		// coordinates and floor.
		StandInUsers.await(() -> nameColor(row(activity, "carol01")) == Color.rgb(50, 170, 50));
		// The friend is the only row, so adapter item 0 is that friend.
		Friend carol = ((FriendColorItem) activity.adapter.getItem(0)).getFriend();
		assertEquals(7.25, carol.location.xCoord, 0);
		assertEquals(2, carol.floor);
	}
}
