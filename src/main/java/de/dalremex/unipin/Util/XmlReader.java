/*
 * Parses each server answer, or each local map data file, into a flat list of child elements. Each
 * element is an attribute map whose "" key holds the tag name. The public parsers filter that list
 * by tag name and turn the attributes into result objects. The Message elements become the result
 * items. Friend and account fields are decrypted with RSA, and public keys are rebuilt from
 * URL-safe Base64 X.509 data. Input that cannot be parsed gives null. A missing or badly formed
 * attribute that a parser needs throws out of that parser.
 */
package de.dalremex.unipin.Util;

import android.util.Base64;
import android.util.Xml;

import de.dalremex.unipin.Friends.Friend;
import de.dalremex.unipin.Friends.FriendListResult;
import de.dalremex.unipin.Friends.FriendPosition;
import de.dalremex.unipin.Friends.FriendQueryResult;
import de.dalremex.unipin.Friends.FriendRecord;
import de.dalremex.unipin.Friends.FriendshipStatus;
import de.dalremex.unipin.Friends.PendingFriendListResult;
import de.dalremex.unipin.GUI.MapLevel;
import de.dalremex.unipin.GUI.TileBounds;
import de.dalremex.unipin.Localization.PositionInfo;
import de.dalremex.unipin.Main.MapScrollApplication;
import de.dalremex.unipin.Measurement.LocationFix;
import de.dalremex.unipin.Social.Account.AccountGroup;
import de.dalremex.unipin.Social.Account.AccountResult;
import de.dalremex.unipin.Social.Account.KeyedAccountGroup;
import de.dalremex.unipin.Social.Chat.ChatMessage;
import de.dalremex.unipin.Social.Chat.ChatMessageBundle;
import de.dalremex.unipin.Social.Chat.MessageDirection;
import de.dalremex.unipin.Social.Chat.MessageStatus;
import de.dalremex.unipin.Social.LearningGroups.LearningGroupEntry;
import de.dalremex.unipin.Social.LearningGroups.LearningGroupInfo;
import de.dalremex.unipin.Social.LearningGroups.LearningGroupListResponse;
import de.dalremex.unipin.Social.LearningGroups.LocationResponse;
import de.dalremex.unipin.Social.LearningGroups.SearchResponse;
import de.dalremex.unipin.crypto.RsaCipher;

import org.xmlpull.v1.XmlPullParser;

import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.StringReader;
import java.security.Key;
import java.security.KeyFactory;
import java.security.spec.X509EncodedKeySpec;
import java.util.ArrayList;
import java.util.HashMap;

/**
 * Reads the answers of the map server. Every answer is one document
 * <pre>
 * &lt;Response&gt;
 *   &lt;Message level="ERROR|WARNING|INFO|SUCCESS" text="..."/&gt;*
 *   ...payload elements, one per entry, values in attributes...
 * &lt;/Response&gt;
 * </pre>
 * The Message elements become the LabeledValue items of each result. Each parser returns null
 * when the answer is null or no document.
 */
public final class XmlReader
{
	/**
	 * The class has only static methods, so it is never instantiated.
	 */
	private XmlReader()
	{
	}

	/**
	 * Reads the elements below the root, each as its attributes plus "" = its name.
	 */
	private static ArrayList<HashMap<String, String>> readElements(String xml)
	{
		// Every public parser relies on this null return, so a null answer gives null instead of
		// an exception.
		if (xml == null)
			return null;
		try
		{
			XmlPullParser parser = Xml.newPullParser();
			// Every U+0017 character is removed from the text before parsing.
			parser.setInput(new StringReader(xml.replace("\u0017", "")));
			ArrayList<HashMap<String, String>> elements = new ArrayList<HashMap<String, String>>();
			// Depth 1 is the root, which is skipped. Everything deeper is collected in document
			// order, so nested elements end up flattened into the same list.
			int depth = 0;
			for (int event = parser.next(); event != XmlPullParser.END_DOCUMENT; event = parser.next())
			{
				if (event == XmlPullParser.START_TAG)
				{
					depth++;
					// The root element's own attributes are never read.
					if (depth < 2)
						continue;
					HashMap<String, String> element = new HashMap<String, String>();
					// XML attribute names cannot be empty, so the "" key cannot collide with a
					// real attribute.
					element.put("", parser.getName());
					for (int i = 0; i < parser.getAttributeCount(); i++)
						element.put(parser.getAttributeName(i), parser.getAttributeValue(i));
					elements.add(element);
				}
				else if (event == XmlPullParser.END_TAG)
					depth--;
			}
			// An unbalanced depth at END_DOCUMENT is treated like a parse error.
			return depth == 0 ? elements : null;
		}
		catch (Exception e)
		{
			// Every parser error ends here, so malformed XML, like null, returns null.
			return null;
		}
	}

