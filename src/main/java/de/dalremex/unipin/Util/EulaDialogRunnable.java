package de.dalremex.unipin.Util;

import android.app.AlertDialog;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.text.Html;

import de.dalremex.unipin.Main.IndoorNavMap;
import de.dalremex.unipin.R;

/**
 * Dialog displaying the corresponding license agreement to the user which may
 * in- or dismiss them and continue.
 * 
 */
public final class EulaDialogRunnable implements Runnable
{
	/** App context */
	Context context;

	/** Handler of the launcher */
	Handler handler;

	/** Map activity to close */
	IndoorNavMap map;

	/** Object to notify in case a dialog has been dismissed */
	Object lock;

	/**
	 * Constructor
	 * 
	 * @param context
	 *            App context
	 * @param lock
	 *            Objects to notify
	 * @param handler
	 *            The handler of the launcher class
	 * @param map
	 *            Application to close
	 */
	public EulaDialogRunnable(Context context, Object lock, Handler handler, IndoorNavMap map)
	{
		super();
		this.context = context;
		this.handler = handler;
		this.lock = lock;
		this.map = map;
	}

	/**
	 * Function to get the package informations.
	 * 
	 * @return {@link PackageInfo} object holding the queried information
	 */
	final PackageInfo getPackageInfo2()
	{
		// Returns null when the package manager cannot find this app's own package; the stack
		// trace is printed and nothing is rethrown.
		PackageInfo pi = null;
		try
		{
			/** Get the package data */
			pi = context.getPackageManager().getPackageInfo(context.getPackageName(), PackageManager.GET_ACTIVITIES);
		}
		catch (PackageManager.NameNotFoundException e)
		{
			e.printStackTrace();
		}
		return pi;
	}

	/**
	 * Building and showing an AlertDialog needs a Looper thread, usually the UI thread. The back
	 * key is not disabled; the key listener catches its release instead. Accept, reject and back
	 * each notify the lock, so a thread waiting on it wakes whichever way the dialog ends.
	 */
	@Override
	public void run()
	{
		/** Create new dialog */
		AlertDialog dialog = new AlertDialog.Builder(context).create();
		/** Set title */
		dialog.setTitle("EULA");
		/** Set message and allow HTML tags */
		dialog.setMessage(Html.fromHtml(context.getResources().getString(R.string.EULA)));
		/** Do not accept touches outside the popup as a valid input */
		dialog.setCanceledOnTouchOutside(false);

		/** Notify waiting objects and close the app if the user backs out */
		dialog.setOnKeyListener(new EulaKeyListener(this, dialog));

		/** Accept button and listener */
		dialog.setButton(AlertDialog.BUTTON_POSITIVE, context.getResources().getString(R.string.general_accept),
				new EulaAcceptListener(this, dialog));
		/** Reject button and listener */
		dialog.setButton(AlertDialog.BUTTON_NEGATIVE, context.getResources().getString(R.string.general_reject),
				new EulaRejectListener(this, dialog));

		/** Show a dialog */
		dialog.show();
	}
}
