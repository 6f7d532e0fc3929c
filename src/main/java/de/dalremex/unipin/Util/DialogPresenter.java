package de.dalremex.unipin.Util;

import android.app.Activity;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.os.Handler;
import android.view.Display;
import android.view.Surface;
import android.view.WindowManager;

import de.dalremex.unipin.Main.MapScrollApplication;

/**
 * A {@code DialogPresenter} can be used to show AlertDialogs from other
 * background threads.
 * 
 */
public final class DialogPresenter
{

	/**
	 * Should be the UI thread's Handler, since both methods only post runnables to it.
	 */
	private Handler handler;
	Context context;

	/**
	 * Creates a new {@code DialogPresenter}, using the given Handler and
	 * Context objects for posting messages.
	 * 
	 * @param h
	 *            The Handler to be used. This should be the Handler object for
	 *            the UiThread in which messages should be displayed.
	 * @param c
	 *            The Context to be used. This should be the Context under which
	 *            the message dialog should be displayed.
	 */
	public DialogPresenter(Handler h, Context c)
	{
		this.handler = h;
		this.context = c;
	}

	/**
	 * Locks the orientation of the given Activity to the current display
	 * rotation and shows a dialog on the UI thread using an instance of the
	 * {@code MessageDialogRunnable} Runnable, using the given message and title.
	 * 
	 * @param owner
	 *            The Activity the dialog belongs to and should be shown on.
	 * @param title
	 *            The dialogs title.
	 * @param message
	 *            The dialogs message (content).
	 * @param terminate
	 *            A flag passed on to the dialog.
	 */
	public final synchronized void showDialog(Activity owner, String title,
			String message, boolean terminate)
	{
		
		// Lock the orientation to the current display rotation
		
		Display display = ((WindowManager) context
				.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
		// A null owner skips the orientation lock; the dialog is still posted.
		if (owner != null)
		{
			// Read before locking, so savedOrientation holds the earlier request. A second call
			// while locked overwrites it with the locked value.
			MapScrollApplication.savedOrientation = owner.getRequestedOrientation();
			// Each rotation maps to its matching fixed orientation, and unknown values fall back
			// to portrait. The fixed orientation keeps a device rotation from changing owner's
			// orientation while the dialog is up.
			switch (display.getRotation())
			{
			case Surface.ROTATION_0: // portrait
				owner.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
				break;
			case Surface.ROTATION_90: // landscape
				owner.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
				break;
			case Surface.ROTATION_180: // portrait reverse
				owner.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_REVERSE_PORTRAIT);
				break;
			case Surface.ROTATION_270: // landscape reverse
				owner.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE);
				break;
			default:
				owner.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
				break;
			}
		}
		
		// Both methods are synchronized, so concurrent callers post in call order and never
		// interleave saving and locking the orientation.
		handler.post(new MessageDialogRunnable(this, title, message, owner,
				terminate));
		
	}
	
	/**
	 * Shows an AlertDialog on the UI thread using an instance of the
	 * {@code AlertDialogRunnable} Runnable, using the given message and title.
	 * 
	 * @param title
	 *            The dialogs title.
	 * @param message
	 *            The dialogs message (content).
	 */
	public final synchronized void showMessage(String title,
			String message)
	{
		handler.post(new AlertDialogRunnable(this, title, message));
	}

}
