/*
 * Turns gestures on the map surface into map movement. A fling starts a thread that eases the
 * shared cell offset from its start toward the fling vector over 1500 ms, a double tap zooms one
 * level in while keeping the current position, and a long press opens a four-item menu. Map
 * position, zoom level, texture sizes and the flinging flag live in static fields of
 * MapScrollApplication that the surface view and other code also read. startFling fills the start
 * values, times and interpolator before it starts the FlingThread, and runScrollAnimation depends
 * on that order.
 */
package de.dalremex.unipin.GUI;

import android.app.AlertDialog;
import android.util.Log;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.animation.DecelerateInterpolator;

import de.dalremex.unipin.Main.MapScrollApplication;
import de.dalremex.unipin.R;
import de.dalremex.unipin.Util.DoublePoint;
import de.dalremex.unipin.Util.IntPair;

public final class CellMapGestureListener extends GestureDetector.SimpleOnGestureListener
{
	final CellMapSurfaceView surfaceView;
	/**
	 * Cell offset at the moment the fling began; every animation step adds its distance to these,
	 * not to the current offset.
	 */
	private int startScrollX;
	private int startScrollY;
	/**
	 * Total scroll distance the fling covers once the interpolation reaches 1.
	 */
	private float flingX;
	private float flingY;
	/**
	 * Animation window in milliseconds since the epoch; endTime is always startTime + 1500.
	 */
	private long startTime;
	private long endTime;
	private DecelerateInterpolator interpolator;

	/**
	 * Constructor
	 * 
	 * @param mapView
	 */
	public CellMapGestureListener(CellMapSurfaceView mapView) 
	{
		this.surfaceView = mapView;
	}

	/**
	 * Performs the Map Scroll Animation
	 * @param angle
	 * @param touchType
	 */
	public final void runScrollAnimation(double angle, String touchType) 
	{
		// Other code that clears this flag ends the loop at its next check; percentFinished starts
		// at -1 so the first pass always runs.
		MapScrollApplication.flinging = true;
		float percentFinished = -1.0F;

		while ((percentFinished < 1.0F) && (MapScrollApplication.flinging)) 
		{
			// Fraction of the 1500 ms window elapsed; e.g. 750 ms in gives 0.5, which
			// DecelerateInterpolator with factor 1 maps to 1 - (1 - 0.5)^2 = 0.75, so three
			// quarters of the distance is already covered.
			percentFinished = (float)(System.currentTimeMillis() - this.startTime) / (float)(this.endTime - this.startTime);
			float mappedPercentFinished = this.interpolator.getInterpolation(percentFinished);
			float scrollDistanceX = this.flingX * mappedPercentFinished;
			float scrollDistanceY = mappedPercentFinished * this.flingY;

			// With no rotation, or for a "NoTouch" fling, the x and y distances apply to the
			// offset directly.
			if ((!MapScrollApplication.mapRotateEnabled && !MapScrollApplication.headingRotateEnabled) || touchType.equals("NoTouch")) 
			{
				MapScrollApplication.cellOffsetX = (int)scrollDistanceX + this.startScrollX;
				MapScrollApplication.cellOffsetY = (int)scrollDistanceY + this.startScrollY;
			} 
			else {
				// On a rotated map, move the covered distance along the fling angle
				double scrollDistance = Math.sqrt(Math.pow(scrollDistanceY, 2.0D) + Math.pow(scrollDistanceX, 2.0D));
				// The angle from startFling already has the map rotation subtracted, so the
				// covered distance is projected back onto the offset axes; e.g. angle pi/4 gives
				// direction (-0.707, -0.707), and a distance of 100 yields shifts of -70, so both
				// offsets grow by 70.
				double directionX = -Math.cos(angle);
				double directionY = -Math.sin(angle);
				int shiftX;
				int shiftY;
				if ((directionX != 0.0D) && (directionY != 0.0D)) {
					shiftX = (int)(directionX * scrollDistance);
					shiftY = (int)(scrollDistance * directionY);
				} else if (directionX == 0.0D) {
					shiftX = 0;
					shiftY = (int)scrollDistance;
				} else if (directionY == 0.0D) {
					shiftX = (int)scrollDistance;
					shiftY = 0;
				} else {
					shiftX = 0;
					shiftY = 0;
				}
				MapScrollApplication.cellOffsetX = this.startScrollX - shiftX;
				MapScrollApplication.cellOffsetY = this.startScrollY - shiftY;
			}
			// Clamps the offset between 0 and the level width times maxTexWidth minus the view
			// width; e.g. width 10, maxTexWidth 256 and a 1080-wide view allow at most 1480.
			if (MapScrollApplication.cellOffsetX < 0) MapScrollApplication.cellOffsetX = 0;
			else if (MapScrollApplication.cellOffsetX > MapScrollApplication.currentLevel.getWidth() * MapScrollApplication.maxTexWidth - this.surfaceView.getWidth())
				MapScrollApplication.cellOffsetX = (MapScrollApplication.currentLevel.getWidth() * MapScrollApplication.maxTexWidth - this.surfaceView.getWidth());

			if (MapScrollApplication.cellOffsetY < 0) MapScrollApplication.cellOffsetY = 0;
			else if (MapScrollApplication.cellOffsetY > MapScrollApplication.currentLevel.getHeight() * MapScrollApplication.maxTexHeight - this.surfaceView.getHeight())
				MapScrollApplication.cellOffsetY = (MapScrollApplication.currentLevel.getHeight() * MapScrollApplication.maxTexHeight - this.surfaceView.getHeight());

			// Tile counts are recomputed for the new offset before the redraw asks for tiles.
			CellMapSurfaceView.updateTileCounts();
			this.surfaceView.requestRedraw();
			// About 50 steps per second; an interrupt only ends this sleep early, and the loop
			// goes on.
			try {
				Thread.sleep(20);
			} catch (InterruptedException interruptedEx) {
				interruptedEx.printStackTrace();
			}
		}
		// Reset also when the loop ends on its own, so other readers see no fling in progress.
		MapScrollApplication.flinging = false;
	}

