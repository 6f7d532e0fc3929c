/*
 * Runs on the chat service's handler thread, retrying unsent messages and scheduling another
 * attempt one minute later while any remain.
 */
package de.dalremex.unipin.Social.Chat;

import android.util.Log;

final class ResendRunnable implements Runnable {

	final ResendTask task;

	ResendRunnable(ResendTask t) {
		task = t;
	}

	@Override
	public final void run() {
		Log.v(ChatService.logTag, "TimerTask: trying to resend...");
		task.service.sendUnsentMessages();
        if (!task.service.allMessagesSent()) {
			Log.v(ChatService.logTag, "TimerTask: sending failed, rescheduling...");
			task.service.scheduleResend();
		}
	}
}
