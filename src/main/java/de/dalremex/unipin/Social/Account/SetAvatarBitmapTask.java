/*
 * Posted to the task's handler by GravatarLoadThread; it decodes the fetched bytes into a bitmap
 * and shows it in the avatar view.
 */
package de.dalremex.unipin.Social.Account;

import android.graphics.BitmapFactory;

final class SetAvatarBitmapTask implements Runnable {
	final GravatarLoadThread	loader;
	private final byte[]	buffer;

	SetAvatarBitmapTask(final GravatarLoadThread owner, final byte[] buffer) {
		this.loader = owner;
		this.buffer = buffer;
	}

	public final void run() {
		loader.showListener.task.avatarView.setImageBitmap(BitmapFactory.decodeByteArray(buffer, 0, buffer.length));
	}
}
