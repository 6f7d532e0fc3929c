/*
 * Runs one fling animation off the calling thread, passing the rotation-adjusted angle and touch
 * type from startFling to runScrollAnimation until that loop ends.
 */
package de.dalremex.unipin.GUI;

/**
 * MapScroll Fling Thread
 * 
 */
final class FlingThread extends Thread 
{
  final CellMapGestureListener gestureListener;
  private final String source;
  private final double angle;
  
  FlingThread(CellMapGestureListener listener, double angle, String source) 
  {
    this.gestureListener = listener;
    this.angle = angle;
    this.source = source;
  }
  
  @Override
  public final void run() 
  {
    this.gestureListener.runScrollAnimation(this.angle, this.source);
  }
}
