package de.dalremex.unipin.standin;

/*
 * STAND-IN, not part of the app: a small replacement for the UniPIN map server, written from the
 * requests the client code sends (XmlRequestBuilder) and the answers Util/XmlReader reads.
 * It keeps its state in memory (accounts with their key and e-mail blobs, friendships with their
 * pending/accepted state, positions, queued chat messages, learning groups, map error reports)
 * and computes every answer from the requests it gets.
 *
 * HTTPS (self-signed certificate made by keytool at start) on the given port:
 *   POST /usermanager, /infoserver, /updatecheck, /beaconposestimate  URL-encoded XML, answered
 *        with one URL-encoded <Response> document (see XmlReader)
 *   GET or POST /mapdata/<file>, /mapdata/Layer<n>/<z>/<y>/<x>.png   files of the map data set
 *   GET or POST /files/navmap.cmf, /navmap/ntnavmap.cmf              the tile archive
 *   GET /avatar/<md5>                                                 a plain square in a colour
 *                                                                     taken from the hash
 *   POST /video.php   a route (RoutingResponse XML) for the route video; answers {"url": ...}
 *        pointing at GET /video/<n>, which serves that route back: the stand-in renders no video
 * Push channel: raw TCP on port 51413 (int32 1 + 64 bytes user id to log in, int32 0 keep-alive;
 * the server sends 192-byte frames: int32 type + zero padding).
 */

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.KeyStore;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.Executors;

import javax.imageio.ImageIO;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManagerFactory;
import javax.xml.parsers.DocumentBuilderFactory;

public final class StandInServer {

	public static final int PUSH_PORT = 51413;
	static final char[] STORE_PASSWORD = "standin".toCharArray();

	/** A friendship as one side sees it. */
	public static final class Edge {
		public String status; // SENDING, RECEIVING, AUTHORIZED
		public String name = ""; // the other's name, encrypted for the owner
		public String alias = "";
		public String email = "";
		public int visibility; // 1: owner shows the other on his map, 2: the other may see the owner
	}

	public static final class ChatEntry {
		public String from, message, date;
	}

	public static final class Account {
		public final String id; // sha256 of the user name
		String salt, verifier;
		public String publicKey, privateKey, email;
		public double x, y;
		public int floor;
		public String room, date; // null: no position yet
		public final Map<String, Edge> friends = new LinkedHashMap<String, Edge>();
		public final List<ChatEntry> inbox = new ArrayList<ChatEntry>();

		Account(String id) {
			this.id = id;
		}
	}

	public static final class Group {
		public int id, floor, ttl;
		public String owner, name, room;
		public double x, y;
	}

	/** State, keyed by the sha256 user id. Lock on the server to read it while it runs. */
	public final Map<String, Account> accounts = new LinkedHashMap<String, Account>();
	public final List<Group> groups = new ArrayList<Group>();
	public final List<String> reports = new ArrayList<String>();
	/** The routes posted for a route video, in order; /video/<n> serves route n. */
	public final List<byte[]> videos = new ArrayList<byte[]>();
	/** Each request's root element name (with "/" + the InfoRequest child for /infoserver), in order. */
	public final List<String> received = Collections.synchronizedList(new ArrayList<String>());
	private int nextGroupId = 1;

	private final File mapData;
	private HttpsServer https;
	private ServerSocket pushSocket;
	private final Map<String, OutputStream> pushClients = new HashMap<String, OutputStream>();
	private final SecureRandom random = new SecureRandom();

	private StandInServer(File mapData) {
		this.mapData = mapData;
	}

