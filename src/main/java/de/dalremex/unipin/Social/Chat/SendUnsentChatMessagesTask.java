package de.dalremex.unipin.Social.Chat;

import android.util.Log;

final class SendUnsentChatMessagesTask implements Runnable {

	final ChatServiceReceiver receiver;

	SendUnsentChatMessagesTask(ChatServiceReceiver receiver) {
		this.receiver = receiver;
	}

	@Override
	public final void run() {

		if (receiver.service.timerStopped)
			receiver.service.timer.cancel();

		// The resend timer is scheduled only when allMessagesSent reports false after this
		// flush.
		receiver.service.sendUnsentMessages();
		if (!receiver.service.allMessagesSent()) {
			Log.v(ChatService.logTag,
					"TimerTask: starting Timer");
			receiver.service.scheduleResend();
		}
	}
}