	private static ArrayList<HashMap<String, String>> select(ArrayList<HashMap<String, String>> elements, String name)
	{
		// This never returns null and keeps document order; with no match, the result is an empty
		// list.
		ArrayList<HashMap<String, String>> found = new ArrayList<HashMap<String, String>>();
		for (HashMap<String, String> element : elements)
			if (name.equals(element.get("")))
				found.add(element);
		return found;
	}

	private static String value(ArrayList<HashMap<String, String>> elements, String name, String attribute)
	{
		ArrayList<HashMap<String, String>> found = select(elements, name);
		// Only the first element with that name counts. The result is null if there is no such
		// element or if it lacks the attribute.
		return found.isEmpty() ? null : found.get(0).get(attribute);
	}

	private static ArrayList messages(ArrayList<HashMap<String, String>> elements)
	{
		ArrayList items = new ArrayList();
		for (HashMap<String, String> element : select(elements, "Message"))
			items.add(new LabeledValue(MessageLevel.valueOf(element.get("level")), element.get("text")));
		return items;
	}

	private static String decrypt(String blob, Key key)
	{
		// A null or empty blob, or a missing key, gives "" without calling RsaCipher.
		if (blob == null || blob.length() == 0 || key == null)
			return "";
		return RsaCipher.decrypt(blob, key);
	}

	private static Key publicKey(String b64)
	{
		try
		{
			// The key is decoded with Base64.URL_SAFE, so the '-' and '_' characters must be used
			// in place of '+' and '/'.
			return KeyFactory.getInstance("RSA").generatePublic(
					new X509EncodedKeySpec(Base64.decode(b64, Base64.URL_SAFE)));
		}
		catch (Exception e)
		{
			// A null, malformed or non-RSA key gives null rather than an exception.
			return null;
		}
	}

	/**
	 * Messages only (answers to registerUser, editAccount, deleteUser, friendship and group changes,
	 * sendMessage, ReportMapError).
	 */
	public static ItemHolder parseMetaData(String xml)
	{
		ArrayList<HashMap<String, String>> elements = readElements(xml);
		if (elements == null)
			return null;
		return new ItemHolder(messages(elements));
	}

	/**
	 * getPrivateKeyOfUser: the name is the stored Base64 private key blob ("" if none).
	 */
	public static AccountGroup parseUserName(String xml)
	{
		ArrayList<HashMap<String, String>> elements = readElements(xml);
		if (elements == null)
			return null;
		String key = value(elements, "PrivateKey", "value");
		// A missing PrivateKey element gives an empty name, not null.
		return new AccountGroup(key == null ? "" : key, messages(elements));
	}

	/**
	 * getEmail: the name is the stored e-mail blob.
	 */
	public static AccountResult parseEmailAccount(String xml)
	{
		ArrayList<HashMap<String, String>> elements = readElements(xml);
		if (elements == null)
			return null;
		String email = value(elements, "Email", "value");
		return new AccountResult(email == null ? "" : email, messages(elements));
	}

	/**
	 * getPublicKeyOfUser: the key and its Base64 text; null if the server knows no such user.
	 */
	public static KeyedAccountGroup parsePublicKeyResponse(String xml)
	{
		ArrayList<HashMap<String, String>> elements = readElements(xml);
		if (elements == null)
			return null;
		String b64 = value(elements, "PublicKey", "value");
		// Here a missing key makes the whole result null, even when the answer held messages.
		if (b64 == null)
			return null;
		// The Base64 text is kept next to the decoded key; the key itself is null if decoding
		// failed.
		return new KeyedAccountGroup(publicKey(b64), b64, messages(elements));
	}