	/**
	 * Starts the server: HTTPS on httpsPort (0 picks a free one), push on 51413.
	 * mapData is the directory of the map data set (src/main/mapdata).
	 */
	public static StandInServer start(int httpsPort, File mapData) throws Exception {
		StandInServer server = new StandInServer(mapData);
		File store = keyStore();
		KeyStore ks = KeyStore.getInstance("PKCS12");
		try (InputStream in = new FileInputStream(store)) {
			ks.load(in, STORE_PASSWORD);
		}
		KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
		kmf.init(ks, STORE_PASSWORD);
		SSLContext ssl = SSLContext.getInstance("TLS");
		ssl.init(kmf.getKeyManagers(), null, null);
		server.https = HttpsServer.create(new InetSocketAddress(httpsPort), 0);
		server.https.setHttpsConfigurator(new HttpsConfigurator(ssl));
		server.https.createContext("/", server::handle);
		server.https.setExecutor(Executors.newCachedThreadPool(daemons()));
		server.https.start();
		server.pushSocket = new ServerSocket();
		server.pushSocket.setReuseAddress(true);
		try {
			server.pushSocket.bind(new InetSocketAddress(PUSH_PORT));
		} catch (IOException e) {
			// another stand-in (another test JVM) holds the app's fixed push port: run without push
			System.err.println("stand-in: push port " + PUSH_PORT + " busy, push channel off: " + e);
			server.pushSocket.close();
			return server;
		}
		Thread accept = new Thread(server::acceptPush, "standin-push");
		accept.setDaemon(true);
		accept.start();
		return server;
	}

	public int port() {
		return https.getAddress().getPort();
	}

	/** The value for the pref de.dalremex.unipin.HttpServerAddress. */
	public String url() {
		return "https://localhost:" + port();
	}

	public void stop() {
		https.stop(0);
		try {
			pushSocket.close();
		} catch (IOException e) {
		}
		synchronized (pushClients) {
			for (OutputStream out : pushClients.values())
				try {
					out.close();
				} catch (IOException e) {
				}
			pushClients.clear();
		}
	}

	/** Push clients logged in now, by user id. */
	public boolean pushConnected(String id) {
		synchronized (pushClients) {
			return pushClients.containsKey(id);
		}
	}

	/**
	 * Makes this JVM trust the stand-in's certificate: the default socket factory of
	 * HttpsURLConnection then takes it. Call once before the app connects.
	 */
	public static void trust() throws Exception {
		KeyStore ks = KeyStore.getInstance("PKCS12");
		try (InputStream in = new FileInputStream(keyStore())) {
			ks.load(in, STORE_PASSWORD);
		}
		TrustManagerFactory tmf = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
		tmf.init(ks);
		SSLContext ssl = SSLContext.getInstance("TLS");
		ssl.init(null, tmf.getTrustManagers(), null);
		HttpsURLConnection.setDefaultSSLSocketFactory(ssl.getSocketFactory());
	}

	/** The key store with the self-signed certificate, made by keytool once per machine start. */
	static synchronized File keyStore() throws Exception {
		File dir = new File(System.getProperty("java.io.tmpdir"), "unipin-standin");
		File store = new File(dir, "standin.p12");
		if (store.isFile())
			return store;
		dir.mkdirs();
		File part = new File(dir, "standin-" + ProcessHandle.current().pid() + ".p12");
		String keytool = new File(System.getProperty("java.home"), "bin/keytool").getPath();
		Process p = new ProcessBuilder(keytool, "-genkeypair", "-keyalg", "RSA", "-keysize", "2048",
				"-alias", "standin", "-dname", "CN=localhost", "-ext", "SAN=dns:localhost,ip:127.0.0.1",
				"-validity", "30", "-storetype", "PKCS12", "-keystore", part.getPath(),
				"-storepass", new String(STORE_PASSWORD), "-keypass", new String(STORE_PASSWORD))
				.redirectErrorStream(true).start();
		byte[] out = p.getInputStream().readAllBytes();
		if (p.waitFor() != 0)
			throw new IOException("keytool failed: " + new String(out));
		if (!part.renameTo(store) && !store.isFile())
			throw new IOException("cannot store " + store);
		return store;
	}

	private static java.util.concurrent.ThreadFactory daemons() {
		return r -> {
			Thread t = new Thread(r, "standin-https");
			t.setDaemon(true);
			return t;
		};
	}

