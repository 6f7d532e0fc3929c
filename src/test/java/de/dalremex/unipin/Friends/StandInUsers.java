package de.dalremex.unipin.Friends;

import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.os.Looper;
import android.util.Base64;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import de.dalremex.unipin.Main.IndoorNavMap;
import de.dalremex.unipin.Main.MapScrollApplication;
import de.dalremex.unipin.R;
import de.dalremex.unipin.Util.XmlRequestBuilder;
import de.dalremex.unipin.crypto.AesDecryptor;
import de.dalremex.unipin.crypto.RsaCipher;
import de.dalremex.unipin.standin.StandInServer;

import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.function.BooleanSupplier;

import static org.robolectric.Shadows.shadowOf;

/**
 * Test support: the stand-in server, users registered with the app's own request code, login
 * through MapScrollApplication.login, and requests sent in the name of a user not logged in.
 */
public final class StandInUsers {

	/**
	 * The one password every user shares; requests only ever carry its SHA-256 hash, and the same
	 * hash goes into each user's AES setup.
	 */
	public static final String PASSWORD = "secret-pw";

	public StandInServer server;
	public MapScrollApplication app;
	/**
	 * Each user's RSA key pair by plain name; requestFriendship and accept look up both sides
	 * here, so a name not given to the constructor makes keys.get return null and the call throws.
	 */
	public final Map<String, KeyPair> keys = new HashMap<String, KeyPair>();

	public StandInUsers(String... names) throws Exception {
		waitForPushPort();
		// Port 0 lets the server pick a free port; url() then carries that port, which is why the
		// preference below is written only after start.
		server = StandInServer.start(0, new File("src/main/mapdata"));
		StandInServer.trust();
		app = (MapScrollApplication) RuntimeEnvironment.getApplication();
		app.getSharedPreferences("UNIPINprefs", Context.MODE_PRIVATE).edit()
				.putString("de.dalremex.unipin.HttpServerAddress", server.url())
				.putString("de.dalremex.unipin.ServerAddress", "localhost").commit();
		// Robolectric has already created the application once with the old preferences; calling
		// onCreate again makes it pick up the new addresses.
		app.onCreate();
		// statics left by earlier tests in this JVM, as a new process would have them
		MapScrollApplication.routeTarget = null;
		MapScrollApplication.openChatPartner = null;
		MapScrollApplication.friendRequestsSeen = false;
		// One generator serves every user; each generateKeyPair still gives a new 2048-bit pair,
		// so no two users share keys, but each pair adds to setup time.
		KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
		generator.initialize(2048);
		for (String name : names) {
			KeyPair pair = generator.generateKeyPair();
			// The private key is stored on the server encrypted with an AES cipher set up from the
			// user's id and password hash, the same two values a later login has.
			AesDecryptor aes = new AesDecryptor();
			aes.init(id(name), IndoorNavMap.sha256(PASSWORD));
			// Registration sends id, password hash, the e-mail encrypted with the user's own
			// public key and both keys in URL-safe Base64; the reply is ignored, so a failed
			// registration shows only later, e.g. when login asserts.
			post(XmlRequestBuilder.buildRegisterUserRequest(id(name), IndoorNavMap.sha256(PASSWORD),
					RsaCipher.encrypt(name + "@example.org", pair.getPublic()),
					Base64.encodeToString(pair.getPublic().getEncoded(), Base64.URL_SAFE),
					Base64.encodeToString(aes.encrypt(pair.getPrivate().getEncoded()), Base64.URL_SAFE)));
			// The pair is kept only after the post, so keys lists exactly the names registered.
			keys.put(name, pair);
		}
	}

	/** Another test JVM may hold the app's fixed push port for a while: wait until it is free. */
	private static void waitForPushPort() throws InterruptedException {
		// Up to 300 tries one second apart, about five minutes; if the port never frees, the loop
		// simply ends and setup carries on.
		for (int i = 0; i < 300; i++) {
			try (ServerSocket probe = new ServerSocket()) {
				// Reuse lets the probe bind while a closed connection on the port is still in
				// TIME_WAIT, so only a live listener makes it wait.
				probe.setReuseAddress(true);
				// The probe is closed at once by try-with-resources, so the port is free again
				// when it is needed.
				probe.bind(new InetSocketAddress(StandInServer.PUSH_PORT));
				return;
			} catch (IOException e) {
				Thread.sleep(1000);
			}
		}
	}

	/**
	 * The same hash is used at registration, so every helper can name a user by plain name.
	 */
	public static String id(String name) {
		return IndoorNavMap.sha256(name);
	}

