package de.dalremex.unipin.standin;

/*
 * STAND-IN, not part of the app: the /infoserver and /beaconposestimate answers of the stand-in
 * server (see StandInServer). Rooms and their positions come from the nodes of the map data
 * set's NavDataBase.byf; beacon positions from stubs/beacons.txt (one beacon a line:
 * UUID x y floor label).
 */

import org.w3c.dom.Element;

import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

final class InfoServer {

	private InfoServer() {
	}

	/** A node of NavDataBase.byf. */
	static final class Place {
		double x, y;
		int floor;
		String tag, label;
	}

	static List<Place> nodes(File mapData) throws IOException {
		List<Place> nodes = new ArrayList<Place>();
		File file = new File(mapData, "NavDataBase.byf");
		if (!file.isFile())
			return nodes;
		try (DataInputStream in = new DataInputStream(new FileInputStream(file))) {
			int count = in.readInt();
			for (int i = 0; i < count; i++) {
				Place p = new Place();
				p.x = in.readDouble();
				p.y = in.readDouble();
				p.floor = in.readInt();
				p.tag = string(in);
				p.label = string(in);
				int edges = in.readInt();
				in.skipBytes(8 * edges);
				nodes.add(p);
			}
		}
		return nodes;
	}

	private static String string(DataInputStream in) throws IOException {
		byte[] b = new byte[in.readInt()];
		in.readFully(b);
		return new String(b, StandardCharsets.UTF_8);
	}

	static void answer(StandInServer s, Element q, Answer a) throws IOException {
		String op = q == null ? "" : q.getTagName();
		switch (op) {
		case "FindRoomPosition": {
			String room = q.getAttribute("RoomNumber");
			Place found = null;
			for (Place p : nodes(s.mapData()))
				if (!p.label.isEmpty() && p.label.equalsIgnoreCase(room) && (found == null || p.tag.equals("door")))
					found = p;
			if (found == null)
				a.message("ERROR", "Unknown room " + room);
			else
				a.element("RoomPosition", "x", String.valueOf(found.x), "y", String.valueOf(found.y),
						"floor", String.valueOf(found.floor));
			break;
		}
		case "FindNode": {
			int floor = Integer.parseInt(q.getAttribute("Floor"));
			double x = Double.parseDouble(q.getAttribute("X"));
			double y = Double.parseDouble(q.getAttribute("Y"));
			Place best = null;
			for (Place p : nodes(s.mapData()))
				if (p.label.length() >= 2 && (best == null || score(p, floor, x, y) < score(best, floor, x, y)))
					best = p;
			if (best == null)
				a.message("ERROR", "No room found");
			else
				a.element("Node", "room", best.label);
			break;
		}
		case "ReportMapError": {
			Element user = StandInServer.first(q, "User");
			Element pos = StandInServer.first(q, "Position");
			Element desc = StandInServer.first(q, "Description");
			s.report(user.getAttribute("Username") + " " + pos.getAttribute("Layer") + " " + pos.getAttribute("Lon")
					+ " " + pos.getAttribute("Lat") + " " + pos.getAttribute("Room") + ": " + desc.getAttribute("Value"));
			a.message("SUCCESS", "Report saved");
			break;
		}
		default:
			a.message("ERROR", "Unknown request " + op);
		}
	}

	/** Distance in degrees, other floors far behind. */
	private static double score(Place p, int floor, double x, double y) {
		return Math.hypot(p.x - x, p.y - y) + (p.floor == floor ? 0 : 1000);
	}

	/** LocalizeRequest: the known beacon heard strongest, by RSSI. */
	static void localize(StandInServer s, Element root, Answer a) throws IOException {
		File table = new File(s.mapData().getAbsoluteFile().getParentFile().getParentFile().getParentFile(), "stubs/beacons.txt");
		List<String> lines = table.isFile() ? Files.readAllLines(table.toPath()) : new ArrayList<String>();
		String[] best = null;
		int bestRssi = Integer.MIN_VALUE;
		for (Element ble : StandInServer.all(root, "BLE")) {
			int rssi = Integer.parseInt(ble.getAttribute("RSSI"));
			for (String line : lines) {
				String[] f = line.trim().split("\\s+", 5);
				if (f.length == 5 && f[0].equalsIgnoreCase(ble.getAttribute("UUID")) && rssi > bestRssi) {
					best = f;
					bestRssi = rssi;
				}
			}
		}
		if (best == null)
			a.message("ERROR", "No known beacon");
		else
			a.element("Marker", "x", best[1], "y", best[2], "floor", best[3], "label", best[4]);
	}
}