	// ---------------------------------------------------------------- HTTPS

	private void handle(HttpExchange ex) throws IOException {
		try {
			String path = ex.getRequestURI().getPath();
			byte[] body = ex.getRequestBody().readAllBytes();
			if (path.startsWith("/mapdata/"))
				sendFile(ex, new File(mapData, path.substring("/mapdata/".length())));
			else if (path.equals("/files/navmap.cmf") || path.equals("/navmap/ntnavmap.cmf"))
				sendFile(ex, new File(mapData, "ntnavmap.cmf"));
			else if (path.startsWith("/avatar/"))
				sendAvatar(ex, path.substring("/avatar/".length()));
			else if (path.equals("/video.php"))
				sendVideoUrl(ex, body);
			else if (path.matches("/video/\\d+") && Integer.parseInt(path.substring(7)) < videos.size())
				send(ex, 200, videos.get(Integer.parseInt(path.substring(7))), "application/xml");
			else if (path.equals("/usermanager") || path.equals("/infoserver")
					|| path.equals("/updatecheck") || path.equals("/beaconposestimate"))
				sendXml(ex, answer(path, URLDecoder.decode(new String(body, StandardCharsets.UTF_8), "UTF-8")));
			else
				send(ex, 404, new byte[0], "text/plain");
		} catch (Exception e) {
			e.printStackTrace();
			send(ex, 500, new byte[0], "text/plain");
		} finally {
			ex.close();
		}
	}

	private static void send(HttpExchange ex, int code, byte[] data, String type) throws IOException {
		ex.getResponseHeaders().set("Content-Type", type);
		ex.sendResponseHeaders(code, data.length == 0 ? -1 : data.length);
		if (data.length > 0)
			ex.getResponseBody().write(data);
	}

	private void sendFile(HttpExchange ex, File file) throws IOException {
		if (!file.getCanonicalPath().startsWith(mapData.getCanonicalPath()) || !file.isFile()) {
			send(ex, 404, new byte[0], "text/plain");
			return;
		}
		byte[] data = Files.readAllBytes(file.toPath());
		String range = ex.getRequestHeaders().getFirst("Range");
		int from = 0;
		if (range != null && range.startsWith("bytes=") && range.endsWith("-"))
			from = Integer.parseInt(range.substring(6, range.length() - 1));
		if (from > 0) {
			ex.getResponseHeaders().set("Content-Range", "bytes " + from + "-" + (data.length - 1) + "/" + data.length);
			byte[] rest = java.util.Arrays.copyOfRange(data, Math.min(from, data.length), data.length);
			send(ex, 206, rest, "application/octet-stream");
		} else
			send(ex, 200, data, file.getName().endsWith(".png") ? "image/png" : "application/octet-stream");
	}

	private static void sendAvatar(HttpExchange ex, String hash) throws IOException {
		int rgb = (int) (Long.parseLong((hash + "000000").substring(0, 6), 16));
		BufferedImage image = new BufferedImage(80, 80, BufferedImage.TYPE_INT_RGB);
		java.awt.Graphics g = image.getGraphics();
		g.setColor(new Color(rgb));
		g.fillRect(0, 0, 80, 80);
		ByteArrayOutputStream png = new ByteArrayOutputStream();
		ImageIO.write(image, "png", png);
		send(ex, 200, png.toByteArray(), "image/png");
	}

	private synchronized void sendVideoUrl(HttpExchange ex, byte[] route) throws Exception {
		Element root = DocumentBuilderFactory.newInstance().newDocumentBuilder()
				.parse(new ByteArrayInputStream(new String(route, StandardCharsets.UTF_8).split("\u0017")[0].trim()
						.getBytes(StandardCharsets.UTF_8))).getDocumentElement();
		received.add(root.getTagName());
		videos.add(route);
		String url = url() + "/video/" + (videos.size() - 1);
		send(ex, 200, ("{\"url\":\"" + url + "\"}").getBytes(StandardCharsets.UTF_8), "application/json");
	}

