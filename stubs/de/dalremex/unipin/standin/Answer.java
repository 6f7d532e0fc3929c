package de.dalremex.unipin.standin;

/*
 * STAND-IN, not part of the app: one answer of the stand-in server (see StandInServer), in the
 * form Util/XmlReader reads: <Response> with <Message level text/> items, then payload elements.
 */

/** Answer being built: messages first, then payload elements. */
final class Answer {
	final StringBuilder messages = new StringBuilder();
	final StringBuilder payload = new StringBuilder();

	Answer message(String level, String text) {
		messages.append("  <Message level=\"").append(level).append("\" text=\"").append(esc(text)).append("\"/>\n");
		return this;
	}

	Answer element(String name, String... attributes) {
		payload.append("  <").append(name);
		for (int i = 0; i < attributes.length; i += 2)
			payload.append(' ').append(attributes[i]).append("=\"").append(esc(attributes[i + 1])).append('"');
		payload.append("/>\n");
		return this;
	}

	@Override
	public String toString() {
		return "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<Response>\n" + messages + payload + "</Response>\n";
	}

	static String esc(String s) {
		if (s == null)
			return "";
		StringBuilder b = new StringBuilder();
		for (char c : s.toCharArray())
			switch (c) {
			case '&': b.append("&amp;"); break;
			case '<': b.append("&lt;"); break;
			case '>': b.append("&gt;"); break;
			case '"': b.append("&quot;"); break;
			case '\n': b.append("&#10;"); break;
			case '\r': b.append("&#13;"); break;
			case '\t': b.append("&#9;"); break;
			default: b.append(c);
			}
		return b.toString();
	}
}
