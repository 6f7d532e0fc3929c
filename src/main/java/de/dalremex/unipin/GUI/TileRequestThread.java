/*
 * Consumer loop that takes TileRequests from the shared task queue and hands each to the map's
 * executor as a TileLoadTask, until the thread is interrupted. take() blocks while the queue is
 * empty; an interrupt during it sets the flag again so the loop condition ends the thread. A
 * request the executor rejects is put back at the end of the queue to be tried again.
 */
package de.dalremex.unipin.GUI;

import de.dalremex.unipin.Main.MapScrollApplication;

import java.util.concurrent.RejectedExecutionException;

/**
 * MapScroll Tile Request thread
 * 
 */
final class TileRequestThread extends Thread
{
  final CellMapSurfaceView surfaceView;
  TileRequest request;
  
  TileRequestThread(CellMapSurfaceView view) 
  {
    this.surfaceView = view;
  }

  TileRequestThread(CellMapSurfaceView view, byte unused) 
  {
    this(view);
  }
  
  @Override
  public final void run() 
  {
    while (!isInterrupted()) 
      try 
      {
        this.request = (TileRequest)MapScrollApplication.taskQueue.take();
        this.surfaceView.navMap.taskExecutor.execute(new TileLoadTask(this.surfaceView, request.tileX, request.tileY, request.zoomLevel, request.subLevel, request.tileKey));
      } catch (InterruptedException terminateEx) {
        interrupt();
      } catch (RejectedExecutionException rejectionEx) {
      	MapScrollApplication.taskQueue.add(new TileRequest(request.tileX, request.tileY,
      																																		request.subLevel, request.zoomLevel,
      																																		request.tileKey));
      }
    super.run();
  }
}