	private static void sendXml(HttpExchange ex, String xml) throws IOException {
		send(ex, 200, URLEncoder.encode(xml, "UTF-8").getBytes(StandardCharsets.UTF_8),
				"application/x-www-form-urlencoded");
	}

	// ---------------------------------------------------------------- answers

	private String answer(String path, String body) throws Exception {
		Answer a = new Answer();
		for (String doc : body.split("\u0017")) {
			if (doc.trim().isEmpty())
				continue;
			Document d = DocumentBuilderFactory.newInstance().newDocumentBuilder()
					.parse(new ByteArrayInputStream(doc.trim().getBytes(StandardCharsets.UTF_8)));
			Element root = d.getDocumentElement();
			synchronized (this) {
				switch (path) {
				case "/usermanager":
					received.add(root.getTagName());
					userManager(root, a);
					break;
				case "/infoserver":
					Element q = first(root, null);
					received.add("InfoRequest/" + (q == null ? "" : q.getTagName()));
					InfoServer.answer(this, q, a);
					break;
				case "/updatecheck":
					received.add(root.getTagName());
					for (String f : new String[] { "MapBoundaries.xml", "Rooms.xml", "NavDataBase.byf", "Measurements.xml" })
						a.element("File", "name", f, "size", String.valueOf(new File(mapData, f).length()));
					break;
				case "/beaconposestimate":
					received.add(root.getTagName());
					InfoServer.localize(this, root, a);
					break;
				}
			}
		}
		return a.toString();
	}

	File mapData() {
		return mapData;
	}

	void report(String text) {
		reports.add(text);
	}

	static Element first(Element parent, String name) {
		NodeList list = parent.getChildNodes();
		for (int i = 0; i < list.getLength(); i++) {
			Node n = list.item(i);
			if (n instanceof Element && (name == null || ((Element) n).getTagName().equals(name)))
				return (Element) n;
		}
		return null;
	}

	static List<Element> all(Element parent, String name) {
		List<Element> found = new ArrayList<Element>();
		NodeList list = parent.getChildNodes();
		for (int i = 0; i < list.getLength(); i++) {
			Node n = list.item(i);
			if (n instanceof Element && ((Element) n).getTagName().equals(name))
				found.add((Element) n);
		}
		return found;
	}

	private String hash(String salt, String password) throws Exception {
		byte[] d = MessageDigest.getInstance("SHA-256").digest((salt + password).getBytes(StandardCharsets.UTF_8));
		StringBuilder b = new StringBuilder();
		for (byte x : d)
			b.append(String.format("%02x", x));
		return b.toString();
	}

