/*
 * Draws one frame of the surface view: it locks the holder's canvas, lets onDraw paint it while
 * holding the holder's monitor, and posts the result. MapScrollApplication.rendering is true only
 * while a draw is in progress and is cleared on every exit path.
 */
package de.dalremex.unipin.GUI;

import android.graphics.Canvas;

import de.dalremex.unipin.Main.MapScrollApplication;

/**
 * MapScroll Surface Draw Task
 * The runnable for the surface draw operation
 * 
 */
final class SurfaceDrawTask implements Runnable 
{
	final CellMapSurfaceView surfaceView;

	// private constructor
	private SurfaceDrawTask(CellMapSurfaceView view) 
	{
		// Assign the calling view
		this.surfaceView = view;
	}

	/**
	 * Package constructor; the byte argument is ignored.
	 */
	SurfaceDrawTask(CellMapSurfaceView view, byte unused) 
	{
		this(view);
	}

	/**
	 * Renders the view on the thread
	 */
	@Override
	public final void run() 
	{
		MapScrollApplication.rendering = true;
		Canvas surfaceCanvas = null;
		try {
			// Lock the view's surface canvas
			if (surfaceView.surfaceHolder != null)
				surfaceCanvas = surfaceView.surfaceHolder.lockCanvas();
			// With no holder or no canvas yet, this frame is skipped.
			if (surfaceCanvas == null) 
			{
				if (surfaceCanvas != null) 
				{
					try {
						// Unlock the view's surface canvas
						surfaceView.surfaceHolder.unlockCanvasAndPost(surfaceCanvas);
					} catch (Exception resetException) {
						resetException.printStackTrace();
					}
				}
				MapScrollApplication.rendering = false;
				return;
			}
			// Synchronizing on the holder keeps this draw from overlapping other code that locks
			// the same holder.
			synchronized (surfaceView.surfaceHolder) {
				// Perform the actual drawing
				surfaceView.onDraw(surfaceCanvas);
			}
		} catch (IllegalStateException illegalStateEx) {} 
		finally {
			// Posts the frame whenever a canvas was locked, whether onDraw finished or threw, so
			// the canvas is never left locked.
			if (surfaceCanvas != null) {
				try {
					surfaceView.surfaceHolder.unlockCanvasAndPost(surfaceCanvas);
				} catch (Exception resetException) {
					resetException.printStackTrace();
				}
			}
			MapScrollApplication.rendering = false;
		}
	}
}
