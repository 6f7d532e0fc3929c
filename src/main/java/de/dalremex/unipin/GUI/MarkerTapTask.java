/*
 * Requests a route from the map's selected marker to the given marker; LongPressMenuListener runs
 * it on a new thread. The start marker is read when the task runs, not when it is built.
 */
package de.dalremex.unipin.GUI;

import de.dalremex.unipin.Localization.Marker;

/**
 * MapScroll Marker Tap Task
 * 
 */
final class MarkerTapTask implements Runnable 
{
  final CellMapGestureListener gestureListener;
  private final Marker marker;
  
  MarkerTapTask(CellMapGestureListener listener, Marker marker) 
  {
    this.gestureListener = listener;
    this.marker = marker;
  }
  
  @Override
  public final void run() 
  {
    this.gestureListener.surfaceView.navMap.computeRoute(this.gestureListener.surfaceView.navMap.selectedMarker, this.marker);
  }
}
