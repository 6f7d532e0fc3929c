package de.dalremex.unipin.Social.Chat;

import de.dalremex.unipin.Main.MapScrollApplication;
import de.dalremex.unipin.crypto.RsaCipher;

import java.util.ArrayList;
import java.util.Iterator;

/**
 * 
 * Die Klasse ChatMessageBundle enthaelt ein Bundle an ChatMessages und Partnern
 * 
 */
public final class ChatMessageBundle {

	/**
	 * Enthaelt die empfangenen ChatMessages
	 */
	public ArrayList messages;

	public ArrayList partners;

	/**
	 * Konstruktor
	 */
	public ChatMessageBundle() {
		// An empty bundle skips decryption entirely.
		messages = new ArrayList();
		partners = new ArrayList();
	}

	/**
	 * Konstruktor mit passenden Instanzvariablen, entschluesselt die Texte
	 * der Nachrichten
	 * 
	 * @param messages
	 *            ein Array von empfangenen ChatMessages
	 * @param partners
	 *            ein Array von Partnern
	 */
	public ChatMessageBundle(ArrayList messages, ArrayList partners) {
		// The lists are kept as given. Each message's text is then decrypted in place, so the
		// caller's objects change. Passing the same messages twice would decrypt them twice.
		this.messages = messages;
		this.partners = partners;
		
		Iterator it = messages.iterator();
		while(it.hasNext())
		{
			ChatMessage cm = (ChatMessage)it.next();
			// This requires an active account with a private key, and every element must be a
			// ChatMessage.
			cm.text = RsaCipher.decrypt(cm.text, MapScrollApplication.activeAccount.privateKey);
		}
	}

}
