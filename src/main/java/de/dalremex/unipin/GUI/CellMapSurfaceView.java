/*
 * Draws an indoor map as a grid of bitmap tiles on a SurfaceView and turns touch input into
 * scrolling, pinch zoom and floor switching. Most view state lives in static fields of
 * MapScrollApplication: the scroll offset cellOffsetX/Y, the tileCache array, and the tileIndexMap
 * grid of cache slots. onDraw reads these each frame, while onTouchEvent and the static helpers
 * write them, and updateTileCounts must follow every offset or tile-size change so the derived
 * index and remainder fields agree. requestRedraw posts SurfaceDrawTask, which locks the holder's
 * canvas and calls onDraw; onDraw looks up each visible tile by key, queues a TileRequest on
 * taskQueue for missing ones, then draws the route, measurements, learning groups, friends and the
 * selected marker. surfaceCreated sizes and allocates the cache from the screen diagonal and free
 * memory, and only then sets surfaceReady.
 */
package de.dalremex.unipin.GUI;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PointF;
import android.graphics.Rect;
import android.location.Location;
import android.os.Handler;
import android.os.Parcelable;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import de.dalremex.unipin.R;
import de.dalremex.unipin.Localization.Marker;
import de.dalremex.unipin.Main.IndoorNavMap;
import de.dalremex.unipin.Main.LocalizationMode;
import de.dalremex.unipin.Main.MapScrollApplication;
import de.dalremex.unipin.Measurement.LocationFix;
import de.dalremex.unipin.Friends.Friend;
import de.dalremex.unipin.Social.LearningGroups.LearningGroupEntry;
import de.dalremex.unipin.routing.RouteNode;
import de.dalremex.unipin.Util.DoublePoint;
import de.dalremex.unipin.Util.IntPair;

import java.io.File;
import java.util.ArrayList;

/**
 * Implements SurfaceHolder.Callback on itself, and the second constructor registers it, so the
 * surface lifecycle arrives in surfaceCreated and surfaceDestroyed below. Most instance fields are
 * per-frame copies of shared MapScrollApplication state, taken at the start of onDraw so that all
 * passes of one frame use the same scroll position, tile size and floor.
 */
