/*
 * Dispatches chat broadcasts by their action string. The send, resend-unsent and fetch actions are
 * wrapped in Runnables and posted to the service's handler. Creating or deleting a chat log runs
 * at once with the friend-name extra.
 */
package de.dalremex.unipin.Social.Chat;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

/**
 *
 * Die Klasse ChatServiceReceiver empfängt die Broadcasts zum Senden und Empfangen von ChatMessages des Dienstes
 *
 */
final class ChatServiceReceiver extends BroadcastReceiver {

	/**
	 * Enthält die Referenz auf den ChatService
	 */
	final ChatService service;

	/**
	 * Konstruktor
	 * 
	 * @param service
	 *            eine ChatService
	 */
	ChatServiceReceiver(ChatService service) {
		this.service = service;
	}

	@Override
	public final void onReceive(Context context, Intent intent) {
		String action = intent.getAction();
		Log.v(ChatService.logTag, "Receiving broadcast: " + action);

		// Actions are compared exactly, and an unknown action does nothing. Posting to
		// service.handler moves the send and fetch work onto that handler's thread instead of
		// running it inside onReceive.
		if (action.equals("de.dalremex.unipin.Chat.SendChatMessage"))
			service.handler.post(new SendChatMessageTask(this, intent));

		else if (action.equals("de.dalremex.unipin.Chat.SendUnsentChatMessages"))
			service.handler.post(new SendUnsentChatMessagesTask(this));

		else if (action.equals("de.dalremex.unipin.Chat.GetNewChatMessages"))
			service.handler.post(new GetNewChatMessagesTask(this));

		else if (action.equals("de.dalremex.unipin.Chat.CreateChatLog")) {
			String name = intent
					.getStringExtra("de.dalremex.unipin.Friend.FriendnameSHA256");
			// A missing friend-name extra skips the call rather than passing null on.
			if (name != null)
				ChatService.createChatLogs(service, name);

		} else if (action.equals("de.dalremex.unipin.Chat.DeleteChatLog")) {
			String name = intent
					.getStringExtra("de.dalremex.unipin.Friend.FriendnameSHA256");
			if (name != null)
				ChatService.deleteChatLogs(name);

		}
	}

}