	/**
	 * Starts the thread for fling
	 * @param flingX
	 * @param flingY
	 * @param touchType
	 */
	public final void startFling(float flingX, float flingY, final String touchType) 
	{
		// Cache the current fling variables
		this.startScrollX = MapScrollApplication.cellOffsetX;
		this.startScrollY = MapScrollApplication.cellOffsetY;
		this.flingX = flingX;
		this.flingY = flingY;
		// Store the time that fling was called
		this.startTime = System.currentTimeMillis();
		// The animation ends 1500 ms from the current time
		this.endTime = (this.startTime + 1500);

		double offsetDegrees = 0.0;
		double offsetRadians = 0.0;

		// Calculate the fling angle, either the arctangent of flingY and flingX or +/-1.5707963267948966 radian (90deg)
		if(this.flingX != 0.0F)
			offsetRadians = Math.atan2(this.flingY, this.flingX);
		else if (this.flingY < 0.0F)
			offsetRadians = -1.5707963267948966D;
		else 
			offsetRadians = 1.5707963267948966D;

		offsetDegrees = offsetRadians * 180.0D / Math.PI;
		// Turns the screen-space fling direction into one relative to the rotated map; e.g. flingX
		// 30 and flingY 30 give 45 degrees, and with mapRotation 45 the result is 0. A vertical
		// fling gets plus or minus 90 degrees without calling atan2.
		double finalAngleOffsetInDegrees = offsetDegrees - this.surfaceView.mapRotation;
		final double finalAngleOffsetInRadians = Math.PI * finalAngleOffsetInDegrees / 180.0D;
		
		// Create an interpolator with a constant deceleration through the animation
		this.interpolator = new DecelerateInterpolator(1.0F);

		// Start the animation
		FlingThread flingThread = new FlingThread(this, finalAngleOffsetInRadians, touchType);
		// The animation runs on its own thread, so this method returns at once while frames sleep
		// between steps.
		flingThread.start();
	}

