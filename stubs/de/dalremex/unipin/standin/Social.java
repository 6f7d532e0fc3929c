package de.dalremex.unipin.standin;

/*
 * STAND-IN, not part of the app: the friends, positions, chat and learning-group requests of
 * the stand-in server (see StandInServer). The request is already authenticated; me is its user.
 */

import de.dalremex.unipin.standin.StandInServer.Account;
import de.dalremex.unipin.standin.StandInServer.ChatEntry;
import de.dalremex.unipin.standin.StandInServer.Edge;
import de.dalremex.unipin.standin.StandInServer.Group;

import org.w3c.dom.Element;

import java.util.Iterator;

final class Social {

	private Social() {
	}

	static void answer(StandInServer s, Account me, String op, Element root, Answer a) {
		switch (op) {
		case "getFriends":
			for (java.util.Map.Entry<String, Edge> e : me.friends.entrySet()) {
				Edge edge = e.getValue();
				if (edge.status.equals("RECEIVING"))
					continue;
				Account other = s.accounts.get(e.getKey());
				a.element("Friend", "id", e.getKey(), "status", edge.status, "name", edge.name, "alias", edge.alias,
						"email", edge.email, "publickey", other.publicKey, "visibility", String.valueOf(edge.visibility));
			}
			break;
		case "getFriendshipRequests":
			for (java.util.Map.Entry<String, Edge> e : me.friends.entrySet()) {
				Edge edge = e.getValue();
				if (!edge.status.equals("RECEIVING"))
					continue;
				a.element("FriendshipRequest", "id", e.getKey(), "status", edge.status, "name", edge.name,
						"alias", edge.alias, "email", edge.email, "publickey", s.accounts.get(e.getKey()).publicKey);
			}
			break;
		case "friendshipRequest": {
			Element r = StandInServer.first(root, "request");
			String otherId = r.getAttribute("friendname");
			Account other = s.accounts.get(otherId);
			if (other == null)
				a.message("ERROR", "Unknown user");
			else if (other == me)
				a.message("ERROR", "You can't add yourself");
			else if (me.friends.containsKey(otherId))
				a.message("WARNING", "There already is a friendship with this user");
			else {
				Edge mine = new Edge();
				mine.status = "SENDING";
				mine.name = r.getAttribute("encryptedFriendName");
				mine.alias = r.getAttribute("encryptedAlias");
				me.friends.put(otherId, mine);
				Edge his = new Edge();
				his.status = "RECEIVING";
				his.name = r.getAttribute("encryptedUserName");
				his.email = r.getAttribute("encryptedemail");
				other.friends.put(me.id, his);
				s.push(otherId, 4);
				a.message("SUCCESS", "Friendship request sent");
			}
			break;
		}
		case "friendshipAuthorization": {
			Element r = StandInServer.first(root, "authorize");
			String otherId = r.getAttribute("friendname");
			Edge mine = me.friends.get(otherId);
			Account other = s.accounts.get(otherId);
			if (mine == null || other == null || !mine.status.equals("RECEIVING"))
				a.message("ERROR", "No friendship request from this user");
			else if (r.getAttribute("accepted").equals("1")) {
				mine.status = "AUTHORIZED";
				Edge his = other.friends.get(me.id);
				his.status = "AUTHORIZED";
				his.email = r.getAttribute("encryptedemail");
				if (!r.getAttribute("encryptedMyName").isEmpty())
					his.name = r.getAttribute("encryptedMyName");
				s.push(otherId, 4);
				a.message("SUCCESS", "Friendship accepted");
			} else {
				me.friends.remove(otherId);
				other.friends.remove(me.id);
				a.message("SUCCESS", "Friendship request denied");
			}
			break;
		}
		case "deleteFriendship": {
			String otherId = StandInServer.first(root, "friend").getAttribute("username");
			if (me.friends.remove(otherId) == null)
				a.message("WARNING", "No friendship with this user");
			else
				a.message("SUCCESS", "Friendship deleted");
			Account other = s.accounts.get(otherId);
			if (other != null)
				other.friends.remove(me.id);
			break;
		}
		case "setAlias": {
			Element f = StandInServer.first(root, "friend");
			Edge e = me.friends.get(f.getAttribute("username"));
			if (e == null)
				a.message("ERROR", "No friendship with this user");
			else {
				e.alias = f.getAttribute("alias");
				a.message("SUCCESS", "Alias saved");
			}
			break;
		}
		case "changeLocationAccess":
			for (Element f : StandInServer.all(root, "friend")) {
				Edge e = me.friends.get(f.getAttribute("username"));
				if (e != null)
					e.visibility = Integer.parseInt(f.getAttribute("visibility"));
			}
			a.message("SUCCESS", "Settings saved");
			break;
		case "publishPosition": {
			Element p = StandInServer.first(root, "position");
			me.x = Double.parseDouble(p.getAttribute("x"));
			me.y = Double.parseDouble(p.getAttribute("y"));
			me.floor = Integer.parseInt(p.getAttribute("floor"));
			me.room = p.getAttribute("room");
			me.date = root.hasAttribute("date") ? root.getAttribute("date") : s.now();
			for (java.util.Map.Entry<String, Edge> e : me.friends.entrySet())
				if (e.getValue().status.equals("AUTHORIZED") && (e.getValue().visibility & 2) != 0)
					s.push(e.getKey(), 3);
			a.message("SUCCESS", "Position saved");
			break;
		}
		case "PollingRequest": {
			boolean requests = false;
			for (Edge e : me.friends.values())
				requests |= e.status.equals("RECEIVING");
			a.element("Polling", "requests", String.valueOf(requests));
			for (Element f : StandInServer.all(root, "friend")) {
				String otherId = f.getAttribute("username");
				Account other = s.accounts.get(otherId);
				Edge mine = me.friends.get(otherId);
				Edge his = other == null ? null : other.friends.get(me.id);
				if (mine == null || his == null || !his.status.equals("AUTHORIZED") || (his.visibility & 2) == 0
						|| other.date == null)
					continue;
				if (!f.getAttribute("date").isEmpty() && f.getAttribute("date").equals(other.date))
					continue;
				a.element("Position", "name", mine.name, "lon", String.valueOf(other.x), "lat", String.valueOf(other.y),
						"floor", String.valueOf(other.floor), "room", other.room, "date", other.date);
			}
			break;
		}
		case "sendMessage": {
			Element f = StandInServer.first(root, "friend");
			String otherId = f.getAttribute("friendname");
			Account other = s.accounts.get(otherId);
			if (other == null || !s.isFriend(me, otherId))
				a.message("ERROR", "This user is not your friend");
			else {
				ChatEntry c = new ChatEntry();
				c.from = me.id;
				c.message = f.getAttribute("message");
				c.date = f.getAttribute("date");
				other.inbox.add(c);
				s.push(otherId, 5);
				a.message("SUCCESS", "Message sent");
			}
			break;
		}
		case "getNewMessages":
			for (Iterator<ChatEntry> it = me.inbox.iterator(); it.hasNext();) {
				ChatEntry c = it.next();
				Edge e = me.friends.get(c.from);
				a.element("ChatMessage", "from", c.from, "name", e == null ? "" : e.name, "message", c.message,
						"date", c.date);
				it.remove();
			}
			break;
		case "generateLearningGroup": {
			Element l = StandInServer.first(root, "location");
			Element d = StandInServer.first(root, "description");
			Group g = new Group();
			g.id = s.newGroupId();
			g.owner = me.id;
			g.x = Double.parseDouble(l.getAttribute("x"));
			g.y = Double.parseDouble(l.getAttribute("y"));
			g.floor = Integer.parseInt(l.getAttribute("floor"));
			g.room = l.getAttribute("room");
			g.ttl = Integer.parseInt(d.getAttribute("ttl"));
			g.name = d.getAttribute("name");
			s.groups.add(g);
			a.message("SUCCESS", "Learning group created");
			break;
		}
		case "getLearningGroups":
			for (Group g : s.groups)
				if (g.owner.equals(me.id))
					group(a, g);
			break;
		case "searchLearningGroup": {
			String property = StandInServer.first(root, "search").getAttribute("property").toLowerCase();
			for (Group g : s.groups)
				if (g.name.toLowerCase().contains(property))
					group(a, g);
			break;
		}
		case "deleteLearningGroup": {
			String name = StandInServer.first(root, "group").getAttribute("name");
			if (s.groups.removeIf(g -> g.owner.equals(me.id) && g.name.equals(name)))
				a.message("SUCCESS", "Learning group deleted");
			else
				a.message("WARNING", "No learning group of yours has this name");
			break;
		}
		default:
			a.message("ERROR", "Unknown request " + op);
		}
	}

	private static void group(Answer a, Group g) {
		a.element("LearningGroup", "id", String.valueOf(g.id), "name", g.name, "x", String.valueOf(g.x),
				"y", String.valueOf(g.y), "floor", String.valueOf(g.floor), "room", g.room, "ttl", String.valueOf(g.ttl));
	}
}
