/*
 * Asks the surface view for a redraw after about 100 ms on its own thread; an interrupted sleep
 * just redraws sooner.
 */
package de.dalremex.unipin.GUI;

/**
 * MapScroll Redraw Delay Thread
 * 
 */
final class RedrawDelayThread extends Thread 
{
	final CellMapSurfaceView surfaceView;

	RedrawDelayThread(CellMapSurfaceView view) 
	{
		this.surfaceView = view;
	}

	@Override
	public final void run() 
	{
		try 
		{
			// Wait for a small period then trigger a redraw
			Thread.sleep(100);
		} catch (InterruptedException e) {}
		this.surfaceView.requestRedraw();
	}
}
