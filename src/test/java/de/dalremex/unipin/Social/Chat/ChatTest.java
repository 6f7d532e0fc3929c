package de.dalremex.unipin.Social.Chat;

import static de.dalremex.unipin.Friends.StandInUsers.id;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.os.Vibrator;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import de.dalremex.unipin.Friends.FriendsActivity;
import de.dalremex.unipin.Friends.StandInUsers;
import de.dalremex.unipin.Main.IndoorNavMap;
import de.dalremex.unipin.Main.MapScrollApplication;
import de.dalremex.unipin.R;
import de.dalremex.unipin.Util.XmlRequestBuilder;
import de.dalremex.unipin.crypto.RsaCipher;
import de.dalremex.unipin.standin.StandInServer.ChatEntry;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class ChatTest {

	private StandInUsers users;
	/**
	 * Null until startChatService runs; tearDown only touches the service when a test started one.
	 */
	private ServiceController<ChatService> service;

	@Before
	public void setUp() throws Exception {
		users = new StandInUsers("alice01", "bobby01");
		// Without the friendship bobby01 has no row, and so no chat button, on the friends screen.
		users.befriend("alice01", "bobby01");
		// The login is what asks for the ChatService that startChatService builds later.
		users.login("alice01");
		MapScrollApplication.playSound = false; // the sound setting off: the host has no ringtone to play
	}

	@After
	public void tearDown() throws Exception {
		if (service != null) {
			awaitServiceIdle(); // its queued requests are built before the next test builds its own
			service.get().timer.cancel(); // and no resend of this test's messages runs in the next test
			service.destroy();
		}
		users.stop();
	}

	/** Starts the ChatService the login asked for. */
	private void startChatService() {
		// Robolectric records started services without running them, so the ChatService intent is
		// picked out of the recorded ones and the service is built from it, extras included.
		for (Intent i : shadowOf(users.app).getAllStartedServices())
			if (i.getComponent().getClassName().equals(ChatService.class.getName())) {
				// startCommand(0, 1) delivers that intent with no flags and start id 1, as for a
				// first start.
				service = Robolectric.buildService(ChatService.class, i).create().startCommand(0, 1);
				return;
			}
		throw new AssertionError("the login started no ChatService");
	}

	/**
	 * Waits until the chat service has done the work asked of it so far, the queued broadcasts
	 * included: XmlRequestBuilder's calls must not overlap, so the test builds a request only then.
	 */
	private void awaitServiceIdle() throws InterruptedException {
		// Idling the main looper first hands queued broadcasts to the service, which may post more
		// work to its handler.
		shadowOf(Looper.getMainLooper()).idle();
		CountDownLatch idle = new CountDownLatch(1);
		// The handler runs posts in order, so the countdown runs only after everything queued
		// before it; a wait over 10 seconds fails the test.
		service.get().handler.post(idle::countDown);
		assertTrue(idle.await(10, TimeUnit.SECONDS));
	}

	private FriendsActivity friends() {
		return Robolectric.buildActivity(FriendsActivity.class).setup().get();
	}

	/** Opens the chat with bobby01 from his row on the friends screen. */
	private ActivityController<ChatActivity> openChat() {
		FriendsActivity friends = friends();
		StandInUsers.row(friends, "bobby01").findViewById(R.id.ibFriendslistItem_Chat).performClick();
		// The ChatActivity is built from the very intent the friends screen started, so it opens
		// exactly as from the click.
		return Robolectric.buildActivity(ChatActivity.class, shadowOf(friends).getNextStartedActivity()).setup();
	}

	private static List<String> shown(ChatActivity chat) {
		// Idled first so pending adapter updates on the main thread reach the list.
		shadowOf(Looper.getMainLooper()).idle();
		ListView list = (ListView) chat.findViewById(R.id.chatlist_listview);
		List<String> texts = new ArrayList<String>();
		// Each row is inflated afresh with no view to reuse and its text read, so the result keeps
		// the adapter's order.
		for (int i = 0; i < list.getAdapter().getCount(); i++)
			texts.add(((TextView) list.getAdapter().getView(i, null, list).findViewById(R.id.chatlist_item_text)).getText().toString());
		return texts;
	}

	private static void send(ChatActivity chat, String text) {
		((EditText) chat.findViewById(R.id.chatlist_input_field)).setText(text);
		chat.findViewById(R.id.chatlist_send).performClick();
	}

	private List<ChatEntry> inbox(String name) {
		// Locked on the server and copied, so the list can't change under the caller while the
		// server delivers messages.
		synchronized (users.server) {
			return new ArrayList<ChatEntry>(users.server.accounts.get(id(name)).inbox);
		}
	}

	private File chatLog(String name) {
		// Logs live in a directory named by alice01's id, one file per partner id; with "unread"
		// appended the name holds messages not yet delivered, as unsentMessageIsKeptAndResent
		// shows.
		return new File(users.app.getDir(id("alice01"), Context.MODE_PRIVATE), name);
	}

	@Test
	public void sendEncryptsAndShowsTheMessageButNotAnEmptyOne() throws Exception {
		startChatService();
		ChatActivity chat = openChat().get();
		// The empty text goes first and must leave no row, so only "Hello Bob" may be shown.
		send(chat, "");
		send(chat, "Hello Bob");
		assertEquals(List.of("Hello Bob"), shown(chat));
		StandInUsers.await(() -> inbox("bobby01").size() == 1);
		// The inbox holds the message as sent, which only bobby01's private key turns back into
		// the text.
		assertEquals("Hello Bob", RsaCipher.decrypt(inbox("bobby01").get(0).message, users.keys.get("bobby01").getPrivate()));
		// The log is written off the main thread, so it is polled rather than checked at once.
		StandInUsers.await(() -> chatLog(id("bobby01")).length() > 0);
	}

	/** A message bobby01 sends to alice01, as his ChatService sends it. */
	private void fromBob(String text) {
		// Built as bobby01's side would build it: sent by him, not yet delivered, and encrypted
		// below with alice01's public key so her service can read it.
		ChatMessage message = new ChatMessage(text, id("bobby01"), id("alice01"), MessageDirection.SENT, MessageStatus.UNSENT);
		users.post(XmlRequestBuilder.buildSendMessageRequest(message, id("bobby01"), IndoorNavMap.sha256(StandInUsers.PASSWORD),
				id("alice01"), users.keys.get("alice01").getPublic()));
	}

	@Test
	public void receivedMessageIsNotifiedKeptInTheHistoryAndShownInTheOpenChat() throws Exception {
		// Posted before the service starts, so the service's first fetch finds it.
		fromBob("Hi Alice,\nroom P7?");
		startChatService();
		awaitServiceIdle(); // the service fetches on its handler thread
		NotificationManager manager = (NotificationManager) users.app.getSystemService(Context.NOTIFICATION_SERVICE);
		List<Notification> posted = shadowOf(manager).getAllNotifications();
		assertEquals(1, posted.size());
		// The notification shows the sender's name, a colon and the whole text, line break
		// included.
		assertEquals("bobby01: Hi Alice,\nroom P7?", shadowOf(posted.get(0)).getContentText().toString());
		assertEquals(500, shadowOf((Vibrator) users.app.getSystemService(Context.VIBRATOR_SERVICE)).getMilliseconds());

		// Rebuilding the service makes the chat screen load the history from the log file.
		service.destroy();
		startChatService();
		ChatActivity chat = openChat().get();
		assertEquals(List.of("Hi Alice,\nroom P7?"), shown(chat)); // the whole text comes back from the log

		// Drains the new service first, since fromBob builds a request and those builds must not
		// overlap.
		awaitServiceIdle();
		fromBob("Still there?");
		users.app.sendBroadcast(new Intent("de.dalremex.unipin.Chat.GetNewChatMessages")); // as a chat push frame does
		StandInUsers.await(() -> shown(chat).size() == 2);
		assertEquals("Still there?", shown(chat).get(1));
		// The first notification still carries the first message.
		assertEquals("bobby01: Hi Alice,\nroom P7?", shadowOf(shadowOf(manager).getAllNotifications().get(0)).getContentText().toString());
	}

	@Test
	public void unsentMessageIsKeptAndResent() throws Exception {
		startChatService();
		ActivityController<ChatActivity> chat = openChat();
		awaitServiceIdle();
		// Ending the friendship on bobby01's side makes the server refuse the next message, so it
		// stays undelivered.
		users.post(XmlRequestBuilder.buildDeleteFriendshipRequest(id("bobby01"), IndoorNavMap.sha256(StandInUsers.PASSWORD), id("alice01")));
		send(chat.get(), "Are you there?");
		StandInUsers.await(() -> chatLog(id("bobby01") + "unread").length() > 0);
		// Nothing reached bobby01; the message waits in the unread log instead.
		assertEquals(0, inbox("bobby01").size());

		users.befriend("alice01", "bobby01");
		// Pausing and resuming the chat is what triggers the resend once the friendship is back.
		chat.pause().resume();
		StandInUsers.await(() -> inbox("bobby01").size() == 1);
		// Once delivered, the message leaves the unread log empty.
		StandInUsers.await(() -> chatLog(id("bobby01") + "unread").length() == 0);
		// Resumed again so the list reloads and shows the resent message once.
		chat.pause().resume();
		assertEquals(List.of("Are you there?"), shown(chat.get()));
	}

	@Test
	public void deleteChatHistory() throws Exception {
		startChatService();
		send(openChat().get(), "Hello Bob");
		StandInUsers.await(() -> chatLog(id("bobby01")).length() > 0);

		FriendsActivity friends = friends();
		// The settings button on bobby01's row opens a dialog whose delete button asks for
		// confirmation in a second dialog.
		StandInUsers.row(friends, "bobby01").findViewById(R.id.ibFriendslistItem_Settings).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.btnDeleteChatLog).performClick();
		AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
		confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// The confirmed delete empties the log file, and a fresh chat screen shows no rows.
		StandInUsers.await(() -> chatLog(id("bobby01")).length() == 0);
		assertEquals(List.of(), shown(openChat().get()));
	}
}