	/**
	 * getFriends: names, aliases and e-mails decrypted with the given private key. Visibility bit 1
	 * (show on my map) is {@code visible}, bit 2 (may see me) is {@code tracked}.
	 */
	public static FriendListResult parseFriendList(String xml, Key privateKey)
	{
		ArrayList<HashMap<String, String>> elements = readElements(xml);
		if (elements == null)
			return null;
		ArrayList friends = new ArrayList();
		for (HashMap<String, String> element : select(elements, "Friend"))
		{
			// The visibility attribute is required: a missing or non-numeric value throws
			// NumberFormatException.
			int visibility = Integer.parseInt(element.get("visibility"));
			// With visibility 3 the friend is both visible and tracked; 1 is visible only, 2 is
			// tracked only, and 0 is neither.
			friends.add(new Friend(decrypt(element.get("name"), privateKey),
					decrypt(element.get("alias"), privateKey),
					FriendshipStatus.valueOf(element.get("status")),
					(visibility & 1) != 0, (visibility & 2) != 0,
					decrypt(element.get("email"), privateKey), publicKey(element.get("publickey"))));
		}
		return new FriendListResult(friends, messages(elements));
	}

	/**
	 * getFriendshipRequests: decrypted with the private key of the active account.
	 */
	public static PendingFriendListResult parseEncryptedFriends(String xml)
	{
		ArrayList<HashMap<String, String>> elements = readElements(xml);
		if (elements == null)
			return null;
		// The caller passes no key here; this reads the static active account, which must be set
		// before the call.
		Key key = MapScrollApplication.activeAccount.privateKey;
		ArrayList records = new ArrayList();
		for (HashMap<String, String> element : select(elements, "FriendshipRequest"))
			records.add(new FriendRecord(decrypt(element.get("name"), key),
					decrypt(element.get("alias"), key), decrypt(element.get("email"), key),
					publicKey(element.get("publickey")),
					FriendshipStatus.valueOf(element.get("status"))));
		return new PendingFriendListResult(records, messages(elements));
	}

	/**
	 * PollingRequest: the flag tells of pending friendship requests; friend names stay encrypted.
	 */
	public static FriendQueryResult parseFriendPositions(String xml)
	{
		ArrayList<HashMap<String, String>> elements = readElements(xml);
		if (elements == null)
			return null;
		ArrayList entries = new ArrayList();
		for (HashMap<String, String> element : select(elements, "Position"))
			entries.add(new FriendPosition(element.get("name"),
					Double.parseDouble(element.get("lon")), Double.parseDouble(element.get("lat")),
					Integer.parseInt(element.get("floor")), element.get("room"), element.get("date")));
		// The flag is true only when the Polling element's requests attribute is exactly "true";
		// if the element or attribute is missing, it is false.
		return new FriendQueryResult(messages(elements),
				"true".equals(value(elements, "Polling", "requests")), entries);
	}

	/**
	 * getNewMessages: each message from a friend, its sender name decrypted with the key, its text
	 * left to the bundle, which decrypts it.
	 */
	public static ChatMessageBundle parseChatMessages(String xml, String ownName, Key key)
	{
		ArrayList<HashMap<String, String>> elements = readElements(xml);
		if (elements == null)
			return null;
		ArrayList messages = new ArrayList();
		ArrayList partners = new ArrayList();
		for (HashMap<String, String> element : select(elements, "ChatMessage"))
		{
			// The from value fills both sender arguments and is the key for the partner list.
			String from = element.get("from");
			messages.add(new ChatMessage(element.get("message"), decrypt(element.get("name"), key),
					from, from, MessageDirection.RECEIVED, MessageStatus.SENT, element.get("date")));
			// Each partner is listed once, in the order of its first message; ArrayList.contains
			// makes this quadratic in the number of partners.
			if (!partners.contains(from))
				partners.add(from);
		}
		// This bundle carries no Message items, unlike the other parsers' results.
		return new ChatMessageBundle(messages, partners);
	}