	public void login(String name) {
		// Fails the test at once if login returns false.
		assertTrue(app.login(name, IndoorNavMap.sha256(PASSWORD), null));
	}

	public String post(String xml) {
		// networkService is static and set up by the application, so this works only after the
		// constructor's onCreate; the reply text is returned unparsed.
		return MapScrollApplication.networkService.postRequest(xml, "/usermanager");
	}

	/** What user "from" sends to make friends with "to", built as AddFriendOkListener builds it. */
	public String requestFriendship(String from, String to) {
		// Each name is encrypted for whoever reads it: the sender's name and e-mail with the
		// receiver's key, the receiver's name, twice, with the sender's key.
		return post(XmlRequestBuilder.buildFriendshipRequestRequest(id(from), IndoorNavMap.sha256(PASSWORD), id(to),
				RsaCipher.encrypt(from, keys.get(to).getPublic()), RsaCipher.encrypt(to, keys.get(from).getPublic()),
				RsaCipher.encrypt(to, keys.get(from).getPublic()), RsaCipher.encrypt(from + "@example.org", keys.get(to).getPublic())));
	}

	/** Makes "a" and "b" friends who show each other on the map and may see each other. */
	public void befriend(String a, String b) {
		// The request must exist before it can be accepted, and each side sets its own flags, so
		// both showEachOther calls are needed.
		requestFriendship(a, b);
		accept(b, a);
		showEachOther(a, b);
		showEachOther(b, a);
	}

	/** "user" accepts the request of "requester", as AuthorizeClickListener sends it. */
	public void accept(String user, String requester) {
		// The accepting user's name and e-mail are encrypted with the requester's public key, so
		// the requester can read who accepted.
		post(XmlRequestBuilder.buildFriendshipAuthorizationRequest(id(user), IndoorNavMap.sha256(PASSWORD), id(requester),
				RsaCipher.encrypt(user, keys.get(requester).getPublic()), RsaCipher.encrypt(user + "@example.org", keys.get(requester).getPublic()), 1));
	}

	/** "owner" shows "other" on his map and lets him see his position, as the settings send it. */
	public void showEachOther(String owner, String other) {
		// 3 is both flags, 1 and 2, together.
		setVisibility(owner, other, 3);
	}

	/** "owner" sets his flags for "other" (1: shows him on the map, 2: lets him see the owner), as the settings send them. */
	public void setVisibility(String owner, String other, int visibility) {
		// A list of one pair, so only the owner's flags for "other" are sent.
		ArrayList<NameIndexPair> flags = new ArrayList<NameIndexPair>();
		flags.add(new NameIndexPair(id(other), visibility));
		post(XmlRequestBuilder.buildChangeLocationAccessRequest(id(owner), IndoorNavMap.sha256(PASSWORD), flags));
	}

	public void publishPosition(String name, int floor, double x, double y, String room) {
		// Sent with the user's id and password hash, so no login is needed for it.
		post(XmlRequestBuilder.buildPublishPositionRequest(id(name), IndoorNavMap.sha256(PASSWORD), floor, x, y, room));
	}

	/** Runs the main looper until the condition holds (work of other threads included), at most 10 s. */
	public static void await(BooleanSupplier condition) throws InterruptedException {
		// 200 rounds of idle plus a 50 ms sleep give about 10 s; the sleep lets the network and
		// server threads get on between idles.
		for (int i = 0; i < 200 && !condition.getAsBoolean(); i++) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(50);
		}
		// A last idle runs what the finishing work posted; the condition is then asserted, so a
		// timeout fails the test.
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(condition.getAsBoolean());
	}

	/** The row of the friends list that shows this text in the view nameId, null if none. */
	public static View row(FriendsActivity activity, int nameId, String shown) {
		// Idles first so pending adapter updates reach the list.
		shadowOf(Looper.getMainLooper()).idle();
		ListView list = (ListView) activity.findViewById(R.id.friendslist_listview);
		// The list has no window here, so it is measured and laid out by hand at 480 by 800;
		// without this it has no children, and rows beyond those 800 px are never made, so a
		// friend far down is not found.
		list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
		list.layout(0, 0, 480, 800);
		for (int i = 0; i < list.getChildCount(); i++) {
			TextView name = (TextView) list.getChildAt(i).findViewById(nameId);
			// Exact text match; the first matching row wins.
			if (name != null && name.getText().toString().equals(shown))
				return list.getChildAt(i);
		}
		return null;
	}

	public static View row(FriendsActivity activity, String shown) {
		return row(activity, R.id.tvFriendslistItem_Name, shown);
	}

	public void stop() {
		server.stop();
	}
}
