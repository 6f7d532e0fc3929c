/*
 * Helpers shared by the main screen tests. newProcess stops the app's loader and shutdown threads
 * and clears the static fields of MapScrollApplication and IndoorNavMap, because Robolectric keeps
 * those fields between tests. runUntil steps the main looper while background threads run. click
 * and shown find dialog buttons and press them. Tests call newProcess before they build an
 * activity.
 */
package de.dalremex.unipin.Main;

import android.app.AlertDialog;
import android.os.Looper;

import org.robolectric.shadows.ShadowAlertDialog;

import java.time.Duration;
import java.util.concurrent.Callable;

import static org.robolectric.Shadows.shadowOf;

/**
 * Shared steps of the main screen tests.
 */
final class MapTestSupport {

	/**
	 * Puts the app's process-wide state back to that of a new process, since Robolectric runs all
	 * tests in one process.
	 */
	static void newProcess() throws InterruptedException {
		// the loaders of earlier tests would set the navigation data of this one
		for (Thread t : Thread.getAllStackTraces().keySet())
			if (t instanceof MapLoaderThread || t instanceof ShutdownThread) {
				// join waits up to 20 s for each thread, so no earlier loader can write the fields
				// after the reset below.
				t.interrupt();
				t.join(20000);
			}
		MapScrollApplication.localization = null;
		MapScrollApplication.currentLevel = null;
		MapScrollApplication.loggedIn = false;
		MapScrollApplication.loginFailed = false;
		MapScrollApplication.messenger = null;
		MapScrollApplication.mapDownloadRunning = false;
		IndoorNavMap.dataLoaded = false;
	}

	/** Runs the main looper while the app's threads work, until done says so or 20 s pass. */
	static boolean runUntil(Callable<Boolean> done) throws Exception {
		// Each round idles the looper clock by 50 ms and then sleeps 50 ms. idleFor only runs
		// posted tasks, and the sleep gives the worker threads real time, so 400 rounds come to
		// about 20 s.
		for (int i = 0; i < 400; i++) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
			if (done.call())
				return true;
			Thread.sleep(50);
		}
		return false;
	}

	/** Clicks a button of the dialog shown last, as the user does. */
	static void click(int button) {
		click(ShadowAlertDialog.getLatestAlertDialog(), button);
	}

	static void click(AlertDialog dialog, int button) {
		dialog.getButton(button).performClick();
		// idle runs whatever the click posted, so the caller sees the next dialog or state at
		// once.
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** The dialog on screen with this message, or null. */
	static AlertDialog shown(String message) {
		// The message is matched through String.valueOf, so a dialog without a message compares as
		// "null" and never causes an exception.
		for (android.app.Dialog d : ShadowAlertDialog.getShownDialogs())
			if (d instanceof AlertDialog && d.isShowing()
					&& message.equals(String.valueOf(shadowOf((AlertDialog) d).getMessage())))
				return (AlertDialog) d;
		return null;
	}
}
