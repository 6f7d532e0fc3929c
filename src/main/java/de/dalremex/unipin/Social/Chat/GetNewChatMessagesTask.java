/*
 * Runnable posted by the receiver that, when run, makes its service fetch new chat messages.
 */
package de.dalremex.unipin.Social.Chat;

final class GetNewChatMessagesTask implements Runnable {

	final ChatServiceReceiver receiver;

	GetNewChatMessagesTask(ChatServiceReceiver receiver) {
		this.receiver = receiver;
	}

	@Override
	public final void run() {
		receiver.service.fetchNewMessages();
	}
}
