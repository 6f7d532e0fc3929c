/*
 * Carries out the item picked in the long-press menu, using the press event kept from the gesture.
 * Item 0 opens the learning-group dialog, item 1 asks for a route from the selected marker to the
 * pressed point on a background thread, item 2 opens a map error report for that point, and item 3
 * does nothing. Screen points become map pixels by adding the touch position to the cell offset
 * minus half the view size; pixelToGeo then gives the coordinates for a Marker on the current
 * level.
 */
package de.dalremex.unipin.GUI;

import android.content.DialogInterface;
import android.view.MotionEvent;

import de.dalremex.unipin.Localization.Marker;
import de.dalremex.unipin.Main.MapScrollApplication;
import de.dalremex.unipin.Social.LearningGroups.CreateLearningGroupDialog;
import de.dalremex.unipin.Util.DoublePoint;
import de.dalremex.unipin.Util.IntPair;
import de.dalremex.unipin.Util.ReportMapErrorRunnable;

/**
 * MapScroll Long Press Menu Listener
 * 
 * 
 */
final class LongPressMenuListener implements DialogInterface.OnClickListener 
{
  final CellMapGestureListener gestureListener;
  private final MotionEvent event;
  
  LongPressMenuListener(CellMapGestureListener CellMapGestureListener, MotionEvent e) 
  {
    this.gestureListener = CellMapGestureListener;
    this.event = e;            
  }

  @Override
  public final void onClick(DialogInterface dialog, int item) 
  {
  	switch (item) 
  	{
  		// Create Learning Group
  		case 0:
  			new CreateLearningGroupDialog(
  					this.gestureListener.surfaceView.getContext(), 
  					this.gestureListener.surfaceView.navMap.uiHandler, 
  					this.gestureListener.surfaceView.navMap, 
  					this.event,
  					this.gestureListener.surfaceView.getWidth(), 
  					this.gestureListener.surfaceView.getHeight(), 
  					this.gestureListener.surfaceView.rotationAtTouch).run();
  			break;

  		// Routing
  		case 1:
  			// Touch position in view pixels, truncated to ints.
  			int touchX = (int)this.event.getX();
  			int touchY = (int)this.event.getY();

  			// On a rotated map the screen point is first turned back into map coordinates; row
  			// carries x and col carries y here.
  			if ((MapScrollApplication.mapRotateEnabled) || (MapScrollApplication.headingRotateEnabled)) 
  			{	
  				IntPair mapCoord = this.gestureListener.surfaceView.screenToMapPoint(touchX, touchY);
  				touchX = mapCoord.row;
  				touchY = mapCoord.col;
  			}
  			// Routing needs a start: no route is computed unless a marker is selected and none of
  			// its longitude, latitude or floor hold the unset values -1 or -100.
  			if ((this.gestureListener.surfaceView.navMap.selectedMarker != null) && 
  					  (this.gestureListener.surfaceView.navMap.selectedMarker.longitude != -1.0D)
  					&& (this.gestureListener.surfaceView.navMap.selectedMarker.latitude != -1.0D) 
  					&& (this.gestureListener.surfaceView.navMap.selectedMarker.floor != -100))
  			{
  				// The cell offset marks the view centre, so e.g. offset 5000 and touch 700 in a
  				// 1080-wide view give 5000 + 700 - 540 = 5160.
  				IntPair clippedCoord = 
  						new IntPair(
  								MapScrollApplication.cellOffsetX + touchX - this.gestureListener.surfaceView.getWidth() / 2,
  								MapScrollApplication.cellOffsetY + touchY - this.gestureListener.surfaceView.getHeight() / 2);

  				DoublePoint geoPoint = this.gestureListener.surfaceView.navMap.pixelToGeo(clippedCoord);
  				Marker longPressMarker = new Marker(geoPoint.xCoord, geoPoint.yCoord, 
  						MapScrollApplication.currentLevel.offset, 
  						this.gestureListener.surfaceView.navMap.selectedMarker.name);
  				
  				// The route is computed on its own thread, so the dialog callback returns at once.
  				Thread markerTapThread = new Thread(new MarkerTapTask(gestureListener, longPressMarker));
  				markerTapThread.start();
  			}
  			break;

  		// Create Error Report
  		case 2:
  			// Uses the raw touch point without the rotation handling that the routing case
  			// applies.
  			int markerOffsetX = MapScrollApplication.cellOffsetX - this.gestureListener.surfaceView.getWidth() / 2 
  					+ (int)this.event.getX();
  			int markerOffsetY = MapScrollApplication.cellOffsetY - this.gestureListener.surfaceView.getHeight() / 2 
  					+ (int)this.event.getY();
  			DoublePoint errorReportCoord = 
  					this.gestureListener.surfaceView.navMap.pixelToGeo(new IntPair(markerOffsetX,markerOffsetY));

  			// Works without a selected marker, naming the location "Unknown" then.
  			Marker errorMapMarker = 
  					new Marker(errorReportCoord.xCoord, errorReportCoord.yCoord, 
  							MapScrollApplication.currentLevel.offset, this.gestureListener.surfaceView.navMap.selectedMarker == null
  									? "Unknown" : this.gestureListener.surfaceView.navMap.selectedMarker.name);

  			new ReportMapErrorRunnable(
  					this.gestureListener.surfaceView.getContext(), 
  					this.gestureListener.surfaceView.navMap.uiHandler, 
  					this.gestureListener.surfaceView.navMap, 
  					this.event, 
  					this.gestureListener.surfaceView.getWidth(), 
  					this.gestureListener.surfaceView.getHeight(), 
  					errorMapMarker).run();
  			break;

  		// Cancel
  		case 3:
  			break;
  	}
  }
}