	private static ArrayList groups(ArrayList<HashMap<String, String>> elements)
	{
		ArrayList groups = new ArrayList();
		// x, y, floor and ttl must all be present and numeric, otherwise the parse throws.
		for (HashMap<String, String> element : select(elements, "LearningGroup"))
			groups.add(new LearningGroupEntry(element.get("name"),
					Double.parseDouble(element.get("x")), Double.parseDouble(element.get("y")),
					Integer.parseInt(element.get("floor")), element.get("room"),
					Integer.parseInt(element.get("ttl"))));
		return groups;
	}

	/**
	 * getLearningGroups: the groups of the user.
	 */
	public static LearningGroupListResponse parseGroups(String xml)
	{
		ArrayList<HashMap<String, String>> elements = readElements(xml);
		if (elements == null)
			return null;
		return new LearningGroupListResponse(groups(elements), messages(elements));
	}

	/**
	 * searchLearningGroup: the groups found.
	 */
	public static SearchResponse parseGroupData(String xml)
	{
		ArrayList<HashMap<String, String>> elements = readElements(xml);
		if (elements == null)
			return null;
		return new SearchResponse(groups(elements), messages(elements));
	}

	/**
	 * FindRoomPosition: x, y and floor of the room.
	 */
	public static LocationResponse parsePosition(String xml)
	{
		ArrayList<HashMap<String, String>> elements = readElements(xml);
		if (elements == null)
			return null;
		ArrayList<HashMap<String, String>> found = select(elements, "RoomPosition");
		// The -1, -1 and -100 values are the same "no position" markers that Marker uses as its
		// defaults.
		if (found.isEmpty())
			return new LocationResponse(-1, -1, -100, messages(elements));
		// If several RoomPosition elements are present, only the first is read.
		return new LocationResponse(Double.parseDouble(found.get(0).get("x")),
				Double.parseDouble(found.get(0).get("y")), Integer.parseInt(found.get(0).get("floor")),
				messages(elements));
	}

	/**
	 * FindNode: the title is the room nearest to the point.
	 */
	public static LearningGroupInfo parseClosestNode(String xml)
	{
		ArrayList<HashMap<String, String>> elements = readElements(xml);
		if (elements == null)
			return null;
		// A missing Node element gives an empty title rather than null.
		String room = value(elements, "Node", "room");
		return new LearningGroupInfo(room == null ? "" : room, "", messages(elements));
	}

	/**
	 * LocalizeRequest: the estimated position; null without one.
	 */
	public static PositionInfo parseMarker(String xml)
	{
		ArrayList<HashMap<String, String>> elements = readElements(xml);
		if (elements == null)
			return null;
		ArrayList<HashMap<String, String>> found = select(elements, "Marker");
		if (found.isEmpty())
			return null;
		PositionInfo info = new PositionInfo();
		// As in LocationResponse, x goes into latitude and y into longitude.
		info.latitude = Double.parseDouble(found.get(0).get("x"));
		info.longitude = Double.parseDouble(found.get(0).get("y"));
		info.floor = Integer.parseInt(found.get(0).get("floor"));
		info.label = found.get(0).get("label");
		return info;
	}

	/**
	 * FileCheckRequest: the byte sizes of the map data files, in the fields the update check
	 * compares them with.
	 */
	public static MapInfo parseFileCheckResponse(String xml)
	{
		ArrayList<HashMap<String, String>> elements = readElements(xml);
		if (elements == null)
			return null;
		MapInfo info = new MapInfo();
		for (HashMap<String, String> element : select(elements, "File"))
		{
			// Both size and name are required; a missing name throws a NullPointerException at the
			// comparisons below.
			long size = Long.parseLong(element.get("size"));
			String name = element.get("name");
			// Each known file name sets one field; files with other names are skipped, and a
			// repeated name overwrites the earlier value.
			if (name.equals("MapBoundaries.xml"))
				info.size = size;
			else if (name.equals("Rooms.xml"))
				info.date = String.valueOf(size);
			else if (name.equals("NavDataBase.byf"))
				info.startTime = size;
			else if (name.equals("Measurements.xml"))
				info.revision = size;
		}
		return info;
	}

