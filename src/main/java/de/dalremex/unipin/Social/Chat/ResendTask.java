/*
 * A timer task that only posts a ResendRunnable to the service's handler, so the resend work runs
 * on the handler thread.
 */
package de.dalremex.unipin.Social.Chat;

import java.util.TimerTask;

/**
 * Tries to resend unsent messages.
 */
final class ResendTask extends TimerTask {

    final ChatService service;

    ResendTask(ChatService s) {
        service = s;
    }

    @Override
    public final void run() {
        service.handler.post(new ResendRunnable(this));
    }
}
