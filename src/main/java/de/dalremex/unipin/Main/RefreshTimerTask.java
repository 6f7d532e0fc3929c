/*
 * Timer task that does no work on the timer thread: each tick posts a new MapTaskRunnable to the
 * UI handler given at construction, so the refresh itself runs on the UI thread.
 */
package de.dalremex.unipin.Main;

import android.os.Handler;

import java.util.TimerTask;

/**
 * Zeitgeberaufgabe, die bei jedem Lauf eine Aktion an den UI-Thread übergibt
 */
final class RefreshTimerTask extends TimerTask
{
	/**
	 * Zugehörige Kartenansicht
	 */
	final IndoorNavMap activity;
	
	/**
	 * Handler des UI-Threads
	 */
	private final Handler handler;
	
	/**
	 * Standardkonstruktor
	 * @param activity Kartenansicht
	 * @param handler Handler des UI-Threads
	 */
	RefreshTimerTask (IndoorNavMap activity, Handler handler)
	{
		super();
		
		this.activity = activity;
		this.handler = handler;
	}

	/**
	 * Übergibt {@link MapTaskRunnable} an den UI-Thread
	 */
	@Override
	public final void run ()
	{
		// A new runnable on every tick; if the UI thread falls behind, the ticks queue up in the
		// handler instead of merging.
		handler.post(new MapTaskRunnable(this));
	}
}
