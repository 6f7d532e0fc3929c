/*
 * Looper thread whose Handler becomes the surface view's handler, so work posted there runs on
 * this thread. setupHandler needs the thread started first for getLooper to return a looper, and
 * its priority change applies to whichever thread calls it.
 */
package de.dalremex.unipin.GUI;

import android.os.Handler;
import android.os.HandlerThread;

/**
 * MapScroll Render Handler Thread
 * 
 */
final class RenderHandlerThread extends HandlerThread 
{
	final CellMapSurfaceView surfaceView;

	// constructor
	public RenderHandlerThread(CellMapSurfaceView view, String name) 
	{
		super(name);
		this.surfaceView = view;
	}

	/**
	 * Sets up the Handler
	 */
	public final synchronized void setupHandler() 
	{
		// raise the current thread's priority to the urgent display priority
		android.os.Process.setThreadPriority(android.os.Process.THREAD_PRIORITY_URGENT_DISPLAY);
		// creates a new Handler that references the thread's message queue
		this.surfaceView.handler = new Handler(getLooper());
	}
}