	private void userManager(Element root, Answer a) throws Exception {
		String op = root.getTagName();
		Element login = first(root, "login");
		if (login == null) {
			a.message("ERROR", "Malformed request");
			return;
		}
		String id = login.getAttribute("username");
		String password = login.getAttribute("password");
		if (op.equals("registerUser")) {
			if (id.length() != 64 || password.isEmpty()) {
				a.message("ERROR", "Invalid user name or password");
			} else if (accounts.containsKey(id)) {
				a.message("ERROR", "This user name is already taken");
			} else {
				Account acc = new Account(id);
				acc.salt = Long.toHexString(random.nextLong());
				acc.verifier = hash(acc.salt, password);
				acc.publicKey = login.getAttribute("publickey");
				acc.privateKey = login.getAttribute("privatekey");
				acc.email = login.getAttribute("email");
				accounts.put(id, acc);
				a.message("SUCCESS", "Account created");
			}
			return;
		}
		Account me = accounts.get(id);
		if (me == null || !me.verifier.equals(hash(me.salt, password))) {
			a.message("ERROR", "Wrong user name or password");
			return;
		}
		switch (op) {
		case "getPrivateKeyOfUser":
			a.element("PrivateKey", "value", me.privateKey);
			break;
		case "getEmail": {
			Account other = accounts.get(first(root, "friend").getAttribute("friendname"));
			if (other == null || (other != me && !isFriend(me, other.id)))
				a.message("ERROR", "Unknown user");
			else
				a.element("Email", "value", other.email);
			break;
		}
		case "getPublicKeyOfUser": {
			String otherId = first(root, "friend").getAttribute("username");
			Account other = accounts.get(otherId);
			if (other == null)
				a.message("ERROR", "Unknown user");
			else
				a.element("PublicKey", "username", otherId, "value", other.publicKey);
			break;
		}
		case "editAccount": {
			Element nd = first(root, "newData");
			if (!nd.getAttribute("password").isEmpty()) {
				me.salt = Long.toHexString(random.nextLong());
				me.verifier = hash(me.salt, nd.getAttribute("password"));
			}
			if (!nd.getAttribute("privatekey").isEmpty())
				me.privateKey = nd.getAttribute("privatekey");
			if (!nd.getAttribute("email").isEmpty())
				me.email = nd.getAttribute("email");
			a.message("SUCCESS", "Account changed");
			break;
		}
		case "deleteUser":
			accounts.remove(id);
			for (Account other : accounts.values()) {
				other.friends.remove(id);
				other.inbox.removeIf(m -> m.from.equals(id));
			}
			groups.removeIf(g -> g.owner.equals(id));
			a.message("SUCCESS", "Account deleted");
			break;
		default:
			Social.answer(this, me, op, root, a);
		}
	}

	boolean isFriend(Account me, String otherId) {
		Edge e = me.friends.get(otherId);
		return e != null && e.status.equals("AUTHORIZED");
	}

	int newGroupId() {
		return nextGroupId++;
	}

	String now() {
		return new SimpleDateFormat("yyyy-MM-dd_HH:mm:ss", Locale.GERMAN).format(new Date());
	}

	// ---------------------------------------------------------------- push

	private void acceptPush() {
		while (!pushSocket.isClosed()) {
			try {
				Socket s = pushSocket.accept();
				Thread t = new Thread(() -> readPush(s), "standin-push-client");
				t.setDaemon(true);
				t.start();
			} catch (IOException e) {
				return;
			}
		}
	}

	private void readPush(Socket s) {
		String id = null;
		try {
			DataInputStream in = new DataInputStream(s.getInputStream());
			while (true) {
				int type = in.readInt();
				if (type == 1) {
					byte[] name = new byte[64];
					in.readFully(name);
					id = new String(name, StandardCharsets.US_ASCII);
					synchronized (pushClients) {
						pushClients.put(id, s.getOutputStream());
					}
				}
			}
		} catch (IOException e) {
			if (id != null)
				synchronized (pushClients) {
					pushClients.remove(id);
				}
			try {
				s.close();
			} catch (IOException e2) {
			}
		}
	}

	/** Sends a frame of the given type (3 position, 4 friendship request, 5 chat) to a user, if connected. */
	void push(String id, int type) {
		synchronized (pushClients) {
			OutputStream out = pushClients.get(id);
			if (out == null)
				return;
			byte[] frame = new byte[192];
			frame[0] = (byte) (type >>> 24);
			frame[1] = (byte) (type >>> 16);
			frame[2] = (byte) (type >>> 8);
			frame[3] = (byte) type;
			try {
				out.write(frame);
				out.flush();
			} catch (IOException e) {
				pushClients.remove(id);
			}
		}
	}

	// ---------------------------------------------------------------- main

	/** Starts the stand-in: args [https port (default 443, the app's)] [map data dir (default src/main/mapdata)]. */
	public static void main(String[] args) throws Exception {
		int port = args.length > 0 ? Integer.parseInt(args[0]) : 443;
		File data = new File(args.length > 1 ? args[1] : "src/main/mapdata");
		StandInServer server = start(port, data);
		System.out.println("UniPIN stand-in server at " + server.url() + ", push on port " + PUSH_PORT
				+ ", map data from " + data.getAbsolutePath() + ", certificate in " + keyStore());
		Thread.currentThread().join();
	}
}
