package de.dalremex.unipin.GUI;

/**
 * MapScroll Redraw Delay Alt Thread
 * 
 */
final class RedrawDelayThreadAlt extends Thread 
{
	final CellMapSurfaceView surfaceView;

	RedrawDelayThreadAlt(CellMapSurfaceView view) {
		surfaceView = view;
	}

	@Override
	public final void run() 
	{
		try {
			// Wait a small period then trigger a redraw
			Thread.sleep(100);
		} catch (InterruptedException e) {}
		this.surfaceView.requestRedraw();
	}
	
}