	/**
	 * onDoubleTap Event for CellMapGestureListener
	 */
	@Override
	public final boolean onDoubleTap(MotionEvent e) 
	{
		// Log to Debugger
		Log.v(CellMapSurfaceView.LOG_TAG, "onDoubleTap ()" + e + ")");

		// Set the selection offset marker
		DoublePoint selectionOffset = new DoublePoint(surfaceView.navMap.selectedMarker.longitude, 
																									surfaceView.navMap.selectedMarker.latitude);
		// Remembers the geographic point at the current cell offset so the same spot can be found
		// again in the new level's pixel grid.
		DoublePoint mapOffset = surfaceView.navMap.pixelToGeo(new IntPair(MapScrollApplication.cellOffsetX, 
																																			MapScrollApplication.cellOffsetY));
		int newZoom = MapScrollApplication.currentLevel.level + 1;
		Log.v(CellMapSurfaceView.LOG_TAG,"ZoomLevel ()" + newZoom + ")");
		// Zooms in one level while the result stays within minZoomLevel + 1 to 22; otherwise the
		// level falls back to minZoomLevel, e.g. 22 + 1 = 23 jumps to the minimum.
		if((newZoom <= 22) & (newZoom >= MapScrollApplication.minZoomLevel + 1))
			MapScrollApplication.currentLevel.level = newZoom;
		else
			MapScrollApplication.currentLevel.level = MapScrollApplication.minZoomLevel;
		surfaceView.navMap.applyMapBoundary(MapScrollApplication.currentLevel.level);
		// Pinch scale returns to 1 and the texture sizes return to maxTexSize and maxTexDepth for
		// the new level.
		surfaceView.navMap.mapView.zoomScale = 1.0F;
		surfaceView.navMap.mapView.zoomBase = 1.0F;
		MapScrollApplication.maxTexWidth = MapScrollApplication.maxTexSize;
		MapScrollApplication.maxTexHeight = MapScrollApplication.maxTexDepth;
		// Both conversions run after the level and boundary change, so they give pixels in the new
		// level's grid.
		IntPair pixel = surfaceView.navMap.geoToPixel(mapOffset);
		surfaceView.navMap.mapOffset = surfaceView.navMap.geoToPixel(selectionOffset);
		CellMapSurfaceView.updateTileCounts();
		// updateTileCounts runs before setCellOffset so the offset is set against the new level's
		// counts, and again after so the counts reflect the new offset.
		CellMapSurfaceView.setCellOffset(pixel.row, pixel.col);
		CellMapSurfaceView.updateTileCounts();
		return true;
	}

	/**
	 * onFling Event for CellMapGestureListener
	 */
	@Override
	public final boolean onFling(MotionEvent event1, MotionEvent event2, float velocityX, float velocityY)
	{
		// While the surface suppresses touch the fling is consumed without moving the map;
		// otherwise velocity is scaled by 0.3 and inverted, e.g. velocityX 1000 gives flingX -300.
		if (!surfaceView.suppressTouch)
			startFling(-(1.5F * velocityX / 5.0F), -(1.5F * velocityY / 5.0F), "Touch");
		return true;
	}

	/**
	 * onLongPress Event for CellMapGestureListener
	 */
	@Override
	public final void onLongPress(MotionEvent e) 
	{
		// The items are indexed 0 to 3 in this order, which LongPressMenuListener.onClick switches
		// on; the press event is handed over so the chosen action knows the touch point.
		AlertDialog.Builder menuDialogBuilder = new AlertDialog.Builder(this.surfaceView.getContext());
		menuDialogBuilder.setItems(new CharSequence[] { this.surfaceView.getContext().getString(R.string.longpress_dialog_learninggroups),
				this.surfaceView.getContext().getString(R.string.longpress_dialog_routing),
				this.surfaceView.getContext().getString(R.string.longpress_dialog_report),
				this.surfaceView.getContext().getString(R.string.general_cancel) }, new LongPressMenuListener(this, e));
		final AlertDialog menuDialog = menuDialogBuilder.create();
		// A touch outside the dialog does not close it.
		menuDialog.setCanceledOnTouchOutside(false);
		menuDialog.show();	
	}

}