public class CellMapSurfaceView extends SurfaceView
		implements SurfaceHolder.Callback {
	public static String LOG_TAG = "CellMapSurfaceView";

	/**
	 * Every touch event is offered to it first; onTouchEvent runs its own drag, pinch and tap code
	 * only when this detector does not consume the event.
	 */
	private GestureDetector gestureDetector;
	public CellMapGestureListener gestureListener;

	SurfaceHolder surfaceHolder;
	/**
	 * Created and started in each surfaceCreated and interrupted in surfaceDestroyed, so one
	 * exists only while a surface exists.
	 */
	private TileRequestThread surfaceThread;
	/**
	 * Started once in the constructor, after which setupHandler is called on it; it is not
	 * recreated with the surface.
	 */
	private RenderHandlerThread tileLoader;
	/**
	 * While this is null, requestRedraw does nothing.
	 */
	Handler handler; // posts redraw requests
	/**
	 * Replaced in surfaceCreated with the default display of navMap's window manager; getDisplay
	 * returns it.
	 */
	private Display display;
	/**
	 * One Runnable reused for every requestRedraw, so posting allocates nothing; each run draws
	 * one full frame.
	 */
	private SurfaceDrawTask redrawTask;

	/**
	 * Default paint used to blit tile bitmaps scaled into their destination rectangle.
	 */
	private Paint bitmapPaint = new Paint();

	private Paint iconPaint;
	private Paint routePaint;
	private Paint routeLinePaint;
	private Paint pathLinePaint;
	private Paint markerFillPaint;
	private Paint markerGreenPaint;
	private Paint redFillPaint;
	private Paint redStrokePaint;
	private Paint backgroundPaint;
	private Paint gridPaint;
	private Paint blackPaint;

	/**
	 * Reused for every route arrow: built, drawn and reset per segment, so it never carries points
	 * from an earlier segment.
	 */
	private Path routeArrowPath;
	/**
	 * Reused for the selected-marker arrow and reset after each draw.
	 */
	private Path headingArrowPath;
	/**
	 * Shared destination rectangle for black out-of-level cells and placeholder tiles, rewritten
	 * before every drawRect.
	 */
	private Rect tileRect;

	/**
	 * Scroll change of the current drag step in pixels. In rotation mode it is rotated, applied
	 * and then zeroed; otherwise it is recomputed on each move.
	 */
	private int dragDeltaX = 0;
	private int dragDeltaY = 0;
	/**
	 * Finger distance when the pinch began; the zoom scale is the current distance over this, and
	 * a zoom-level step resets it to the current distance.
	 */
	private float startPinchDistance = 0;
	/**
	 * Copy of mapRotation taken at the start of each touch event, so screenToMapPoint uses the
	 * rotation shown when the finger went down; -1000 only until the first event.
	 */
	float rotationAtTouch = -1000;

	/**
	 * Last pointer position; each drag step moves the map by the difference to the new position
	 * and then stores the new one.
	 */
	private int touchX = 0;
	private int touchY = 0;
	/**
	 * Snapshot of the scroll offset for one frame; every overlay position is a map pixel minus
	 * these.
	 */
	int scrollX;
	int scrollY;
	/**
	 * Pixels by which the first visible tile is cut off at the left and top, copied from
	 * cellRemainderX/Y.
	 */
	int tileOffsetX;
	int tileOffsetY;
	int tileStartX;
	int tileStartY;
	/**
	 * Size of the current level in tiles; grid cells at or beyond these, or below 0, are drawn
	 * black.
	 */
	int tileCountX;
	int tileCountY;
	/**
	 * On-screen tile size, maxTexSize or maxTexDepth times zoomScale, so pinch zoom stretches
	 * tiles without loading new bitmaps.
	 */
	int tileSizeX;
	int tileSizeY;
	/**
	 * Exclusive end of the tile columns and rows drawn this frame.
	 */
	int tileEndX;
	int tileEndY;
	/**
	 * Selected marker position copied from navMap.mapOffset; it keeps the previous frame's value
	 * when mapOffset is null.
	 */
	int markerX;
	int markerY;
	/**
	 * Geographic bounds from navMap, filled in this order: minimum longitude, maximum longitude,
	 * maximum latitude, minimum latitude. The first pair is passed as the x range and the second
	 * as the y range of scaleCoordinate.
	 */
	double viewMinX;
	double viewMinY;
	double viewMaxX;
	double viewMaxY;
	/**
	 * Diagonal of the surface in pixels; it sets how many tiles are drawn per axis, the longest
	 * span the view can cover at any rotation.
	 */
	double viewDiagonal;

	/**
	 * Kept within 0.75 to 1.5 by the pinch code; reaching either end steps the zoom level and
	 * jumps the scale to the other end.
	 */
	public float zoomScale;
	/**
	 * Scale at the start of the current pinch; the next pinch multiplies its finger ratio by this.
	 */
	public float zoomBase = 1;
	/**
	 * Tile index origin of the whole map, added to grid indices when a TileRequest is built.
	 */
	int mapOriginX;
	int mapOriginY;
	/**
	 * First tile column and row under the scroll offset, copied from cellIndexX/Y.
	 */
	int tileArrayOffsetX;
	int tileArrayOffsetY;
	/**
	 * Together with the tile indices these form the cache key, so a tile of another zoom level or
	 * floor never matches.
	 */
	int zoomLevel;
	int floorLevel;

	public IndoorNavMap navMap;
	/**
	 * Opened from the map file by loadCompressedMap.
	 */
	public TileArchive compressedMap;
	/**
	 * Key of the tile being looked up, in the form column_row_zoom_floor, for example 3_4_20_1.
	 */
	private String currentTileKey = "";
	/**
	 * Degrees the canvas is turned about the view centre when map or heading rotation is enabled;
	 * overlays turn back by its negative to stay upright.
	 */
	public float mapRotation;
	/**
	 * Fraction of a tile the scroll offset lies into, taken when a second finger goes down; for
	 * example, a remainder of 256 on a 512-pixel tile gives 0.5.
	 */
	float fractionX = 0;
	float fractionY = 0;
	/**
	 * Rotation at which a redraw was last triggered; -1000 marks that applyRotation has not run
	 * yet.
	 */
	public float lastRotation = -1000;
	/**
	 * Surface.ROTATION_* value of the display, read in the constructor and used by applyRotation;
	 * -1 until then.
	 */
	public int displayRotation = -1;

	/**
	 * Corner points of the current route arrow, overwritten for every segment.
	 */
	float arrowTipX;
	float arrowTipY;
	float arrowLeftX;
	float arrowLeftY;
	float arrowRightX;
	float arrowRightY;

	/**
	 * Reused to build tile keys without allocating a new builder per tile.
	 */
	private StringBuffer keyBuilder;

	/**
	 * Set when a second finger goes down more than 20 pixels from the first; cleared when a finger
	 * lifts.
	 */
	private boolean pinching = false;
	boolean suppressTouch = false;
	/**
	 * Pointer id the last drag step came from. A change only re-bases touchX/Y, so the map does
	 * not jump by the gap between two fingers.
	 */
	private int activePointerId = -1;

	/**
	 * Geographic points under the pinch midpoint: anchorGeoPoint at pinch start, currentGeoPoint
	 * at the current tile size. Their pixel difference shifts the scroll offset.
	 */
	DoublePoint currentGeoPoint;
	DoublePoint anchorGeoPoint;

	/**
	 * Keys of tiles whose cache entry was re-requested too often; the entry is released for reuse
	 * and the key is kept here.
	 */
	ArrayList<String> pendingTileKeys;

	/**
	 * Inflation constructor: it only calls super, so paints, threads, the gesture detector, the
	 * key builder and the surface callback stay unset. Drawing and touch handling depend on the
	 * other constructor.
	 */
	public CellMapSurfaceView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/**
	 * Builds all helpers and paints and starts the tile loader thread. No drawing happens until
	 * surfaceCreated sets surfaceReady.
	 */
	public CellMapSurfaceView(Context context, WindowManager wmManager, IndoorNavMap p_inmParent)
	{
		super(context);

		Log.v(LOG_TAG, "called constructor CellMapSurfaceView(context, map, wmManager, p_inmParent)");

		keyBuilder = new StringBuffer(32);
		gestureListener = new CellMapGestureListener(this);
		gestureDetector = new GestureDetector(context, gestureListener);
		pendingTileKeys = new ArrayList<String>();

		// Runs before navMap is set. It resets tileIndexMap over tileArraySizeX by tileArraySizeY,
		// so that array must already have at least that size whenever a map file is found.
		loadCompressedMap();

		// Redraws posted before surfaceCreated find no canvas here and draw nothing.
		surfaceHolder = getHolder();
		// Registers this view so the holder calls surfaceCreated, surfaceChanged and
		// surfaceDestroyed.
		getHolder().addCallback(this);

		setFocusable(true);
		// The local DisplayMetrics shadows the display field, which is why the field is written as
		// this.display.
		DisplayMetrics display = new DisplayMetrics();
		this.display = wmManager.getDefaultDisplay();
		this.display.getMetrics(display);
		displayRotation = this.display.getRotation();

		navMap = p_inmParent;

		// Start background thread and map handler
		tileLoader = new RenderHandlerThread(this, "");
		tileLoader.start();
		tileLoader.setupHandler();

		redrawTask = new SurfaceDrawTask();

		this.routePaint = new Paint();
		this.routePaint.setStyle(Paint.Style.STROKE);
		this.routePaint.setStrokeWidth(4);
		this.routePaint.setColor(Color.BLUE);

		this.gridPaint = new Paint();
		this.gridPaint.setStyle(Paint.Style.STROKE);
		this.gridPaint.setStrokeWidth(1);
		this.gridPaint.setColor(Color.DKGRAY);

		this.routeLinePaint = new Paint();
		this.routeLinePaint.setStyle(Paint.Style.STROKE);
		this.routeLinePaint.setStrokeWidth(6);
		this.routeLinePaint.setColor(Color.BLUE);

		this.pathLinePaint = new Paint();
		this.pathLinePaint.setStyle(Paint.Style.STROKE);
		this.pathLinePaint.setStrokeWidth(6);
		this.pathLinePaint.setColor(Color.rgb(50, 170, 50)); // light green

		this.markerFillPaint = new Paint();
		this.markerFillPaint.setStyle(Paint.Style.FILL);
		this.markerFillPaint.setColor(Color.BLUE);

		this.markerGreenPaint = new Paint();
		this.markerGreenPaint.setStyle(Paint.Style.FILL);
		this.markerGreenPaint.setColor(Color.rgb(50, 170, 50));

		this.iconPaint = new Paint();
		this.iconPaint.setStyle(Paint.Style.FILL);
		this.iconPaint.setColor(Color.MAGENTA);
		this.iconPaint.setTextSize(50);

		this.redFillPaint = new Paint();
		this.redFillPaint.setStyle(Paint.Style.FILL);
		this.redFillPaint.setColor(Color.RED);

		this.redStrokePaint = new Paint();
		this.redStrokePaint.setStyle(Paint.Style.STROKE);
		this.redStrokePaint.setColor(Color.RED);
		this.redStrokePaint.setStrokeWidth(4);

		this.backgroundPaint = new Paint();
		// Fills tiles that are not loaded yet; gridPaint then outlines them.
		this.backgroundPaint.setColor(Color.parseColor("#FFF7F3DE"));

		this.blackPaint = new Paint();
		this.blackPaint.setStyle(Paint.Style.FILL);
		// Fills grid cells that lie outside the current level.
		this.blackPaint.setColor(Color.BLACK);

		tileRect = new Rect();
		routeArrowPath = new Path();
		headingArrowPath = new Path();
		routeArrowPath.setFillType(Path.FillType.EVEN_ODD);
	}

	/**
	 * Returns the straight-line distance between the first two pointers, or 0 with fewer than two.
	 * Pointers at (100,100) and (130,140) give 50. The 20-pixel pinch threshold in onTouchEvent
	 * compares against this value.
	 */
	private static float pointerDistance(MotionEvent event) {
		float fDeltaX, fDeltaY, fDistance = 0.0f;
		if (event.getPointerCount() > 1) {
			fDeltaX = event.getX(0) - event.getX(1);
			fDeltaY = event.getY(0) - event.getY(1);
			fDistance = (float) Math.sqrt(fDeltaX * fDeltaX + fDeltaY * fDeltaY);
		}
		return fDistance;
	}

	/**
	 * Moves the scroll offset to the given map pixel and recomputes the tile index and remainder.
	 * It neither clamps the values nor requests a redraw.
	 */
	public static void setCellOffset(int p_iNewX, int p_iNewY) {
		MapScrollApplication.cellOffsetX = p_iNewX;
		MapScrollApplication.cellOffsetY = p_iNewY;

		updateTileCounts();
	}

	/**
	 * Draws an icon centred on route step routeNodeIndex: first an optional 12-pixel circle in
	 * p_pnt, then overlay routeNodeIconIndex scaled to the zoom level above level 18, or a magenta
	 * circle at or below it. iconWidth and iconHeight are half-extents at level 88. At level 20
	 * the factor is 20/88, so 127 by 175 becomes a 56 by 78 box around the point. pixel.row is the
	 * x coordinate and pixel.col the y coordinate.
	 */
	private void drawLevelIcon(Canvas c, int routeNodeIndex, int iconWidth, int iconHeight,
			int routeNodeIconIndex, Paint p_pnt) {
		float fX = (float) MapScrollApplication.localization.roomMap.routeSteps
				.get(routeNodeIndex).pixel.row - scrollX;
		float fY = (float) MapScrollApplication.localization.roomMap.routeSteps
				.get(routeNodeIndex).pixel.col - scrollY;

		// Turns the canvas back by the map rotation around the icon so it stays upright. Save and
		// restore stay paired because the restore sits outside the try.
		if (MapScrollApplication.mapRotateEnabled || MapScrollApplication.headingRotateEnabled) {
			c.save();
			c.rotate(-mapRotation, fX, fY);
		}

		if (p_pnt != null) {
			c.drawCircle(fX, fY, 12, p_pnt);
		}

		try {
			float fIconZoomFactor = MapScrollApplication.currentLevel.level / 88.0f;
			int startbitmapX = (int) (iconWidth * fIconZoomFactor);
			int startbitmapY = (int) (fIconZoomFactor * iconHeight);

			if (MapScrollApplication.currentLevel.level > 18) {
				// Writes the box into the shared overlay object, so each draw overwrites the
				// bounds left by the previous one.
				MapOverlay overlay = MapScrollApplication.mapOverlays[routeNodeIconIndex];
				overlay.bounds.left = (int) fX - startbitmapX;
				overlay.bounds.top = (int) fY - startbitmapY;
				overlay.bounds.right = (int) fX + startbitmapX;
				overlay.bounds.bottom = (int) fY + startbitmapY;
				c.drawBitmap(overlay.icon, null, overlay.bounds, overlay.paint);
			} else {
				c.drawCircle(fX, fY, 12, this.iconPaint);
			}
		} catch (Exception e) {
			// A failure here, such as a missing overlay, is only logged, and route drawing goes
			// on.
			Log.v("UniPin", "Error drawing icon stairs up/down");
		}
		if (MapScrollApplication.mapRotateEnabled || MapScrollApplication.headingRotateEnabled) {
			c.restore();
		}
	}

	/*****************************************************************************
	 * This function trims of the routeNodes that are behind the given marker
	 ******************************************************************************/
	public static void trimRouteBehind(Marker startMarker) {
		// With no route the list is left as it is; with a null marker the method also changes
		// nothing.
		if (MapScrollApplication.localization == null
				|| MapScrollApplication.localization.roomMap == null
				|| MapScrollApplication.localization.roomMap.routeSteps == null) {
			return;
		}

		// Location.distanceTo gives metres, so a step counts as reached when it is on the marker's
		// floor and less than 2 metres away.
		Location markerLoc = new Location("Marker");
		Location routeLoc = new Location("Route");

		if (startMarker != null) {
			markerLoc.setLongitude(startMarker.longitude);
			markerLoc.setLatitude(startMarker.latitude);

			// Ends as the index of the last matching step, not the first, and stays 0 when none
			// match, which removes nothing. With matches at 3 and 5, the loop below drops five
			// steps and the old step 5 becomes index 0.
			int rtIdx = 0;

			for (int idx = 0; idx < MapScrollApplication.localization.roomMap.routeSteps.size(); idx++) {
				if (MapScrollApplication.localization.roomMap.routeSteps.get(idx).marker.floor == startMarker.floor) {
					routeLoc.setLongitude(MapScrollApplication.localization.roomMap.routeSteps.get(idx).marker.longitude);
					routeLoc.setLatitude(MapScrollApplication.localization.roomMap.routeSteps.get(idx).marker.latitude);

					if (markerLoc.distanceTo(routeLoc) < 2) {
						rtIdx = idx;
					}
				}
			}

			for (int idx = 0; idx < rtIdx; idx++) {
				MapScrollApplication.localization.roomMap.routeSteps.remove(0);
			}
		}
	}

	public static int getCellOffsetX() {
		return MapScrollApplication.cellOffsetX;
	}

	/**
	 * Midpoint of the first two pointers; the event must carry at least two, since getX(1) is read
	 * without a check. A pinch uses it as its fixed point.
	 */
	private static PointF pointerMidpoint(MotionEvent event) {
		float fX, fY;
		fX = event.getX(0) + event.getX(1);
		fY = event.getY(0) + event.getY(1);
		return new PointF(fX / 2, fY / 2);
	}

	public static int getCellOffsetY() {
		return MapScrollApplication.cellOffsetY;
	}

	/**
	 * Splits the scroll offset into a whole tile index and the pixels into that tile: offset 1300
	 * with 512-pixel tiles gives index 2 and remainder 276. It must run after any change to
	 * cellOffset or maxTexWidth/Height, because onDraw places tiles only from the split values.
	 * Java truncates toward zero, so an offset of -100 gives index 0 and remainder -100.
	 */
	public static void updateTileCounts() {
		MapScrollApplication.cellIndexX = MapScrollApplication.cellOffsetX / MapScrollApplication.maxTexWidth;
		MapScrollApplication.cellIndexY = MapScrollApplication.cellOffsetY / MapScrollApplication.maxTexHeight;
		MapScrollApplication.cellRemainderX = MapScrollApplication.cellOffsetX % MapScrollApplication.maxTexWidth;
		MapScrollApplication.cellRemainderY = MapScrollApplication.cellOffsetY % MapScrollApplication.maxTexHeight;
	}

	/**
	 * Opens the compressed map file from private storage or from mapFilePath and clears the flag
	 * that asks for it. With neither source available, compressedMap and the flags keep their old
	 * values.
	 */
	public final void loadCompressedMap() {
		File file = null;

		Log.v(LOG_TAG + " l=835", "Setting compressed map file.");

		if (MapScrollApplication.compressedMapFileInPrivateFolder) {
			file = MapScrollApplication.fileStore.getFileFromPrivateStorage("UniPIN", "ntnavmap.cmf");
		} else {
			if (MapScrollApplication.mapFilePath != null) {
				file = new File(MapScrollApplication.mapFilePath + "/" + "ntnavmap.cmf");
			}
		}

		if (file != null) {
			compressedMap = new TileArchive(file);

			MapScrollApplication.compressedMapChanged = false;

			// Marks every grid slot unresolved, so onDraw finds tiles by key again instead of
			// trusting cache indices from the previous map.
			for (int idx = 0; idx < MapScrollApplication.tileArraySizeX; idx++) {
				for (int idy = 0; idy < MapScrollApplication.tileArraySizeY; idy++) {
					MapScrollApplication.tileIndexMap[idx][idy] = -1;
				}
			}
		}
	}

	/**
	 * Sets mapRotation to the heading minus the display rotation and redraws only when it moved
	 * more than one degree from the last redrawn value. At ROTATION_90, a heading of 100 gives 10,
	 * and a following 10.6 is skipped. The first call seeds lastRotation with the unadjusted
	 * heading, so on a rotated display it always redraws.
	 */
	public final void applyRotation(float rotationDegrees) {
		if (lastRotation == -1000) {
			lastRotation = rotationDegrees;
		}

		switch (displayRotation) {
		case Surface.ROTATION_0:
			mapRotation = rotationDegrees;
			break;
		case Surface.ROTATION_90:
			mapRotation = rotationDegrees - 90;
			break;
		case Surface.ROTATION_180:
			mapRotation = rotationDegrees - 180;
			break;
		case Surface.ROTATION_270:
			mapRotation = rotationDegrees - 270;
			break;
		default:
			mapRotation = rotationDegrees;
			break;
		}

		if (Math.abs(lastRotation - mapRotation) > 1) {
			lastRotation = mapRotation;
			requestRedraw();
		}
	}

	/**
	 * Maps a screen point to its place on the unrotated map by turning it about the view centre by
	 * -rotationAtTouch. It takes the angle of the vector from the centre (y pointing up) from
	 * acos, subtracts the rotation, and rebuilds a point at the same distance. With rotation 0 on
	 * a 1080 by 1920 view, (640,1060) is 100 right and 100 down, at 45 degrees, and is rebuilt as
	 * (640,1060).
	 */
	public final IntPair screenToMapPoint(int pointerX, int pointerY) {
		int iCenterX = getWidth() / 2,
				iCenterY = getHeight() / 2,
				iOriginX = pointerX - iCenterX,
				iOriginY = -(pointerY - iCenterY);
		double dblOriginLength = Math.sqrt(Math.pow(iOriginY, 2) + Math.pow(iOriginX, 2)),
				dblPolarAngle = 0;

		// A pointer at the left edge (x 0) keeps angle 0. A tap on the centre gives 0/0, a NaN
		// angle, and Java casts NaN to 0, so the centre maps to itself.
		if (pointerX != 0) {
			if (pointerY > iCenterY)
				dblPolarAngle = Math.acos(iOriginX / dblOriginLength);
			else
				dblPolarAngle = Math.acos(-iOriginX / dblOriginLength);

		}

		double dblDegrees = dblPolarAngle * 180.0 / Math.PI - rotationAtTouch;
		// acos covers only 0 to 180 degrees, so points above the centre get the other half-turn
		// added here.
		if (pointerY < iCenterY)
			dblDegrees = dblDegrees + 180.0;
		double dblRadians = dblDegrees * Math.PI / 180.0;
		double dblxCoord = Math.cos(dblRadians);
		double dblyCoord = Math.sin(dblRadians);
		dblxCoord = dblxCoord * dblOriginLength;
		dblyCoord = dblyCoord * dblOriginLength;
		int iMapCenterX = getWidth() / 2;
		int iMapCenterY = getHeight() / 2;
		int iMapx = iMapCenterX + (int) dblxCoord;
		int iMapY = (int) dblyCoord + iMapCenterY;
		return new IntPair(iMapx, iMapY);
	}

	/**
	 * Posts the shared draw task. Nothing happens while handler is null, and several posts made
	 * before it runs draw several frames.
	 */
	public final void requestRedraw() {
		if (handler != null) {
			handler.post(redrawTask);
		}
	}

	/**
	 * Returns the display stored by this view rather than the one View would report;
	 * surfaceCreated replaces it with navMap's default display.
	 */
	@Override
	public Display getDisplay() {
		return display;
	}

	/**
	 * Runs on whatever thread executes SurfaceDrawTask, holding the view's monitor and the
	 * holder's lock. It skips everything until surfaceCreated has set surfaceReady and the tile
	 * cache exists.
	 */
	@Override
	public synchronized void onDraw(Canvas canvas) {
		if (MapScrollApplication.surfaceReady && MapScrollApplication.tileCache != null) {
			// The whole frame is turned about the view centre; overlays that must stay upright
			// turn back locally.
			if (MapScrollApplication.mapRotateEnabled || MapScrollApplication.headingRotateEnabled) {
				canvas.rotate(mapRotation, getWidth() / 2, getHeight() / 2);
			}

			scrollX = MapScrollApplication.cellOffsetX;
			scrollY = MapScrollApplication.cellOffsetY;

			tileOffsetX = MapScrollApplication.cellRemainderX;
			tileOffsetY = MapScrollApplication.cellRemainderY;
			tileArrayOffsetX = MapScrollApplication.cellIndexX;
			tileArrayOffsetY = MapScrollApplication.cellIndexY;
			tileCountX = MapScrollApplication.currentLevel.getWidth();
			tileCountY = MapScrollApplication.currentLevel.getHeight();
			tileSizeX = MapScrollApplication.maxTexWidth;
			tileSizeY = MapScrollApplication.maxTexHeight;

			// Uses the size stored when the surface was created, not the current view size.
			viewDiagonal = Math.sqrt(Math.pow(MapScrollApplication.surfaceWidth, 2) + Math.pow(MapScrollApplication.surfaceHeight, 2));

			// ADD additional tilesx&y
			tileEndX = tileArrayOffsetX + (int) Math.ceil(viewDiagonal / MapScrollApplication.maxTexWidth)
					+ MapScrollApplication.extraTilesX;
			tileEndY = tileArrayOffsetY + (int) Math.ceil(viewDiagonal / MapScrollApplication.maxTexHeight)
					+ MapScrollApplication.extraTilesY;

			// If the span no longer fits the slot grid, for example after tiles shrank in a pinch,
			// the grid is rebuilt for the smallest scale and this frame is dropped. 2203 over 384
			// (512 times 0.75) rounds up to 6 before offsets and padding are added. No redraw is
			// posted here, so the next requestRedraw draws with the new grid.
			if (tileEndX - tileArrayOffsetX >= MapScrollApplication.tileArraySizeX
					|| tileEndY - tileArrayOffsetY >= MapScrollApplication.tileArraySizeY) {
				Log.v(LOG_TAG, "Wrong array size, aborting draw, recreating array");

				MapScrollApplication.tileArraySizeX = (int) Math.ceil(viewDiagonal / (MapScrollApplication.maxTexSize * 0.75))
						+ MapScrollApplication.tileGridOffsetX + MapScrollApplication.extraTilesX
						+ MapScrollApplication.tilePadding;
				MapScrollApplication.tileArraySizeY = (int) Math.ceil(viewDiagonal / (MapScrollApplication.maxTexDepth * 0.75))
						+ MapScrollApplication.tileGridOffsetY + MapScrollApplication.extraTilesY
						+ MapScrollApplication.tilePadding;

				MapScrollApplication.tileIndexMap = new int[MapScrollApplication.tileArraySizeX][MapScrollApplication.tileArraySizeY];

				for (int idx = 0; idx < MapScrollApplication.tileArraySizeX; idx++) {
					for (int idy = 0; idy < MapScrollApplication.tileArraySizeY; idy++) {
						MapScrollApplication.tileIndexMap[idx][idy] = -1;
					}
				}

				return;
			}

			Bitmap currentTile = null;
			int tileDrawX, tileDrawY, tileRealX, tileRealY, idx, idy, arrayIndexX, arrayIndexY;

			MapTile requestedTile;
			boolean usingCachedTile = false;

			zoomLevel = MapScrollApplication.currentLevel.level;
			floorLevel = MapScrollApplication.currentLevel.offset;

			// Tile index origin of the whole map, added when tiles are requested from the loader.
			mapOriginX = IndoorNavMap.tileMinX;
			mapOriginY = IndoorNavMap.tileMinY;

			if (navMap.mapOffset != null) {
				markerX = navMap.mapOffset.row;
				markerY = navMap.mapOffset.col;
			}

			tileStartX = tileArrayOffsetX - MapScrollApplication.tileGridOffsetX
					+ ((tileEndX - tileArrayOffsetX) / 2);
			tileStartY = tileArrayOffsetY - MapScrollApplication.tileGridOffsetY
					+ ((tileEndY - tileArrayOffsetY) / 2);

			viewMinX = navMap.getMinLongitude();
			viewMinY = navMap.getMaxLongitude();
			viewMaxX = navMap.getMaxLatitude();
			viewMaxY = navMap.getMinLatitude();

			// Route pixel positions depend on the bounds and tile size, so they are recomputed
			// every frame and follow zoom changes.
			if (MapScrollApplication.localization != null) {
				if (MapScrollApplication.localization.roomMap != null) {
					if (MapScrollApplication.localization.roomMap.routeSteps != null) {
						if (!MapScrollApplication.localization.roomMap.routeSteps.isEmpty()) {
							MapScrollApplication.localization.roomMap.updatePixelCoordinates(viewMinX, viewMinY, viewMaxX,
									viewMaxY, tileCountX, tileCountY, tileSizeX, tileSizeY);
						}
					}
				}
			}

			if (MapScrollApplication.measurements != null) {
				if (!MapScrollApplication.measurements.isEmpty()) {
					// The x pixel is stored in altStrength, from latitude over the first bounds
					// pair; the y pixel goes in altLevel, from longitude over the second pair. The
					// measurement pass below draws from these fields.
					for (LocationFix measurement : (ArrayList<LocationFix>) MapScrollApplication.measurements) {
						if (measurement != null) {
							measurement.altStrength = IndoorNavMap.scaleCoordinate(measurement.latitude, viewMinX, viewMinY,
									tileCountX, tileSizeX, 0);
							measurement.altLevel = IndoorNavMap.scaleCoordinate(measurement.longitude, viewMaxX, viewMaxY,
									tileCountY, tileSizeY, 0);
						}
					}
				}
			}

			// Initialize the grid coordinates of the Friends in case they are logged in
			if (MapScrollApplication.loggedIn) {
				// activeAccount and its friends list are read without a null check whenever
				// loggedIn is set.
				if (!MapScrollApplication.activeAccount.friends.isEmpty()) {
					for (Friend nearFriend : (ArrayList<Friend>) MapScrollApplication.activeAccount.friends) {
						if (nearFriend != null) {
							// The pixel position is created on first use.
							if (nearFriend.pixel != null && nearFriend.location != null) {
								nearFriend.pixel.row = IndoorNavMap.scaleCoordinate(nearFriend.location.xCoord, viewMinX,
										viewMinY, tileCountX, tileSizeX, 0);
								nearFriend.pixel.col = IndoorNavMap.scaleCoordinate(nearFriend.location.yCoord, viewMaxX,
										viewMaxY, tileCountY, tileSizeY, 0);
							} else if (nearFriend != null && nearFriend.pixel == null && nearFriend.location != null) {
								nearFriend.pixel = new IntPair();

								nearFriend.pixel.row = IndoorNavMap.scaleCoordinate(nearFriend.location.xCoord, viewMinX,
										viewMinY, tileCountX, tileSizeX, 0);
								nearFriend.pixel.col = IndoorNavMap.scaleCoordinate(nearFriend.location.yCoord, viewMaxX,
										viewMaxY, tileCountY, tileSizeY, 0);
							}
						}
					}
				}
			}

			// Initialize the grid coordinates of all the Learning Groups in case they are logged in
			if (MapScrollApplication.loggedIn) {
				// learningGroups is likewise read without a null check while loggedIn is set.
				if (!MapScrollApplication.learningGroups.isEmpty()) {
					for (LearningGroupEntry lge : (ArrayList<LearningGroupEntry>) MapScrollApplication.learningGroups) {
						if (lge != null) {
							// The pixel position is created on first use.
							if (lge.pixel != null && lge.location != null) {
								lge.pixel.row = IndoorNavMap.scaleCoordinate(lge.location.xCoord, viewMinX, viewMinY,
										tileCountX, tileSizeX, 0);
								lge.pixel.col = IndoorNavMap.scaleCoordinate(lge.location.yCoord, viewMaxX, viewMaxY,
										tileCountY, tileSizeY, 0);
							} else if (lge != null && lge.pixel == null && lge.location != null) {
								lge.pixel = new IntPair();

								lge.pixel.row = IndoorNavMap.scaleCoordinate(lge.location.xCoord, viewMinX, viewMinY,
										tileCountX, tileSizeX, 0);
								lge.pixel.col = IndoorNavMap.scaleCoordinate(lge.location.yCoord, viewMaxX, viewMaxY,
										tileCountY, tileSizeY, 0);
							}
						}
					}
				}
			}

			// Drawing starts tileGridOffsetY rows above the first visible row, so the first row's
			// screen y is negative by the remainder plus those rows. With remainder 276, one
			// offset row and 512-pixel tiles, it is -276 - 512 = -788.
			tileDrawY = tileArrayOffsetY - MapScrollApplication.tileGridOffsetY;
			tileRealY = -tileOffsetY - MapScrollApplication.tileGridOffsetY * tileSizeY;

			while (tileDrawY < tileEndY) {
				tileDrawX = tileArrayOffsetX - MapScrollApplication.tileGridOffsetX;
				tileRealX = (-tileOffsetX - MapScrollApplication.tileGridOffsetX * tileSizeX);

				while (tileDrawX < tileEndX) {
					// Cells outside the level are filled black and are never looked up or
					// requested.
					if (tileDrawX < 0 || tileDrawY < 0 || tileDrawX >= tileCountX || tileDrawY >= tileCountY) {
						tileRect.left = tileRealX;
						tileRect.top = tileRealY;
						tileRect.right = tileRealX + tileSizeX;
						tileRect.bottom = tileRealY + tileSizeY;

						canvas.drawRect(tileRect, blackPaint);

						tileRealX = tileRealX + tileSizeX;
						tileDrawX++;
						continue;
					}

					keyBuilder.delete(0, keyBuilder.length());
					keyBuilder.append(tileDrawX);
					keyBuilder.append('_');
					keyBuilder.append(tileDrawY);
					keyBuilder.append('_');
					keyBuilder.append(zoomLevel);
					keyBuilder.append('_');
					keyBuilder.append(floorLevel);
					currentTileKey = keyBuilder.toString();

					requestedTile = null;
					usingCachedTile = false;
					currentTile = null;

					// Slot coordinates relative to the drawn area: the first drawn column,
					// tileArrayOffsetX - tileGridOffsetX, maps to slot 0.
					arrayIndexX = tileDrawX - tileArrayOffsetX + MapScrollApplication.tileGridOffsetX;
					arrayIndexY = tileDrawY - tileArrayOffsetY + MapScrollApplication.tileGridOffsetY;

					// A slot names a cache entry by index and is trusted only if that entry still
					// holds this column, row, floor and zoom. On a mismatch every slot is cleared,
					// not just this one, and this tile falls through to the search by key.
					if (MapScrollApplication.tileIndexMap[arrayIndexX][arrayIndexY] != -1) {
						requestedTile = MapScrollApplication.tileCache[MapScrollApplication.tileIndexMap[arrayIndexX][arrayIndexY]];

						if (requestedTile == null || requestedTile.tileX != tileDrawX
								|| requestedTile.tileY != tileDrawY || requestedTile.floorLevel != floorLevel
								|| requestedTile.zoomLevel != zoomLevel) {
							for (idx = 0; idx < MapScrollApplication.tileArraySizeX; idx++) {
								for (idy = 0; idy < MapScrollApplication.tileArraySizeY; idy++) {
									MapScrollApplication.tileIndexMap[idx][idy] = -1;
								}
							}

							// The slot's tile is another one: only the search below may find this tile.
							requestedTile = null;
							usingCachedTile = false;
						} else {
							usingCachedTile = true;
						}
					}

					// Linear search of the cache by key; a hit is recorded in the slot so later
					// frames skip the search.
					if (!usingCachedTile) {
						for (idx = 0; idx < MapScrollApplication.tileCache.length; idx++) {

							if (MapScrollApplication.tileCache[idx] != null) {
								if (MapScrollApplication.tileCache[idx].tag.equals(currentTileKey)) {
									requestedTile = MapScrollApplication.tileCache[idx];
									MapScrollApplication.tileIndexMap[arrayIndexX][arrayIndexY] = idx;

									break;
								}
							}
						}
					}

					// An entry that is found but not AVAILABLE, such as one still REQUESTED,
					// counts as having no bitmap.
					if (requestedTile != null && requestedTile.state == CellStatus.AVAILABLE) {
						currentTile = requestedTile.bitmap;
					}

					if (currentTile == null) {
						if (requestedTile == null)
						{
							// No entry holds this key, so the first entry is taken that is empty,
							// of another floor or zoom, or outside the drawn range, and not
							// already claimed this frame. If none qualifies, entry 0 is
							// overwritten. Every entry must be non-null here, which surfaceCreated
							// ensures by filling the cache.
							requestedTile = MapScrollApplication.tileCache[0];

							// Reuse the first cache entry that is empty or outside the visible area and not in use
							for (idx = 0; idx < MapScrollApplication.tileCache.length; idx++) {
								if ((MapScrollApplication.tileCache[idx].tag.equals("")
										|| MapScrollApplication.tileCache[idx].floorLevel != MapScrollApplication.currentLevel.offset
										|| MapScrollApplication.tileCache[idx].zoomLevel != MapScrollApplication.currentLevel.level
										|| MapScrollApplication.tileCache[idx].tileX < tileArrayOffsetX
												- MapScrollApplication.tileGridOffsetX
										|| MapScrollApplication.tileCache[idx].tileX > tileEndX
										|| MapScrollApplication.tileCache[idx].tileY < tileArrayOffsetY
												- MapScrollApplication.tileGridOffsetY
										|| MapScrollApplication.tileCache[idx].tileY > tileEndY)
										&& !MapScrollApplication.tileCache[idx].loaded) {
									requestedTile = MapScrollApplication.tileCache[idx];

									break;
								}
							}

							// Claims the entry for this tile and marks it loaded so no later tile
							// in this frame takes it; the loaded flags are cleared at the end of
							// onDraw.
							requestedTile.tileX = tileDrawX;
							requestedTile.tileY = tileDrawY;
							requestedTile.floorLevel = floorLevel;
							requestedTile.zoomLevel = zoomLevel;
							requestedTile.tag = currentTileKey;
							requestedTile.state = CellStatus.REQUESTED;
							requestedTile.timestamp = System.currentTimeMillis();
							requestedTile.loaded = true;
							// The request gets the shifted row index first and the shifted column
							// second.
							TileRequest newRequest = new TileRequest(mapOriginY + tileDrawY, mapOriginX + tileDrawX,
									floorLevel, zoomLevel, currentTileKey);

							MapScrollApplication.taskQueue.add(newRequest);
						}
						else if (requestedTile.state != CellStatus.REQUESTED) {
							if (requestedTile.useCount <= 3) {
								Log.v(LOG_TAG, "Requesting " + currentTileKey);

								TileRequest newRequest = new TileRequest(mapOriginY + tileDrawY, mapOriginX + tileDrawX,
										floorLevel, zoomLevel, currentTileKey);

								MapScrollApplication.taskQueue.add(newRequest);
								requestedTile.state = CellStatus.REQUESTED;
								requestedTile.useCount++;

							} else {
								pendingTileKeys.add(currentTileKey);

								requestedTile.tag = "";
								requestedTile.loaded = false;
							}
						}

						// Until the bitmap arrives, the cell shows the background colour with a
						// grid outline.
						tileRect.left = tileRealX;
						tileRect.top = tileRealY;
						tileRect.right = tileRealX + tileSizeX;
						tileRect.bottom = tileRealY + tileSizeY;

						canvas.drawRect(tileRect, backgroundPaint);
						canvas.drawRect(tileRect, gridPaint);
					} else {
						// area serves as the destination rect. Scaling the bitmap to
						// tileSize, which is maxTexSize times zoomScale, is how pinch zoom resizes
						// without reloading tiles.
						requestedTile.area.left = tileRealX;
						requestedTile.area.top = tileRealY;
						requestedTile.area.right = tileRealX + tileSizeX;
						requestedTile.area.bottom = tileRealY + tileSizeY;

						canvas.drawBitmap(currentTile, null, requestedTile.area, bitmapPaint);
						// Refreshed on each draw, so the timestamp records when the tile was last
						// shown.
						requestedTile.timestamp = System.currentTimeMillis();
					}

					tileRealX = tileRealX + tileSizeX;
					tileDrawX++;
				}

				tileRealY = tileRealY + tileSizeY;
				tileDrawY++;
			}

			// Floor-change tap targets are rebuilt from the route every frame; onTouchEvent tests
			// ACTION_DOWN taps against them.
			MapScrollApplication.cellSelections.size = 0;

			// Any exception outside the per-segment handler ends the route pass silently, and the
			// rest of the frame is still drawn.
			try {
				if (MapScrollApplication.localization != null) {
					if (MapScrollApplication.localization.roomMap != null) {
						if (MapScrollApplication.localization.roomMap.routeSteps != null) {
							if ((MapScrollApplication.localization.roomMap.routeSteps.size() > 1)
									&& (MapScrollApplication.localization.roomMap.routeSteps.get(0).pixel != null)) {
								boolean connectedEntry;
								boolean connectedExit;
								CellSelection cellSelection;

								// Each consecutive pair of steps is one segment; an exception in
								// one segment is logged and the loop goes on with the next.
								for (idx = 0; idx < MapScrollApplication.localization.roomMap.routeSteps.size() - 1; idx++) {
									RouteNode currentNode = MapScrollApplication.localization.roomMap.routeSteps
											.get(idx);
									RouteNode pendingNode = MapScrollApplication.localization.roomMap.routeSteps
											.get(idx + 1);

									try {

										// A segment is drawn when its first step is on the viewed
										// floor or either step has floor -10.
										if (currentNode.marker.floor == floorLevel
												|| currentNode.marker.floor == -10
												|| ((idx < MapScrollApplication.localization.roomMap.routeSteps
														.size() - 1) && pendingNode.marker.floor == -10)) {
											float lineStartX = (float) currentNode.pixel.row - scrollX;
											float lineStartY = (float) currentNode.pixel.col - scrollY;

											float lineEndX = (float) pendingNode.pixel.row - scrollX;
											float lineEndY = (float) pendingNode.pixel.col - scrollY;

											// The line is green when neither step has floor -10
											// and blue otherwise; the arrow below uses the
											// matching fill.
											if (currentNode.marker.floor != -10 && (!(idx < MapScrollApplication.localization.roomMap.routeSteps
													.size() - 1) || pendingNode.marker.floor != -10)) {
												canvas.drawLine(lineStartX, lineStartY, lineEndX, lineEndY,
														this.pathLinePaint);
											} else {
												canvas.drawLine(lineStartX, lineStartY, lineEndX, lineEndY,
														this.routeLinePaint);
											}

											// Paint Arrow
											arrowTipX = lineEndX;
											arrowTipY = lineEndY;

											arrowLeftX = 25 + lineEndX;
											arrowLeftY = 10 + lineEndY;

											arrowRightX = 25 + lineEndX;
											arrowRightY = lineEndY - 10;

											routeArrowPath.moveTo(arrowTipX, arrowTipY);
											routeArrowPath.lineTo(arrowTipX, arrowTipY);
											routeArrowPath.lineTo(arrowLeftX, arrowLeftY);
											routeArrowPath.lineTo(arrowRightX, arrowRightY);

											routeArrowPath.close();

											double angle = Math.toDegrees(Math.atan2(lineStartY - lineEndY,
													lineStartX - lineEndX));
											canvas.save();
											canvas.rotate((float) angle, arrowTipX, arrowTipY);

											if (currentNode.marker.floor != -10 && (!(idx < MapScrollApplication.localization.roomMap.routeSteps
													.size() - 1) || pendingNode.marker.floor != -10)) {
												canvas.drawPath(routeArrowPath, markerGreenPaint);
											} else {
												canvas.drawPath(routeArrowPath, markerFillPaint);
											}

											canvas.restore();

											routeArrowPath.reset();
										}

										// Exactly one step with floor -10 marks a change between
										// floors. A level icon for displayFloor -3 to 4 uses
										// overlay displayFloor + 3 and is skipped when that floor
										// is already shown; any other displayFloor draws overlay
										// 3.
										connectedEntry = currentNode.marker.floor == -10;
										connectedExit = pendingNode.marker.floor == -10;

										if (connectedEntry ^ connectedExit)
										{
											switch (currentNode.displayFloor) {
											case -3:
												if (floorLevel != -3)
												{
													drawLevelIcon(canvas, idx, 127, 175, 0, null);
												}
												break;
											case -2:
												if (floorLevel != -2) {
													drawLevelIcon(canvas, idx, 127, 175, 1, null);
												}
												break;
											case -1:
												if (floorLevel != -1) {
													drawLevelIcon(canvas, idx, 127, 175, 2, null);
												}
												break;
											case 0:
												if (floorLevel != 0) {
													drawLevelIcon(canvas, idx, 127, 175, 3, null);
												}
												break;
											case 1:
												if (floorLevel != 1) {
													drawLevelIcon(canvas, idx, 127, 175, 4, null);
												}
												break;
											case 2:
												if (floorLevel != 2) {
													drawLevelIcon(canvas, idx, 127, 175, 5, null);
												}
												break;
											case 3:
												if (floorLevel != 3) {
													drawLevelIcon(canvas, idx, 127, 175, 6, null);
												}
												break;
											case 4:
												if (floorLevel != 4) {
													drawLevelIcon(canvas, idx, 127, 175, 7, null);
												}
												break;
											default:
												drawLevelIcon(canvas, idx, 127, 175, 3, null);
												break;
											}

											// When the step is on a floor other than the one
											// shown, its position becomes a tap target that
											// switches to displayFloor.
											if (floorLevel != currentNode.marker.floor) {
												cellSelection = MapScrollApplication.cellSelections.cells[MapScrollApplication.cellSelections.size];
												cellSelection.cellRow = currentNode.pixel.row;
												cellSelection.cellCol = currentNode.pixel.col;
												cellSelection.cellFloor = currentNode.marker.floor;
												cellSelection.pendingRow = pendingNode.pixel.row;
												cellSelection.pendingCol = pendingNode.pixel.col;
												cellSelection.pendingFloor = currentNode.displayFloor;

												MapScrollApplication.cellSelections.size++;
											}
										} else {
											if ((currentNode.elevator)) {
												// Only elevator steps on the viewed floor whose next
												// step is on another floor get an icon.
												if (currentNode.marker.floor != pendingNode.marker.floor && currentNode.marker.floor == floorLevel) {
													// Elevator icons: 8-17 going up, 18-27 going down, 28 otherwise
													int turnIndex = currentNode.displayFloor + 2;
													int iconIndex;

													// turnIndex above floorLevel + 2 means displayFloor
													// is above the viewed floor. With displayFloor 3 on
													// floor 0, turnIndex 5 exceeds 2 and overlay 14 is
													// used; a displayFloor outside -3 to 6 gives 28.
													switch (turnIndex) {
													case -1:
														iconIndex = turnIndex > floorLevel + 2 ? 8 : 18;
														break;
													case 0:
														iconIndex = turnIndex > floorLevel + 2 ? 9 : 19;
														break;
													case 1:
														iconIndex = turnIndex > floorLevel + 2 ? 10 : 20;
														break;
													case 2:
														iconIndex = turnIndex > floorLevel + 2 ? 11 : 21;
														break;
													case 3:
														iconIndex = turnIndex > floorLevel + 2 ? 12 : 22;
														break;
													case 4:
														iconIndex = turnIndex > floorLevel + 2 ? 13 : 23;
														break;
													case 5:
														iconIndex = turnIndex > floorLevel + 2 ? 14 : 24;
														break;
													case 6:
														iconIndex = turnIndex > floorLevel + 2 ? 15 : 25;
														break;
													case 7:
														iconIndex = turnIndex > floorLevel + 2 ? 16 : 26;
														break;
													case 8:
														iconIndex = turnIndex > floorLevel + 2 ? 17 : 27;
														break;
													default:
														iconIndex = 28;
														break;
													}

													// Elevator icons use half-extents of 218 by 258 at
													// level 88, with a magenta dot drawn underneath.
													drawLevelIcon(canvas, idx, 218, 258, iconIndex, iconPaint);

													if (floorLevel == currentNode.marker.floor) {
														cellSelection = MapScrollApplication.cellSelections.cells[MapScrollApplication.cellSelections.size];
														cellSelection.cellRow = currentNode.pixel.row;
														cellSelection.cellCol = currentNode.pixel.col;
														cellSelection.cellFloor = currentNode.marker.floor;
														cellSelection.pendingRow = pendingNode.pixel.row;
														cellSelection.pendingCol = pendingNode.pixel.col;
														cellSelection.pendingFloor = currentNode.displayFloor;

														MapScrollApplication.cellSelections.size++;
													}
												}
											} else {
												// Stairs use overlay 29 when the route continues to
												// a higher displayFloor and 30 otherwise; each icon
												// has its own half-extents.
												if ((currentNode.marker.floor != pendingNode.marker.floor)
														&& (currentNode.marker.floor == floorLevel)) {
													if (currentNode.displayFloor > floorLevel)
													{
														int startbitmapX = 246;
														int startbitmapY = 211;

														drawLevelIcon(canvas, idx, startbitmapX, startbitmapY, 29,
																this.iconPaint);
													} else {
														int startbitmapX = 290;
														int startbitmapY = 296;

														drawLevelIcon(canvas, idx, startbitmapX, startbitmapY, 30,
																this.iconPaint);
													}

													if (floorLevel == currentNode.marker.floor) {
														cellSelection = MapScrollApplication.cellSelections.cells[MapScrollApplication.cellSelections.size];
														cellSelection.cellRow = currentNode.pixel.row;
														cellSelection.cellCol = currentNode.pixel.col;
														cellSelection.cellFloor = currentNode.marker.floor;
														cellSelection.pendingRow = pendingNode.pixel.row;
														cellSelection.pendingCol = pendingNode.pixel.col;
														cellSelection.pendingFloor = currentNode.displayFloor;

														MapScrollApplication.cellSelections.size++;
													}
												}
											}
										}
									} catch (Exception e) {
										Log.v("UniPIN", "Exception onDraw " + e.getLocalizedMessage());
										e.printStackTrace();
									}
								}
							}
						}
					}
				}
			} catch (Exception ex) {

			}

			// Only fixes whose strength field equals the viewed floor are drawn, at the pixel
			// stored in altStrength and altLevel earlier in this frame.
			if (MapScrollApplication.showMeasurements) {
				if (MapScrollApplication.measurements != null) {
					if (!MapScrollApplication.measurements.isEmpty()) {
						for (LocationFix measurement : (ArrayList<LocationFix>) MapScrollApplication.measurements) {
							if (measurement.strength == floorLevel) {
								canvas.drawCircle(((float) (measurement.altStrength)) - scrollX,
										((float) (measurement.altLevel)) - scrollY, 8, this.markerGreenPaint);
							}
						}
					}
				}
			}

			// The first route step gets a green dot when it is on the viewed floor.
			try {
				if (MapScrollApplication.localization != null) {
					if (MapScrollApplication.localization.roomMap != null) {
						// Draw start of route
						if (MapScrollApplication.localization.roomMap.routeSteps != null) {
							if (MapScrollApplication.localization.roomMap.routeSteps.size() > 0) {
								if (MapScrollApplication.localization.roomMap.routeSteps.get(0) != null) {
									if (MapScrollApplication.localization.roomMap.routeSteps.get(0).pixel != null) {
										if (MapScrollApplication.localization.roomMap.routeSteps.get(0).marker.floor == floorLevel) {
											canvas.drawCircle(
													((float) (MapScrollApplication.localization.roomMap.routeSteps.get(0).pixel.row))
													- scrollX,
													((float) (MapScrollApplication.localization.roomMap.routeSteps.get(0).pixel.col))
													- scrollY, 12, this.markerGreenPaint);
										}
									}
								}
							}
						}
					}
				}
			} catch (Exception ex) {
				ex.printStackTrace();
			}

			// Draw end of route
			try {
				if (MapScrollApplication.localization != null) {
					if (MapScrollApplication.localization.roomMap != null) {
						if (MapScrollApplication.localization.roomMap.routeSteps != null) {
							if (MapScrollApplication.localization.roomMap.routeSteps.size() > 0) {
								if (MapScrollApplication.localization.roomMap.routeSteps
										.get(MapScrollApplication.localization.roomMap.routeSteps.size() - 1) != null) {
									if (MapScrollApplication.localization.roomMap.routeSteps
											.get(MapScrollApplication.localization.roomMap.routeSteps.size() - 1).pixel != null) {
										if (MapScrollApplication.localization.roomMap.routeSteps
												.get(MapScrollApplication.localization.roomMap.routeSteps.size() - 1).marker.floor == floorLevel) {
											canvas.drawCircle(
													((float) (MapScrollApplication.localization.roomMap.routeSteps
															.get(MapScrollApplication.localization.roomMap.routeSteps.size() - 1).pixel.row))
													- scrollX,
													((float) (MapScrollApplication.localization.roomMap.routeSteps
															.get(MapScrollApplication.localization.roomMap.routeSteps.size() - 1).pixel.col))
													- scrollY, 12, this.markerGreenPaint);
										}
									}
								}
							}
						}
					}
				}
			} catch (Exception ex) {
				ex.printStackTrace();
			}

			// Draw Friends located on the map
			if (MapScrollApplication.loggedIn) {
				// Draw/show/update the location of learning groups
				for (LearningGroupEntry lge : (ArrayList<LearningGroupEntry>) MapScrollApplication.learningGroups) {
					// Groups are filtered by currentLevel.offset, the same value as floorLevel.
					// Every group on this floor must have a pixel, which the earlier pass creates
					// only when the group has a location.
					if (lge.floor == MapScrollApplication.currentLevel.offset) {
						if (MapScrollApplication.mapRotateEnabled || MapScrollApplication.headingRotateEnabled) {
							canvas.save();
							canvas.rotate(-mapRotation, lge.pixel.row - scrollX, lge.pixel.col - scrollY);
						}

						if (MapScrollApplication.currentLevel.level > 18) {
							// Half the icon size scales with the level: at level 20, 20/88 times
							// 384 is 87, halved to 43, which gives an 86-pixel square.
							int bitmapBound = (int) (MapScrollApplication.currentLevel.level / 88.0f * 384) / 2;
							canvas.drawBitmap(
									MapScrollApplication.learningGroupBitmap,
									null,
									new Rect(lge.pixel.row - bitmapBound - scrollX, lge.pixel.col - bitmapBound
											- scrollY, lge.pixel.row + bitmapBound - scrollX, lge.pixel.col
											+ bitmapBound - scrollY), null);
						} else {
							canvas.drawCircle(lge.pixel.row - scrollX, lge.pixel.col - scrollY, 12, this.iconPaint);
						}

						if (MapScrollApplication.mapRotateEnabled || MapScrollApplication.headingRotateEnabled) {
							canvas.restore();
						}
					}
				}

				try {
					// Draw/show/update the location of Friends on the Map
					for (Friend friend : (ArrayList<Friend>) MapScrollApplication.activeAccount.friends) {

						// Friends are drawn only with showOnMap set, floor equal to the current floor
						// offset, and colorValue not -1.
						if (friend.showOnMap && friend.floor == floorLevel)
						{
							if (friend.colorValue != -1) {
								float friendX = (float) friend.pixel.row - scrollX;
								float friendY = (float) friend.pixel.col - scrollY;

								// A new Paint per friend per frame carries the friend's colour for
								// both the dot and the name.
								Paint textPaint = new Paint();
								textPaint.setStyle(Paint.Style.FILL);
								textPaint.setColor(friend.colorValue);
								textPaint.setTextSize(50);
								// Draw a circle and name at the location of each Friend currently logged in
								canvas.drawCircle(friendX, friendY, 12, textPaint);

								// Only the name is drawn in counter-rotated space, so it reads
								// upright; the dot looks the same either way. The name sits 50
								// pixels left of and 30 pixels above the dot.
								if (MapScrollApplication.mapRotateEnabled
										|| MapScrollApplication.headingRotateEnabled) {
									canvas.save();
									canvas.rotate(-mapRotation, friendX, friendY);
								}

								canvas.drawText(friend.alias, friendX - 50, friendY - 30,
										textPaint);

								if (MapScrollApplication.mapRotateEnabled
										|| MapScrollApplication.headingRotateEnabled) {
									canvas.restore();
								}
							}
						}
					}
				} catch (Exception ex) {
					ex.printStackTrace();
				}
			}

			try {
				// selectedMarker is read whenever mapOffset is set; any exception here is printed
				// and the marker is skipped.
				if (navMap.mapOffset != null) {
					if (navMap.selectedMarker.floor == floorLevel) {
						// Unlike the route and friends, the marker position also adds half the
						// view size.
						float markerDrawX = markerX - scrollX + getWidth() / 2;
						float markerDrawY = markerY - scrollY + getHeight() / 2;

						canvas.save();

						// Cancels the frame rotation, so the heading arrow points to the top of
						// the screen.
						canvas.rotate(-mapRotation, markerDrawX, markerDrawY);

						canvas.drawCircle(markerDrawX, markerDrawY, 12, redFillPaint);

						// The triangle has its tip 35 pixels above the dot and an 18-pixel base 14
						// pixels above it.
						float arrowTop = markerDrawY - 35;

						headingArrowPath.moveTo(markerDrawX, arrowTop);
						headingArrowPath.lineTo(markerDrawX, arrowTop);
						headingArrowPath.lineTo(markerDrawX - 9, markerDrawY - 14);
						headingArrowPath.lineTo(9 + markerDrawX, markerDrawY - 14);
						headingArrowPath.close();

						canvas.drawPath(headingArrowPath, redFillPaint);

						canvas.restore();

						headingArrowPath.reset();
					}
				}
			} catch (Exception ex) {
				ex.printStackTrace();
			}

			// Releases this frame's claims so the next frame may reuse any entry.
			for (idx = 0; idx < MapScrollApplication.tileCache.length; idx++)
			{
				MapScrollApplication.tileCache[idx].loaded = false;
			}
		}
	}

	@Override
	public void onRestoreInstanceState(Parcelable state) {
		Log.v(LOG_TAG, "onRestoreInstanceState (" + state + ")");
	}

	@Override
	public Parcelable onSaveInstanceState() {
		Log.v(LOG_TAG, "onSaveInstanceState ()");
		return super.onSaveInstanceState();
	}

	/**
	 * Consumes every event by returning true. Touches are ignored unless localization exists or is
	 * pending and input is not locked. Events the gesture detector handles skip the manual drag,
	 * pinch and tap code, but every accepted event still requests a redraw.
	 */
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Stored before anything else so screenToMapPoint below undoes the rotation in effect for
		// this event.
		rotationAtTouch = mapRotation;

		Intent serviceIntent;

		if ((MapScrollApplication.localization != null || MapScrollApplication.localizationPending)
				&& !MapScrollApplication.inputLocked) {
			ImageView i;
			switch (MapScrollApplication.loaderState) {

			// Any touch during continuous localization stops it by broadcast, restores the static
			// locate icon, turns map rotation off and puts the loader to sleep. navMap.optionsMenu
			// must be set by then.
			case CONTINOUSLOCALIZATION:
				serviceIntent = new Intent("de.dalremex.unipin.LocalizationServiceCommand");
				serviceIntent.putExtra("de.dalremex.unipin.LocalizationCommand.Type", "StopAutoLocalization");
				getContext().sendBroadcast(serviceIntent);

				i = (ImageView) navMap.optionsMenu.findItem(R.id.action_locate).getActionView();

				if (i != null) {
					i.setImageDrawable(getResources().getDrawable(R.drawable.ic_action_location_found));
					i.clearAnimation();
				}
				MapScrollApplication.mapRotateEnabled = false;
				MapScrollApplication.loaderState = LocalizationMode.SLEEPING;
				break;

			default:
				break;
			}

			if (!gestureDetector.onTouchEvent(event)) {
				int zoomX;
				int zoomY;
				PointF anchorPoint;
				DoublePoint nextGeoPoint;
				DoublePoint geoPoint;
				IntPair gridOffset;
				IntPair anchorPixel;
				IntPair currentPixel;
				IntPair areaTopLeft;
				IntPair selectionPoint;
				CellSelection cellSelection;

				// Masking strips the pointer index, so POINTER_DOWN and POINTER_UP match for any
				// finger.
				switch (event.getAction() & MotionEvent.ACTION_MASK) {
				case MotionEvent.ACTION_DOWN:
					touchX = (int) event.getX();
					touchY = (int) event.getY();

					Log.v(LOG_TAG, "ACTION_DOWN: X=" + touchX + ", Y=" + touchY);
					Log.v(LOG_TAG, "ACTION_DOWN: CellOffsetX=" + MapScrollApplication.cellOffsetX + ", CellOffsetY="
							+ MapScrollApplication.cellOffsetY);

					MapScrollApplication.tapReset = false;
					suppressTouch = false;

					// Tests the tap against the floor-change targets of the last frame. The tap is
					// turned back by the rotation when rotation is on, shifted by the scroll
					// offset, and matched within 100 pixels. A target at (1500,800) with offset
					// (1000,400) and a tap at (520,380) gives (1520,780), 28 pixels away, so the
					// floor switches. With several targets in range, the last one wins.
					for (int idx = 0; idx < MapScrollApplication.cellSelections.size; idx++) {
						cellSelection = MapScrollApplication.cellSelections.cells[idx];

						if (!(MapScrollApplication.mapRotateEnabled || MapScrollApplication.headingRotateEnabled)) {
							areaTopLeft = new IntPair(touchX, touchY);
						} else {
							areaTopLeft = screenToMapPoint(touchX, touchY);
						}

						selectionPoint = new IntPair(MapScrollApplication.cellOffsetX + areaTopLeft.row,
								areaTopLeft.col + MapScrollApplication.cellOffsetY);

						int iX = (selectionPoint.row - cellSelection.cellRow);
						int iY = (selectionPoint.col - cellSelection.cellCol);

						// Tapping near a floor change switches to the floor the route continues on
						if ((int) Math.sqrt(iX * iX + iY * iY) < 100)
						{
							navMap.setFloorLevel(cellSelection.pendingFloor);
						}
					}

					break;

				case MotionEvent.ACTION_UP:
					// MOVE events are ignored while suppressTouch is set. It is set here and after
					// a pinch and cleared by the next ACTION_DOWN; the delay threads started
					// alongside handle the redraw after release.
					suppressTouch = true;
					new RedrawDelayThread(this).start();
					break;

				case MotionEvent.ACTION_POINTER_DOWN:
					fractionX = (float) MapScrollApplication.cellRemainderX / MapScrollApplication.maxTexWidth;
					fractionY = (float) MapScrollApplication.cellRemainderY / MapScrollApplication.maxTexHeight;

					anchorPoint = pointerMidpoint(event);
					// The map pixel under the finger midpoint is the scroll offset plus the
					// midpoint minus half the view; its geographic position is held fixed during
					// the pinch.
					anchorGeoPoint = navMap.pixelToGeo(new IntPair(MapScrollApplication.cellOffsetX + (int) anchorPoint.x
							- getWidth() / 2, (int) anchorPoint.y + MapScrollApplication.cellOffsetY - getHeight() / 2));

					startPinchDistance = pointerDistance(event);

					// Fingers 20 pixels apart or closer do not start a pinch, so the ratio below
					// never divides by such a small distance.
					if (startPinchDistance > 20) {
						pinching = true;
					}

					break;

				case MotionEvent.ACTION_POINTER_UP:

					// zoomBase keeps the scale reached, so the next pinch continues from it.
					if (pinching) {
						zoomBase = zoomScale;
						pinching = false;

						suppressTouch = true;
						new RedrawDelayThread(this).start();
					}

					break;

				case MotionEvent.ACTION_MOVE:
					if (suppressTouch) {
						return true;
					}

					if (pinching) {
						float pinchDistance = pointerDistance(event);

						// Moves with the fingers 20 pixels apart or closer are ignored.
						if (pinchDistance > 20) {
							// The scale is the finger-distance ratio times the base, clamped to
							// 0.75 to 1.5; a pinch from 200 to 250 pixels at base 1 gives 1.25. A
							// clamped value equals an end exactly, so it never enters the in-range
							// branch below and can only cause a level step.
							zoomScale = (pinchDistance / startPinchDistance) * zoomBase;
							if (zoomScale > 1.5f) {
								zoomScale = 1.5f;
							}

							if (zoomScale < 0.75f) {
								zoomScale = 0.75f;
							}

							if (zoomScale < 1.5f && zoomScale > 0.75f) {
								if (MapScrollApplication.mapRotateEnabled || MapScrollApplication.headingRotateEnabled) {

									// Resizes the tiles, then moves the offset by the pixel gap
									// between the anchor and the point now under the midpoint, so
									// the anchored map point stays under the fingers. The offset
									// is then kept between 0 and the level size minus the view.
									MapScrollApplication.maxTexWidth = (int) (MapScrollApplication.maxTexSize * zoomScale);
									MapScrollApplication.maxTexHeight = (int) (MapScrollApplication.maxTexDepth * zoomScale);

									anchorPoint = pointerMidpoint(event);
									currentGeoPoint = navMap.pixelToGeo(new IntPair(MapScrollApplication.cellOffsetX
											+ (int) anchorPoint.x - getWidth() / 2, (int) anchorPoint.y
											+ MapScrollApplication.cellOffsetY - getHeight() / 2));

									anchorPixel = navMap.geoToPixelNoOffset(anchorGeoPoint);
									currentPixel = navMap.geoToPixelNoOffset(currentGeoPoint);

									zoomX = anchorPixel.row - currentPixel.row;
									zoomY = anchorPixel.col - currentPixel.col;

									MapScrollApplication.cellOffsetX = MapScrollApplication.cellOffsetX + zoomX;
									MapScrollApplication.cellOffsetY = zoomY + MapScrollApplication.cellOffsetY;

									// For a level narrower than the view the upper bound is
									// negative, and an offset of 0 is then set to that negative
									// bound.
									if (MapScrollApplication.cellOffsetX < 0) {
										MapScrollApplication.cellOffsetX = 0;
									} else if (MapScrollApplication.cellOffsetX > (MapScrollApplication.currentLevel
											.getWidth() * MapScrollApplication.maxTexWidth - getWidth())) {
										MapScrollApplication.cellOffsetX = MapScrollApplication.currentLevel.getWidth()
												* MapScrollApplication.maxTexWidth - getWidth();
									}

									if (MapScrollApplication.cellOffsetY < 0) {
										MapScrollApplication.cellOffsetY = 0;
									} else if (MapScrollApplication.cellOffsetY > (MapScrollApplication.currentLevel
											.getHeight() * MapScrollApplication.maxTexHeight - getHeight())) {
										MapScrollApplication.cellOffsetY = MapScrollApplication.currentLevel
												.getHeight()
												* MapScrollApplication.maxTexHeight - getHeight();
									}
								} else {
									// The same zoom about the midpoint as in the rotated case.
									MapScrollApplication.maxTexWidth = (int) (MapScrollApplication.maxTexSize * zoomScale);
									MapScrollApplication.maxTexHeight = (int) (MapScrollApplication.maxTexDepth * zoomScale);

									anchorPoint = pointerMidpoint(event);
									currentGeoPoint = navMap.pixelToGeo(new IntPair(MapScrollApplication.cellOffsetX
											+ (int) anchorPoint.x - getWidth() / 2, (int) anchorPoint.y
											+ MapScrollApplication.cellOffsetY - getHeight() / 2));

									anchorPixel = navMap.geoToPixelNoOffset(anchorGeoPoint);
									currentPixel = navMap.geoToPixelNoOffset(currentGeoPoint);

									zoomX = anchorPixel.row - currentPixel.row;
									zoomY = anchorPixel.col - currentPixel.col;

									MapScrollApplication.cellOffsetX = MapScrollApplication.cellOffsetX + zoomX;
									MapScrollApplication.cellOffsetY = zoomY + MapScrollApplication.cellOffsetY;

									if (MapScrollApplication.cellOffsetX < 0) {
										MapScrollApplication.cellOffsetX = 0;
									} else if (MapScrollApplication.cellOffsetX > (MapScrollApplication.currentLevel
											.getWidth() * MapScrollApplication.maxTexWidth - getWidth())) {
										MapScrollApplication.cellOffsetX = MapScrollApplication.currentLevel.getWidth()
												* MapScrollApplication.maxTexWidth - getWidth();
									}

									if (MapScrollApplication.cellOffsetY < 0) {
										MapScrollApplication.cellOffsetY = 0;
									} else if (MapScrollApplication.cellOffsetY > (MapScrollApplication.currentLevel
											.getHeight() * MapScrollApplication.maxTexHeight - getHeight())) {
										MapScrollApplication.cellOffsetY = MapScrollApplication.currentLevel
												.getHeight()
												* MapScrollApplication.maxTexHeight - getHeight();
									}
								}
							} else if (zoomScale >= 1.5f && MapScrollApplication.currentLevel.level != 22) {
								// At the top of the scale, below level 22, the zoom level goes up
								// by one and the scale drops to 0.75; restarting the distance here
								// lets the same pinch keep going. The geographic point at the
								// scroll offset is converted to pixels at the new level, so the
								// same map point stays at the offset, and the result is clamped.
								startPinchDistance = pinchDistance;

								nextGeoPoint = new DoublePoint(navMap.selectedMarker.longitude,
										navMap.selectedMarker.latitude);
								geoPoint = navMap.pixelToGeo(new IntPair(MapScrollApplication.cellOffsetX,
										MapScrollApplication.cellOffsetY));

								zoomScale = 0.75f;
								zoomBase = zoomScale;

								IndoorNavMap.setZoomLevel(MapScrollApplication.currentLevel.level + 1);
								navMap.applyMapBoundary(MapScrollApplication.currentLevel.level);

								// Update tile sizes as the image size is modified on zoom/scaling
								MapScrollApplication.maxTexWidth = (int) (MapScrollApplication.maxTexSize * zoomScale);
								MapScrollApplication.maxTexHeight = (int) (MapScrollApplication.maxTexDepth * zoomScale);

								gridOffset = navMap.geoToPixel(geoPoint);
								// mapOffset follows the selected marker into the new level's
								// pixels.
								navMap.mapOffset = navMap.geoToPixel(nextGeoPoint);

								if (gridOffset.row < 0) {
									gridOffset.row = 0;
								}

								if ((gridOffset.row > (MapScrollApplication.maxTexWidth * MapScrollApplication.currentLevel
										.getWidth()) - getWidth())) {
									gridOffset.row = (MapScrollApplication.maxTexWidth * MapScrollApplication.currentLevel
											.getWidth()) - getWidth();
								}

								if (gridOffset.col < 0) {
									gridOffset.col = 0;
								}

								if ((gridOffset.col > (MapScrollApplication.maxTexHeight * MapScrollApplication.currentLevel
										.getHeight()) - getHeight())) {
									gridOffset.col = (MapScrollApplication.maxTexHeight * MapScrollApplication.currentLevel
											.getHeight()) - getHeight();
								}

								MapScrollApplication.cellOffsetX = gridOffset.row;
								MapScrollApplication.cellOffsetY = gridOffset.col;
							} else if (zoomScale <= 0.75f
									&& MapScrollApplication.currentLevel.level != MapScrollApplication.minZoomLevel) {
								// At the bottom of the scale, above minZoomLevel, the level drops
								// by one and the scale jumps to 1.5, mirroring the step up.
								startPinchDistance = pinchDistance;

								nextGeoPoint = new DoublePoint(navMap.selectedMarker.longitude,
										navMap.selectedMarker.latitude);
								geoPoint = navMap.pixelToGeo(new IntPair(MapScrollApplication.cellOffsetX,
										MapScrollApplication.cellOffsetY));

								zoomScale = 1.5f;
								zoomBase = zoomScale;

								IndoorNavMap.setZoomLevel(MapScrollApplication.currentLevel.level - 1);
								navMap.applyMapBoundary(MapScrollApplication.currentLevel.level);

								// Update tile sizes as the image size is modified on zoom/scaling
								MapScrollApplication.maxTexWidth = (int) (MapScrollApplication.maxTexSize * zoomScale);
								MapScrollApplication.maxTexHeight = (int) (MapScrollApplication.maxTexDepth * zoomScale);

								gridOffset = navMap.geoToPixel(geoPoint);
								navMap.mapOffset = navMap.geoToPixel(nextGeoPoint);

								if (gridOffset.row < 0) {
									gridOffset.row = 0;
								}

								if (gridOffset.row > (MapScrollApplication.maxTexWidth * MapScrollApplication.currentLevel
										.getWidth()) - getWidth()) {
									gridOffset.row = (MapScrollApplication.maxTexWidth * MapScrollApplication.currentLevel
											.getWidth()) - getWidth();
								}

								if (gridOffset.col < 0) {
									gridOffset.col = 0;
								}

								if (gridOffset.col > (MapScrollApplication.maxTexHeight * MapScrollApplication.currentLevel
										.getHeight()) - getHeight()) {
									gridOffset.col = (MapScrollApplication.maxTexHeight * MapScrollApplication.currentLevel
											.getHeight()) - getHeight();
								}

								MapScrollApplication.cellOffsetX = gridOffset.row;
								MapScrollApplication.cellOffsetY = gridOffset.col;
							}

							// selectedMarker must be set during any pinch move, because mapOffset
							// is recomputed from it here.
							navMap.mapOffset = navMap.geoToPixel(new DoublePoint(navMap.selectedMarker.longitude,
									navMap.selectedMarker.latitude));
							// Refreshes the index and remainder after the offset or tile size
							// changed.
							updateTileCounts();
						}
					} else {
						// Rotated drag: the finger movement is turned by -mapRotation and negated
						// before it moves the offset, so the map follows the finger on screen.
						if (MapScrollApplication.mapRotateEnabled || MapScrollApplication.headingRotateEnabled) {
							// When the leading pointer changes, this event only re-bases the touch
							// point, so the map does not jump by the distance between the fingers.
							if (activePointerId != event.getPointerId(0)) {
								activePointerId = event.getPointerId(0);
								touchX = (int) event.getX();
								touchY = (int) event.getY();

								return true;
							}

							int pdX = (int) event.getX();
							int pdY = (int) event.getY();

							dragDeltaX = pdX - touchX + dragDeltaX;
							dragDeltaY = dragDeltaY + (pdY - touchY);

							double dblDistance = Math.sqrt(Math.pow(dragDeltaX, 2) + Math.pow(dragDeltaY, 2));
							double dblRadAngle;

							if (dragDeltaX != 0) {
								dblRadAngle = java.lang.Math.atan2(dragDeltaY, dragDeltaX);
							} else {
								if (dragDeltaY < 0) {
									dblRadAngle = -1.5707963267948966192313216916398;
								} else {
									dblRadAngle = 1.5707963267948966192313216916398;
								}
							}

							// At rotation 0, a 30-pixel move to the right gives angle 0 and
							// dragDeltaX -30, the same as the unrotated branch.
							double dblDegrees = dblRadAngle * 180.0 / Math.PI;
							dblDegrees = dblDegrees - mapRotation;
							dblRadAngle = dblDegrees * Math.PI / 180.0;

							double dblxCoord = -Math.cos(dblRadAngle);
							double dblyCoord = -Math.sin(dblRadAngle);

							if (dblxCoord != 0 && dblyCoord != 0) {
								dragDeltaX = (int) (dblDistance * dblxCoord);
								dragDeltaY = (int) (dblDistance * dblyCoord);
							} else if (dblxCoord == 0) {
								dragDeltaY = (int) dblDistance;
								dragDeltaX = 0;
							} else if (dblyCoord == 0) {
								dragDeltaX = (int) dblDistance;
								dragDeltaY = 0;
							} else {
								dragDeltaX = 0;
								dragDeltaY = 0;
							}

							MapScrollApplication.cellOffsetX = dragDeltaX + MapScrollApplication.cellOffsetX;
							MapScrollApplication.cellOffsetY = dragDeltaY + MapScrollApplication.cellOffsetY;

							if (MapScrollApplication.cellOffsetX < 0) {
								MapScrollApplication.cellOffsetX = 0;
							} else if (MapScrollApplication.cellOffsetX > (MapScrollApplication.currentLevel
									.getWidth() * MapScrollApplication.maxTexWidth - getWidth())) {
								MapScrollApplication.cellOffsetX = MapScrollApplication.currentLevel.getWidth()
										* MapScrollApplication.maxTexWidth - getWidth();
							}

							if (MapScrollApplication.cellOffsetY < 0) {
								MapScrollApplication.cellOffsetY = 0;
							} else if (MapScrollApplication.cellOffsetY > (MapScrollApplication.currentLevel
									.getHeight() * MapScrollApplication.maxTexHeight - getHeight())) {
								MapScrollApplication.cellOffsetY = MapScrollApplication.currentLevel.getHeight()
										* MapScrollApplication.maxTexHeight - getHeight();
							}

							dragDeltaX = 0;
							dragDeltaY = 0;
							touchX = (int) event.getX();
							touchY = (int) event.getY();

							updateTileCounts();
						} else {
							if (activePointerId != event.getPointerId(0)) {
								activePointerId = event.getPointerId(0);
								touchX = (int) event.getX();
								touchY = (int) event.getY();

								return true;
							}

							int pdX = (int) event.getX();
							int pdY = (int) event.getY();

							// Unrotated drag: the offset moves opposite to the finger, so moving
							// 30 pixels right lowers the offset by 30.
							dragDeltaX = touchX - pdX;
							dragDeltaY = touchY - pdY;

							MapScrollApplication.cellOffsetX = MapScrollApplication.cellOffsetX + dragDeltaX;
							MapScrollApplication.cellOffsetY = MapScrollApplication.cellOffsetY + dragDeltaY;

							if (MapScrollApplication.cellOffsetX < 0) {
								MapScrollApplication.cellOffsetX = 0;
							} else if (MapScrollApplication.cellOffsetX > (MapScrollApplication.currentLevel
									.getWidth() * MapScrollApplication.maxTexWidth - getWidth())) {
								MapScrollApplication.cellOffsetX = MapScrollApplication.currentLevel.getWidth()
										* MapScrollApplication.maxTexWidth - getWidth();
							}

							if (MapScrollApplication.cellOffsetY < 0) {
								MapScrollApplication.cellOffsetY = 0;
							} else if (MapScrollApplication.cellOffsetY > (MapScrollApplication.currentLevel
									.getHeight() * MapScrollApplication.maxTexHeight - getHeight())) {
								MapScrollApplication.cellOffsetY = MapScrollApplication.currentLevel.getHeight()
										* MapScrollApplication.maxTexHeight - getHeight();
							}

							touchX = (int) event.getX();
							touchY = (int) event.getY();

							updateTileCounts();
						}

						break;
					}

					break;

				default:
					break;
				}
			}

			requestRedraw();
		}

		return true;
	}

	@Override
	public void onWindowFocusChanged(boolean hasWindowFocus) {
		Log.v(LOG_TAG, "onWindowFocusChanged (" + hasWindowFocus + ")");
	}

	/**
	 * Empty: a size change does not update surfaceWidth/Height or resize the tile cache; both are
	 * set only in surfaceCreated.
	 */
	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
	}

	/**
	 * Prepares everything onDraw needs, in this order: the tile request thread, the surface size,
	 * icon overlays, a tile cache sized to free memory, the starting scroll offset and an optional
	 * crosshair. surfaceReady is set last.
	 */
	@Override
	@SuppressWarnings("deprecation")
	public void surfaceCreated(SurfaceHolder holder) {
		Log.v(LOG_TAG, "surfaceCreateStart(" + holder + ")");

		surfaceHolder = holder;

		// A new thread for each surface; surfaceDestroyed interrupts it.
		surfaceThread = new TileRequestThread(this);
		surfaceThread.start();

		MapScrollApplication.surfaceWidth = getWidth();
		MapScrollApplication.surfaceHeight = getHeight();

		DisplayMetrics display = new DisplayMetrics();

		this.display = navMap.getWindowManager().getDefaultDisplay();
		this.display.getMetrics(display);

		// Overlays load once into the static array, and their indices must match the ones onDraw
		// picks: 0-7 level select, 8-28 elevator, 29 and 30 stairs.
		if (MapScrollApplication.mapOverlays == null) {
			Resources res = getResources();
			MapScrollApplication.mapOverlays = new MapOverlay[31];
			MapScrollApplication.mapOverlays[0] = new MapOverlay("levelselect_u", BitmapFactory.decodeResource(res,
					R.drawable.levelselect_u));
			MapScrollApplication.mapOverlays[1] = new MapOverlay("levelselect_0", BitmapFactory.decodeResource(res,
					R.drawable.levelselect_0));
			MapScrollApplication.mapOverlays[2] = new MapOverlay("levelselect_1", BitmapFactory.decodeResource(res,
					R.drawable.levelselect_1));
			MapScrollApplication.mapOverlays[3] = new MapOverlay("levelselect_2", BitmapFactory.decodeResource(res,
					R.drawable.levelselect_2));
			MapScrollApplication.mapOverlays[4] = new MapOverlay("levelselect_3", BitmapFactory.decodeResource(res,
					R.drawable.levelselect_3));
			MapScrollApplication.mapOverlays[5] = new MapOverlay("levelselect_4", BitmapFactory.decodeResource(res,
					R.drawable.levelselect_4));
			MapScrollApplication.mapOverlays[6] = new MapOverlay("levelselect_5", BitmapFactory.decodeResource(res,
					R.drawable.levelselect_5));
			MapScrollApplication.mapOverlays[7] = new MapOverlay("levelselect_6", BitmapFactory.decodeResource(res,
					R.drawable.levelselect_6));
			MapScrollApplication.mapOverlays[8] = new MapOverlay("elevator_u", BitmapFactory.decodeResource(res,
					R.drawable.elevator_u));
			MapScrollApplication.mapOverlays[9] = new MapOverlay("elevator_0", BitmapFactory.decodeResource(res,
					R.drawable.elevator_0));
			MapScrollApplication.mapOverlays[10] = new MapOverlay("elevator_1", BitmapFactory.decodeResource(res,
					R.drawable.elevator_1));
			MapScrollApplication.mapOverlays[11] = new MapOverlay("elevator_2", BitmapFactory.decodeResource(res,
					R.drawable.elevator_2));
			MapScrollApplication.mapOverlays[12] = new MapOverlay("elevator_3", BitmapFactory.decodeResource(res,
					R.drawable.elevator_3));
			MapScrollApplication.mapOverlays[13] = new MapOverlay("elevator_4", BitmapFactory.decodeResource(res,
					R.drawable.elevator_4));
			MapScrollApplication.mapOverlays[14] = new MapOverlay("elevator_5", BitmapFactory.decodeResource(res,
					R.drawable.elevator_5));
			MapScrollApplication.mapOverlays[15] = new MapOverlay("elevator_6", BitmapFactory.decodeResource(res,
					R.drawable.elevator_6));
			MapScrollApplication.mapOverlays[16] = new MapOverlay("elevator_7", BitmapFactory.decodeResource(res,
					R.drawable.elevator_7));
			MapScrollApplication.mapOverlays[17] = new MapOverlay("elevator_8", BitmapFactory.decodeResource(res,
					R.drawable.elevator_8));
			MapScrollApplication.mapOverlays[18] = new MapOverlay("elevator_down_u", BitmapFactory.decodeResource(res,
					R.drawable.elevator_down_u));
			MapScrollApplication.mapOverlays[19] = new MapOverlay("elevator_down_0", BitmapFactory.decodeResource(res,
					R.drawable.elevator_down_0));
			MapScrollApplication.mapOverlays[20] = new MapOverlay("elevator_down_1", BitmapFactory.decodeResource(res,
					R.drawable.elevator_down_1));
			MapScrollApplication.mapOverlays[21] = new MapOverlay("elevator_down_2", BitmapFactory.decodeResource(res,
					R.drawable.elevator_down_2));
			MapScrollApplication.mapOverlays[22] = new MapOverlay("elevator_down_3", BitmapFactory.decodeResource(res,
					R.drawable.elevator_down_3));
			MapScrollApplication.mapOverlays[23] = new MapOverlay("elevator_down_4", BitmapFactory.decodeResource(res,
					R.drawable.elevator_down_4));
			MapScrollApplication.mapOverlays[24] = new MapOverlay("elevator_down_5", BitmapFactory.decodeResource(res,
					R.drawable.elevator_down_5));
			MapScrollApplication.mapOverlays[25] = new MapOverlay("elevator_down_6", BitmapFactory.decodeResource(res,
					R.drawable.elevator_down_6));
			MapScrollApplication.mapOverlays[26] = new MapOverlay("elevator_down_7", BitmapFactory.decodeResource(res,
					R.drawable.elevator_down_7));
			MapScrollApplication.mapOverlays[27] = new MapOverlay("elevator_down_8", BitmapFactory.decodeResource(res,
					R.drawable.elevator_down_8));
			MapScrollApplication.mapOverlays[28] = new MapOverlay("elevator_e", BitmapFactory.decodeResource(res,
					R.drawable.elevator_e));
			MapScrollApplication.mapOverlays[29] = new MapOverlay("stairsup", BitmapFactory.decodeResource(res,
					R.drawable.stairsup));
			MapScrollApplication.mapOverlays[30] = new MapOverlay("stairsdown", BitmapFactory.decodeResource(res,
					R.drawable.stairsdown));
		}

		Log.v(LOG_TAG, "bTileResolutionChanged=" + MapScrollApplication.tileResolutionChanged);

		// The cache is rebuilt when the tile resolution changed or no cache exists. Old bitmaps
		// are recycled first, which requires every entry to hold a bitmap.
		if (MapScrollApplication.tileResolutionChanged || MapScrollApplication.tileCache == null) {
			if (MapScrollApplication.tileCache != null) {
				for (int idx = 0; idx < MapScrollApplication.tileCache.length; idx++) {

					MapScrollApplication.tileCache[idx].bitmap.recycle();
					MapScrollApplication.tileCache[idx] = null;
				}

				MapScrollApplication.tileCache = null;
			}

			// Only a hint to the runtime before a large allocation.
			System.gc();

			// Grid size per axis is the diagonal over the smallest tile size (0.75 of full size)
			// plus offsets and padding. A 2203-pixel diagonal with 512-pixel tiles gives 6, or 9
			// if each addition is 1.
			double diagonal = Math.sqrt(Math.pow(MapScrollApplication.surfaceWidth, 2) + Math.pow(MapScrollApplication.surfaceHeight, 2));
			MapScrollApplication.tileArraySizeX = (int) Math.ceil(diagonal / (MapScrollApplication.maxTexSize * 0.75))
					+ MapScrollApplication.tileGridOffsetX + MapScrollApplication.extraTilesX
					+ MapScrollApplication.tilePadding;
			MapScrollApplication.tileArraySizeY = (int) Math.ceil(diagonal / (MapScrollApplication.maxTexDepth * 0.75))
					+ MapScrollApplication.tileGridOffsetY + MapScrollApplication.extraTilesY
					+ MapScrollApplication.tilePadding;

			Log.v(LOG_TAG, "MapScrollApplication.iTileArraySizeX=" + MapScrollApplication.tileArraySizeX);
			Log.v(LOG_TAG, "MapScrollApplication.iTileArraySizeY=" + MapScrollApplication.tileArraySizeY);

			// Usable heap in MiB: the maximum heap minus what is in use, where in use is total
			// minus free.
			long dalvikMax = Runtime.getRuntime().maxMemory();
			long dalvikTotal = Runtime.getRuntime().totalMemory();
			long dalvikFree = Runtime.getRuntime().freeMemory();
			float freeMemory = ((dalvikMax + dalvikFree - dalvikTotal) * 1.0f) / 1024.0f / 1024.0f;

			// Each grid cell is budgeted 270000 bytes, and 10 MiB must remain. A 9 by 9 grid
			// budgets 20 MiB, so about 30 MiB must be free.
			if ((freeMemory - ((MapScrollApplication.tileArraySizeX * MapScrollApplication.tileArraySizeY * 270000) / 1024) / 1024) >= 10) {
				// The cache holds one entry per grid cell plus one per row and one per column: 99
				// for a 9 by 9 grid.
				MapScrollApplication.tileCache = new MapTile[MapScrollApplication.tileArraySizeX * MapScrollApplication.tileArraySizeY
						+ MapScrollApplication.tileArraySizeY + MapScrollApplication.tileArraySizeX];
				MapScrollApplication.tileIndexMap = new int[MapScrollApplication.tileArraySizeX][MapScrollApplication.tileArraySizeY];

				for (int idx = 0; idx < MapScrollApplication.tileArraySizeX; idx++) {
					for (int idy = 0; idy < MapScrollApplication.tileArraySizeY; idy++) {
						MapScrollApplication.tileIndexMap[idx][idy] = -1;
					}
				}
			} else {
				// Not enough memory: fall back to low tile resolution
				SharedPreferences.Editor editor = navMap.getSharedPreferences("UNIPINprefs", Context.MODE_PRIVATE).edit();
				// The low resolution is written to the preferences before the retry.
				MapScrollApplication.selectedTileResolution = 0;
				editor.putInt("de.dalremex.unipin.SelectedTileResolution", MapScrollApplication.selectedTileResolution);
				editor.commit();

				MapScrollApplication.maxTexWidth = 512;
				MapScrollApplication.maxTexHeight = 512;
				MapScrollApplication.maxTexSize = 512;
				MapScrollApplication.maxTexDepth = 512;

				MapScrollApplication.tileArraySizeX = (int) Math.ceil(diagonal / (MapScrollApplication.maxTexSize * 0.75))
						+ MapScrollApplication.tileGridOffsetX + MapScrollApplication.extraTilesX
						+ MapScrollApplication.tilePadding;
				MapScrollApplication.tileArraySizeY = (int) Math.ceil(diagonal / (MapScrollApplication.maxTexDepth * 0.75))
						+ MapScrollApplication.tileGridOffsetY + MapScrollApplication.extraTilesY
						+ MapScrollApplication.tilePadding;

				// Repeats the check at 512 pixels. If it still fails, startupPending is set, no
				// cache is created, and the activity is finished below.
				if ((freeMemory - ((MapScrollApplication.tileArraySizeX * MapScrollApplication.tileArraySizeY * 270000) / 1024) / 1024) >= 10) {
					Toast.makeText(getContext(), "UniPIN:\nNot enough memory. Switching tile resolution to low.",
							Toast.LENGTH_SHORT).show();

					MapScrollApplication.tileCache = new MapTile[MapScrollApplication.tileArraySizeX * MapScrollApplication.tileArraySizeY
							+ MapScrollApplication.tileArraySizeY + MapScrollApplication.tileArraySizeX];
					MapScrollApplication.tileIndexMap = new int[MapScrollApplication.tileArraySizeX][MapScrollApplication.tileArraySizeY];

					for (int idx = 0; idx < MapScrollApplication.tileArraySizeX; idx++) {
						for (int idy = 0; idy < MapScrollApplication.tileArraySizeY; idy++) {
							MapScrollApplication.tileIndexMap[idx][idy] = -1;
						}
					}
				} else {
					IndoorNavMap.startupPending = true;
				}
			}

			// Fills every entry, since the reuse search in onDraw reads each entry's fields
			// without a null check.
			if (!IndoorNavMap.startupPending) {
				for (int idx = 0; idx < MapScrollApplication.tileCache.length; idx++)
				{
					MapScrollApplication.tileCache[idx] = new MapTile();
				}
			}

			// Cleared even when startup failed.
			MapScrollApplication.tileResolutionChanged = false;
		}

		int iStatusBarHeight = 0;
		// Looks up the platform's status bar height dimension; the height stays 0 if the resource
		// is absent.
		int iResourceID = getResources().getIdentifier("status_bar_height", "dimen", "android");

		if (iResourceID > 0) {
			iStatusBarHeight = getResources().getDimensionPixelSize(iResourceID);
		}

		// A pending marker centres the view: the offset is its pixel minus half the display size,
		// plus half the status bar height. A pixel of (3000,2000) on a 1080 by 1920 display with a
		// 72-pixel status bar gives (2460,1076). The marker is then cleared, so it applies once.
		if (MapScrollApplication.pendingMarker != null) {
			MapScrollApplication.pendingCenter = navMap.geoToPixelNoOffset(MapScrollApplication.pendingMarker);
			MapScrollApplication.cellOffsetX = MapScrollApplication.pendingCenter.row - display.widthPixels / 2;
			MapScrollApplication.cellOffsetY = iStatusBarHeight / 2 + (MapScrollApplication.pendingCenter.col - display.heightPixels / 2);

			MapScrollApplication.pendingMarker = null;
		}

		// mapOffset is refreshed at the current level for the selected marker, if there is one.
		if (navMap.selectedMarker != null) {
			navMap.mapOffset = navMap.geoToPixel(new DoublePoint(navMap.selectedMarker.longitude,
					navMap.selectedMarker.latitude));
		}

		Log.v(LOG_TAG, "surfaceCreated(" + holder + ")");
		// Derives the index and remainder from the offset just set.
		updateTileCounts();

		// The crosshair is 50dp square. It is placed from the parent's left and bottom edges by
		// half the view size minus 25dp and is visible only while localization exists.
		if (MapScrollApplication.showCrosshair) {
			// Place a crosshair image in the center of the screen
			RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(this.navMap.dpToPx(50),
					this.navMap.dpToPx(50));
			lp.setMargins(getWidth() / 2 - this.navMap.dpToPx(25), 0, 0,
					getHeight() / 2 - this.navMap.dpToPx(25));
			lp.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
			lp.addRule(RelativeLayout.ALIGN_PARENT_LEFT);

			this.navMap.statusIcon = new ImageView(this.navMap.getBaseContext());

			final Resources res = getResources();
			this.navMap.statusIcon.setImageBitmap(BitmapFactory.decodeResource(res, R.drawable.crosshair));

			this.navMap.mapLayout.addView(this.navMap.statusIcon);

			this.navMap.statusIcon.setLayoutParams(lp);

			if (MapScrollApplication.localization == null) {
				this.navMap.statusIcon.setVisibility(View.GONE);
			} else {
				this.navMap.statusIcon.setVisibility(View.VISIBLE);
			}
		}

		// Without enough memory the user is told and the activity finishes. surfaceReady is still
		// set below, but onDraw returns early because the cache is null.
		if (IndoorNavMap.startupPending) {
			Toast.makeText(getContext(),
					"UniPIN:\n" + "Not enough memory to show tiles. This device might be too old.",
					Toast.LENGTH_SHORT).show();
			navMap.finish();
		}

		// Set last so onDraw does not run against a half-built cache; the first frame is asked
		// for only then, since onDraw skips it while surfaceReady is false.
		MapScrollApplication.surfaceReady = true;
		requestRedraw();

		Log.v(LOG_TAG, "bSurfaceCreated=true");
	}

	/**
	 * Clears surfaceReady first so redraws still queued skip drawing, then interrupts the tile
	 * request thread that surfaceCreated started; surfaceCreated must have run before this.
	 */
	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
		Log.v(LOG_TAG, "surfaceDestroyed (" + holder + ")");

		MapScrollApplication.surfaceReady = false;

		TileRequestThread tmpThread = surfaceThread;
		surfaceThread = null;
		tmpThread.interrupt();
	}

	/**
	 * Draw job posted by requestRedraw: it locks the whole surface, draws one frame through onDraw
	 * and posts it. lockCanvas returns null when the surface is not available, and then nothing is
	 * drawn or unlocked.
	 */
	private class SurfaceDrawTask implements Runnable {
		@Override
		public void run() {
			Canvas c = null;

			try {
				c = surfaceHolder.lockCanvas(null);

				// Holding the holder's lock during the frame keeps out any other code that
				// synchronizes on surfaceHolder.
				synchronized (surfaceHolder) {
					if (c != null) {
						CellMapSurfaceView.this.onDraw(c);
					}
				}
			} finally {

				// do this in a finally so that if an exception is thrown
				// during the above, we don't leave the Surface in an
				// inconsistent state
				if (c != null) {
					surfaceHolder.unlockCanvasAndPost(c);
				}
			}
		}
	}
}
