package de.dalremex.unipin.Social.Chat;

import android.content.Intent;
import android.util.Log;

import java.util.Iterator;

/**
 *
 * Runnable, das eine ChatMessage an den Server und den Chatpartner uebertraegt
 *
 */
final class SendChatMessageTask implements Runnable {

	final ChatServiceReceiver receiver;
	private final Intent intent;

	SendChatMessageTask(ChatServiceReceiver receiver, Intent intent) {
		this.receiver = receiver;
		this.intent = intent;
	}

	@Override
	public final void run() {

		// Without a ChatMessage extra the task does nothing.
		ChatMessage message = intent.getParcelableExtra("de.dalremex.unipin.ChatMessage");
		if (message != null) {
			// The direction is set to SENT before either branch, so both the server path and the
			// chat log path see it.
			message.direction = MessageDirection.SENT;

			// neue Nachricht verschicken
			if (receiver.service.timerStopped)
				receiver.service.timer.cancel();
			receiver.service.sendUnsentMessages();

			// Only a true result from allMessagesSent sends the message straight to the server.
			// Otherwise it is written under the partner name plus "unread", queued and retried by
			// timer.
			if (receiver.service.allMessagesSent())
				ChatService.sendChatMessage(receiver.service, message);
			else {
				ChatService.writeChatLogEntry(receiver.service, message,
						message.chatPartner + "unread");

				// Chatverlauf speichern
				boolean messagePosted = false;
				if (receiver.service.account.unsentChatLogs != null) {
					Iterator it = receiver.service.account.unsentChatLogs.iterator();
					// Every matching log gets the message, not just the first one.
					while (it.hasNext()) {
						ChatLog log = (ChatLog) it.next();
						// wenn Logfile existiert -> posten
						if (log.friendName.equals(message.chatPartner)) {
							log.messages.add(message);
							messagePosted = true;
						}
					}
				}
				// With no matching log the message is only written to the file, not queued.
				if (!messagePosted)
					Log.v(ChatService.logTag,
							"Error: Unsent Chat Logs - Can not post message ");

				// bisher unverschickte Nachrichten vorhanden
				// Resend-Timer starten
				Log.v(ChatService.logTag, "TimerTask: starting Timer");
				receiver.service.scheduleResend();
			}
		}
	}

}