	/**
	 * Reads a map data file (MapBoundaries.xml, Rooms.xml, Measurements.xml) like an answer; null
	 * when it cannot be read.
	 */
	private static ArrayList<HashMap<String, String>> readElements(File file)
	{
		try
		{
			// The buffer is sized from file.length() cast to int, so the whole file is read at
			// once and decoded as UTF-8.
			byte[] data = new byte[(int) file.length()];
			DataInputStream in = new DataInputStream(new FileInputStream(file));
			in.readFully(data);
			in.close();
			// The file text goes through the same parser as a server answer, so a map file must
			// also have one root element with its entries below it.
			return readElements(new String(data, "UTF-8"));
		}
		catch (Exception e)
		{
			// A missing or unreadable file or an I/O failure gives null, just like bad XML.
			return null;
		}
	}

	/**
	 * MapBoundaries.xml: one Map element per map level, followed by its Bounds, one per zoom:
	 * &lt;Bounds Zoom West East North South TileMinX TileMinY TileMaxX TileMaxY/&gt; (degrees, tile
	 * numbers of the zoom). TileBounds keeps the tile numbers in the order IndoorNavMap and
	 * MapLevel read them: min X, min Y, max X, max Y.
	 */
	public static ArrayList<MapLevel> readMaps(File file)
	{
		ArrayList<HashMap<String, String>> elements = readElements(file);
		if (elements == null)
			return null;
		ArrayList<MapLevel> levels = new ArrayList<MapLevel>();
		// name and bounds hold the level being built. A level is added to the list only once the
		// next Map element or the end of the list is reached.
		String name = null;
		ArrayList<TileBounds> bounds = null;
		for (HashMap<String, String> element : elements)
		{
			if ("Map".equals(element.get("")))
			{
				// For example, Map A, Bounds, Bounds, Map B, Bounds gives A with two bounds, then
				// B with one.
				if (name != null)
					levels.add(new MapLevel(name, bounds));
				name = element.get("Name");
				bounds = new ArrayList<TileBounds>();
			}
			else if ("Bounds".equals(element.get("")) && bounds != null)
				bounds.add(new TileBounds(Integer.parseInt(element.get("Zoom")),
						Double.parseDouble(element.get("West")), Double.parseDouble(element.get("East")),
						Double.parseDouble(element.get("North")), Double.parseDouble(element.get("South")),
						Integer.parseInt(element.get("TileMinX")), Integer.parseInt(element.get("TileMinY")),
						Integer.parseInt(element.get("TileMaxX")), Integer.parseInt(element.get("TileMaxY"))));
		}
		// The last level has no following Map element, so it is added here.
		if (name != null)
			levels.add(new MapLevel(name, bounds));
		return levels;
	}

	/**
	 * Rooms.xml: the PrimaryNodeName elements (the names RouteCalculator also offers), as
	 * AccessPoint items for the room pickers.
	 */
	public static ArrayList<AccessPoint> readPrimaryNodeNames(File file)
	{
		ArrayList<HashMap<String, String>> elements = readElements(file);
		if (elements == null)
			return null;
		// The rooms are listed in file order; duplicate names are kept.
		ArrayList<AccessPoint> rooms = new ArrayList<AccessPoint>();
		for (HashMap<String, String> element : select(elements, "PrimaryNodeName"))
			rooms.add(new AccessPoint(element.get("Name")));
		return rooms;
	}

	/**
	 * Measurements.xml: recorded fingerprints in the form FingerprintExporter writes; each Marker
	 * is one measuring point. CellMapSurfaceView draws a point at (latitude, longitude) = (X, Y) on
	 * the floor it finds in strength.
	 */
	public static ArrayList<LocationFix> readMeasurements(File file)
	{
		ArrayList<HashMap<String, String>> elements = readElements(file);
		if (elements == null)
			return null;
		ArrayList<LocationFix> fixes = new ArrayList<LocationFix>();
		// X, Y and Floor must be numeric; one bad Marker makes the whole read throw.
		for (HashMap<String, String> element : select(elements, "Marker"))
			fixes.add(new LocationFix(Double.parseDouble(element.get("X")), Double.parseDouble(element.get("Y")),
					Integer.parseInt(element.get("Floor")), -1));
		return fixes;
	}
}
