/*
 * Fetches the avatar bytes off the UI thread, keyed by gravatarHash of the saved email, and posts
 * a SetAvatarBitmapTask to the task's handler to update the view.
 */
package de.dalremex.unipin.Social.Account;

import de.dalremex.unipin.Main.IndoorNavMap;

final class GravatarLoadThread extends Thread {

	final ChangeAvatarDialogShowListener	showListener;

	GravatarLoadThread(final ChangeAvatarDialogShowListener owner) {
		this.showListener = owner;
	}

	@Override
	public final void run() {
		final byte[] buffer = showListener.task.serverConnection.fetchAvatar(IndoorNavMap.gravatarHash(showListener.task.gravatarEmail));
		// Nothing is posted when the fetch returns null, so the current image is kept.
		if (buffer != null && showListener.task.avatarView != null) {
			showListener.task.handler.post(new SetAvatarBitmapTask(this, buffer));
		}
	}
}
