/*
 * Runs the main indoor map screen. It loads map boundaries, room names and measurements from
 * private storage or the map server, builds the map surface view, the floor buttons, the
 * indoor/outdoor toggle and the navigation drawer, and starts the localization service. Positions
 * move between geographic coordinates and map pixels through this activity's boundary fields and
 * the texture sizes in MapScrollApplication, whose static fields most methods here read and write
 * as shared state. Route planning blocks a worker thread on routeLock until a dialog posted to the
 * UI handler notifies it. Worker threads for map loading, location polling, barometer reading and
 * update checks are started on demand, and onPause interrupts all of them.
 */
package de.dalremex.unipin.Main;

import android.app.ActionBar;
import android.app.Activity;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.drawable.ColorDrawable;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.StrictMode;
import android.support.v4.app.ActionBarDrawerToggle;
import android.support.v4.widget.DrawerLayout;
import android.telephony.TelephonyManager;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.TypedValue;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ToggleButton;

import de.dalremex.unipin.R;
import de.dalremex.unipin.Friends.FriendsActivity;
import de.dalremex.unipin.GUI.CellMapSurfaceView;
import de.dalremex.unipin.GUI.DrawerAdapter;
import de.dalremex.unipin.GUI.DrawerItem;
import de.dalremex.unipin.GUI.MapLevel;
import de.dalremex.unipin.GUI.StreamActivity;
import de.dalremex.unipin.GUI.TileBounds;
import de.dalremex.unipin.Localization.LocalizationService;
import de.dalremex.unipin.Localization.LocationEstimator;
import de.dalremex.unipin.Localization.Marker;
import de.dalremex.unipin.Measurement.WLANDataAssemblerActivity;
import de.dalremex.unipin.Network.MapServerApi;
import de.dalremex.unipin.Network.HttpMapClient;
import de.dalremex.unipin.Network.PushService;
import de.dalremex.unipin.Social.Account.AccountSettingsActivity;
import de.dalremex.unipin.Social.Chat.ChatService;
import de.dalremex.unipin.Social.LearningGroups.LearningGroupsActivity;
import de.dalremex.unipin.Util.ConnectionMonitor;
import de.dalremex.unipin.Util.Constants;
import de.dalremex.unipin.Util.DialogPresenter;
import de.dalremex.unipin.Util.DoublePoint;
import de.dalremex.unipin.Util.EulaDialogRunnable;
import de.dalremex.unipin.Util.IntPair;
import de.dalremex.unipin.Util.MapDownloadCheck;
import de.dalremex.unipin.Util.MapInfo;
import de.dalremex.unipin.Util.SettingsActivity;
import de.dalremex.unipin.Util.XmlReader;
import de.dalremex.unipin.Util.XmlRequestBuilder;
import de.dalremex.unipin.routing.RouteNode;
import de.dalremex.unipin.routing.RoutingDialog;

import java.io.File;
import java.math.BigInteger;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Locale;
import java.util.Timer;
import java.util.TimerTask;

public class IndoorNavMap extends Activity {
	static String logTag = "UniPIN";
	public TaskExecutor taskExecutor;
	/**
	 * Tile index range of the active boundary, written by applyMapBoundary or by the fixed
	 * fallback in onCreate; the fields are static, so every instance shares one range.
	 */
	public static int tileMinX;
	public static int tileMinY;
	public static int tileMaxX;
	public static int tileMaxY;
	public static boolean startupPending = false;
	public static boolean dataLoaded = false;
	/**
	 * Created in onCreate and added to mapLayout; geoToPixel and the view-centre helpers read its
	 * size, which is 0 until the first layout pass.
	 */
	public CellMapSurfaceView mapView = null;
	public Menu optionsMenu;
	/**
	 * Top-left scroll offset, set by the initial centring in onCreate and by the fingerprint
	 * action, which also copies it to lastOffset.
	 */
	public IntPair mapOffset;
	/**
	 * Boxed flag reset in onCreate; onResume reads the separate
	 * MapScrollApplication.routeRequested instead.
	 */
	public static Boolean routeRequested;
	/**
	 * Number of back presses inside the two-second window; onBackPressed leaves for the home
	 * screen when it is above 0, and resetBackPressCount sets it back to 0.
	 */
	int backPressCount = 0;
	public static boolean routeTarget;
	/**
	 * Recreated in every onCreate; computeRoute waits on it, and the routing, EULA and map
	 * download dialogs receive it.
	 */
	public static Object routeLock;
	/**
	 * Set in onStart from the stored UUID preference, with the telephony device id as the default.
	 */
	public static String deviceId;
	/**
	 * Routing options passed to setRoutingOptions before every planRoute call in this class; both
	 * start as true.
	 */
	public static boolean allowStairs = true;
	public static boolean allowElevators = true;
	private ConnectionMonitor connectionMonitor;

	// tutorial views
	public View loadingView;
	public View tutorialBox;
	public View floorButtonsView;
	public View roomNumberView;

	Context context;
	private Toast exitToast = null;

	/**
	 * Ten-slot buffer filled by addPressureSample; averagePressure changes only when the tenth
	 * slot is written.
	 */
	float[] pressureSamples = new float[10];
	int sampleIndex = 0;
	float averagePressure = 0;
	private float lastPressure = 0;

	/**
	 * Both are created anew in every onStart, and the receiver is unregistered in onStop.
	 */
	private IntentFilter broadcastFilter;
	private IndoorNavReceiver localizationReceiver;

	// Geo-reference points of the current map
	private double minLongitude;
	/**
	 * Set by applyMapBoundary or by the fallback in onCreate; the conversion methods map pixels
	 * linearly between these bounds, with latitude falling from maxLatitude at the top as y grows.
	 */
	private double maxLongitude;
	private double maxLatitude;
	private double minLatitude;

	// ActionBar items
	private ActionBar actionBar;
	/**
	 * Resolved from the theme's actionBarSize in onCreate.
	 */
	private int actionBarHeight;

	// NavDrawer
	public DrawerLayout drawerLayout;
	public ListView drawerList;
	public ActionBarDrawerToggle drawerToggle;
	public LinearLayout drawerContainer;
	/**
	 * Backing list of the drawer adapter built in onCreate; it is cleared and refilled in place so
	 * the adapter keeps the same reference, and notifyDataSetChanged then redraws it.
	 */
	public ArrayList drawerItems;

	/**
	 * onResume hides each of these hint views that is non-null whenever it does not start a new
	 * map loader.
	 */
	public View hintViewD;
	public View hintViewE;
	public View hintViewF;
	public View hintViewG;
	public View hintViewH;
	public View hintViewJ;
	public View hintViewK;
	public View hintViewL;
	public View hintViewM;
	public View hintViewN;
	public View hintViewO;
	public View hintViewP;

	// Floor buttons
	public ImageButton floorUpButton;
	public ImageButton floorDownButton;

	// Modeswitcher
	public ToggleButton modeToggle;

	public ViewGroup mapLayout;
	public ImageView statusIcon;
	/**
	 * Worker threads, each created on demand; onPause interrupts them.
	 */
	private MapLoaderThread navDataLoaderThread;
	private OrientationThread locationPollThread;
	private OrientationSensorThread barometerThread;
	private UpdateCheckThread updateCheckThread;

	// Connection to the mapserver
	public MapServerApi serverClient;

	/**
	 * Created in onCreate on the UI thread; worker threads post dialogs, toasts and route updates
	 * through it.
	 */
	public Handler uiHandler;
	/**
	 * Marker drawn as the user's chosen spot; onCreate sets it to a fixed position, the
	 * fingerprint action to the view centre, and onStart restores it from unknownMarker.
	 */
	public Marker selectedMarker;

	/**
	 * Broadcasts StopAutoLocalization to the localization service, restores the still locate icon
	 * and sets the shared state back to SLEEPING, undoing the SLEEPING case of the locate menu
	 * item. optionsMenu must already be set by onCreateOptionsMenu, because the locate item is
	 * looked up through it.
	 */
	final void stopAutoLocalization() {
		Intent cmd = new Intent(
				"de.dalremex.unipin.LocalizationServiceCommand");
		cmd.putExtra("de.dalremex.unipin.LocalizationCommand.Type",
				"StopAutoLocalization");
		this.sendBroadcast(cmd);
		// display locate icon
		ImageView view = (ImageView) optionsMenu.findItem(R.id.action_locate)
				.getActionView();
		// The action view is the ImageView installed in onCreateOptionsMenu; the check skips the
		// icon reset when the item has none.
		if (view != null) {
			// stop the animation
			view.setImageDrawable(getResources().getDrawable(
					R.drawable.ic_action_location_found));
			view.clearAnimation();
		}
		MapScrollApplication.autoLocalizationActive = false;
		MapScrollApplication.loaderState = LocalizationMode.SLEEPING;
	}

	// Opens the WLAN data assembler at the current map center
	private void openWda() {
		double longitude;
		double latitude;
		int level;
		int zoomLevel;

		// Check if the map boundary has data:
		if (MapScrollApplication.currentLevel.nodes == null) {
			// Without boundary data the view centre cannot be turned into coordinates, so an error
			// dialog is shown and no activity starts.
			MapScrollApplication.messenger
					.showDialog(
							IndoorNavMap.this,
							"Error",
							"Can't open WDA as there's no map boundary data available.",
							false);
			return;
		}
		Intent intent = new Intent(this, WLANDataAssemblerActivity.class);
		TileBounds currentBounds = null;
		// The loop does not break, so when several boundaries share the current zoom level the
		// last one in the list is used.
		for (TileBounds bounds : (ArrayList<TileBounds>) MapScrollApplication.currentLevel.nodes) {
			if ((bounds.zoomLevel == MapScrollApplication.currentLevel.level)) {
				currentBounds = bounds;
			}
		}
		// The view-centre fraction scales the boundary extent: with minX 8.76, width 0.02 and a
		// centre fraction of 0.5 the longitude is 8.77. Latitude is computed the same way from
		// minY and the height.
		longitude = currentBounds.minX
				+ getViewCenterX() * currentBounds.getWidth();
		latitude = currentBounds.minY
				+ getViewCenterY() * currentBounds.getHeight();
		// level carries the floor (the offset field) and zoomLevel the zoom; both go to the
		// assembler with the centre position.
		level = MapScrollApplication.currentLevel.offset;
		zoomLevel = MapScrollApplication.currentLevel.level;

		intent.putExtra("de.dalremex.unipin.WDA_Longitude", longitude);
		intent.putExtra("de.dalremex.unipin.WDA_Latitude", latitude);
		intent.putExtra("de.dalremex.unipin.WDA_Floor", level);
		intent.putExtra("de.dalremex.unipin.WDA_Zoom", zoomLevel);

		SharedPreferences sp = getSharedPreferences("UNIPINprefs",
				Activity.MODE_PRIVATE);
		String hardwareID = sp.getString("de.dalremex.unipin.UUID", "Anonymous");

		// The hardware type extra carries the client's session id, which onStart sets to the
		// device brand and model. The hardware id is the stored UUID, or Anonymous when none is
		// stored.
		intent.putExtra("de.dalremex.unipin.WDA_HardwareType",
				this.serverClient.getSessionId());
		intent.putExtra("de.dalremex.unipin.WDA_HardwareID", hardwareID);

		// Get roomID:
		String roomID = MapScrollApplication.localization.roomMap.findNearestNodeName(longitude,
				latitude, level);
		// The room id is the name of the room-map node nearest to the view centre on the current
		// floor.
		intent.putExtra("de.dalremex.unipin.WDA_RoomID", roomID);

		// Do the transition:
		startActivity(intent);
	}

	/**
	 * Looks up this app's package info, logging and returning null if the package manager throws
	 * NameNotFoundException.
	 */
	private PackageInfo getAppPackageInfo() {
		PackageInfo pi = null;
		try {
			pi = context.getPackageManager().getPackageInfo(
					context.getPackageName(), PackageManager.GET_ACTIVITIES);
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		return pi;
	}

	/**
	 * Picks the smallest zoom from 16 to 22 at which the current level, in texture pixels, is at
	 * least as wide and as tall as the screen, and stores it in minZoomLevel; each rejected zoom
	 * lowers minZoomAmount by one. If no zoom fits, minZoomLevel ends at 22. Example: with
	 * maxTexSize 256 on a 1080x1920 screen, a level 2 macrotiles wide at zoom 16 gives 512 pixels,
	 * so 16 is rejected and 17 is tried. Nothing changes when the level has no nodes.
	 */
	private void computeMinZoomLevel() {
		DisplayMetrics metrics = new DisplayMetrics();
		getWindowManager().getDefaultDisplay()
				.getMetrics(metrics);
		// Compute screen size:
		Display display = getWindowManager().getDefaultDisplay();
		Point size = new Point();
		display.getSize(size);
		// Compute & set the minimal zoom level:
		Log.v(logTag, "Getting MinZoomLevel");
		if (MapScrollApplication.currentLevel != null
				&& MapScrollApplication.currentLevel.hasNodes) {

			Log.v(logTag, "Map is functional, starting loop with "
					+ "iMinZoomLevel=16, iMaxZoomLevel=22");
			for (int z = 16; z <= 22; z++) {
				Log.v(logTag, "MapScrollApplication.iMinZoomLevel is " + z);
				MapScrollApplication.minZoomLevel = z;
				// Compute view size using zoom level, texture size and number
				// of macrotiles for current level:
				int viewWidth = MapScrollApplication.currentLevel.getWidthAt(z)
						* MapScrollApplication.maxTexSize;
				int viewHeight = MapScrollApplication.currentLevel
						.getHeightAt(z) * MapScrollApplication.maxTexDepth;

				if ((viewWidth >= size.x) && (viewHeight >= size.y)) {
					// If map is bigger than screen, stop.
					// Else, try again with smaller minZoomLevel.
					Log.v(logTag, "MinZoomLevel accepted. MinZoomLevel="
							+ MapScrollApplication.minZoomLevel + ", Amount="
							+ MapScrollApplication.minZoomAmount);
					break;
				} else {
					MapScrollApplication.minZoomAmount -= 1;
					Log.v(logTag,
							"MinZoomLevel too small, "
									+ "lowering amount to "
									+ MapScrollApplication.minZoomAmount);
				}
			}
		}
	}

	/**
	 * Returns the view centre as a fraction of the full map width: scroll offset plus half the
	 * view width, divided by level width times maxTexWidth. Example: offset 412, view width 1080
	 * and a level 4 tiles of 256 pixels wide give (412 + 540) / 1024, about 0.93.
	 */
	private double getViewCenterX() {
		return (CellMapSurfaceView.getCellOffsetX() + mapView.getWidth() / 2.)
				/ ((double) MapScrollApplication.currentLevel.getWidth() * MapScrollApplication.maxTexWidth);
	}

	/**
	 * Same as getViewCenterX on the vertical axis, using the view height, the level height and
	 * maxTexHeight.
	 */
	private double getViewCenterY() {
		return (CellMapSurfaceView.getCellOffsetY() + mapView.getHeight() / 2.)
				/ ((double) MapScrollApplication.currentLevel.getHeight() * MapScrollApplication.maxTexHeight);
	}

	/**
	 * Called from onCreate and paired with unregisterConnectivityReceiver in onDestroy; both are
	 * synchronized on the activity, so a registration and an unregistration never run at the same
	 * time.
	 */
	private synchronized void registerConnectivityReceiver() {
		IntentFilter intf = new IntentFilter(
				ConnectivityManager.CONNECTIVITY_ACTION);
		registerReceiver(this.connectionMonitor, intf);
	}

	private synchronized void unregisterConnectivityReceiver() {
		unregisterReceiver(this.connectionMonitor);
	}

	/**
	 * Scales a coordinate to the texture frame of reference and adjusts it to
	 * the current viewport.<br>
	 * The computed texture offset is clipped to at most (xwidth * n - xoffset).
	 */
	public static int scaleCoordinate(double number, double x0, double x1,
			int xwidth, int n, int xoffset) {
		// Example: number 0.5 between x0 0 and x1 1, with xwidth 4, n 256 and xoffset 100, gives
		// 0.5 * 1024 - 100 = 412, and the cap is 1024 - 100 = 924. Only the upper end is capped,
		// so inputs beyond x0 on the far side give negative results. Passing x1 below x0 flips the
		// axis, which is how the latitude callers make y grow southward.
		double value;
		// Use mathematical function (x - x0) / (x1 - x0) * (n * width)
		// to map x into the range of n * texture.
		value = (number - x0) / (x1 - x0) * xwidth * n - xoffset;
		// The cast truncates toward zero before the cap is checked, so 412.7 becomes 412 and -0.5
		// becomes 0.
		value = ((int) value);
		// clip non-loadable range
		if (value > xwidth * n - xoffset) {
			value = xwidth * n - xoffset;
		}
		return (int) value;
	}

	/**
	 * Converts density-independent pixels with the display density and truncates: 10 dp at density
	 * 1.5 gives 15 pixels, and 3 dp gives 4 because 4.5 is truncated.
	 */
	public final int dpToPx(int number) {
		int px = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
				number, getResources().getDisplayMetrics());
		return px;
	}

	/**
	 * Converts pixel offsets on the texture frame of reference into
	 * geographical coordinates.
	 * 
	 * @param pin
	 *            The pixel offsets, or null.
	 * @return The geographical coordinates, or null if pin is null.
	 */
	public final DoublePoint pixelToGeo(IntPair pin) {
		if (pin == null) {
			return null;
		}
		// Compute map size and convert the offsets into a percentual expression;
		// the offsets are shifted by half the marker size so that the tip of the
		// pin is used.
		double mapPixelWidth = (double) MapScrollApplication.currentLevel.getWidth() * MapScrollApplication.maxTexWidth;
		double mapPixelHeight = (double) MapScrollApplication.currentLevel.getHeight() * MapScrollApplication.maxTexHeight;
		// row is the horizontal offset and col the vertical one; adding half the surface size
		// turns a top-left scroll offset into the view centre. Example: row 412, surface width
		// 1080 and a map 1024 pixels wide give (412 + 540) / 1024, about 0.93.
		double pixelX = (pin.row + MapScrollApplication.surfaceWidth / 2.) / mapPixelWidth;
		double pixelY = (pin.col + MapScrollApplication.surfaceHeight / 2.) / mapPixelHeight;
		// Convert pixel offsets into geographical coordinates
		double xDelta = maxLongitude - minLongitude;
		// yDelta is negative because the map's top edge is maxLatitude: a fraction of 0 gives
		// maxLatitude and 1 gives minLatitude.
		double yDelta = minLatitude - maxLatitude;
		double xCoord = (minLongitude) + pixelX * xDelta;
		double yCoord = (maxLatitude) + pixelY * yDelta;
		return new DoublePoint(xCoord, yCoord);
	}

	/**
	 * Converts the given position into pixel values based on the current map
	 * section, centered in the map view.
	 * 
	 * @param geo
	 *            The geographical coordinates.
	 * @return Returns a IntPair class containing the pixel offsets.
	 */
	public final IntPair geoToPixel(DoublePoint geo) {
		// Scale and translate (to center the pin) the mapped value into the
		// range of the current texture as if it would cover the total map
		int xPixel = scaleCoordinate(geo.xCoord, minLongitude, maxLongitude,
				MapScrollApplication.currentLevel.getWidth(),
				MapScrollApplication.maxTexWidth, mapView.getWidth() / 2);
		// Latitude is passed from maxLatitude to minLatitude so y grows downward. Subtracting half
		// the view size gives the scroll offset that puts the point in the view centre; before
		// layout the view size is 0 and nothing is subtracted.
		int yPixel = scaleCoordinate(geo.yCoord, maxLatitude, minLatitude,
				MapScrollApplication.currentLevel.getHeight(),
				MapScrollApplication.maxTexHeight, mapView.getHeight() / 2);
		return new IntPair(xPixel, yPixel);
	}

	public final void openFriends() {
		Intent intent = new Intent(this, FriendsActivity.class);
		this.startActivity(intent);
	}

	/**
	 * The username is passed under the same Username extra key that openLearningGroups uses.
	 */
	public final void openAccountSettings(String current_username) {
		Intent intent = new Intent(this, AccountSettingsActivity.class);
		intent.putExtra("de.dalremex.unipin.Username", current_username);
		this.startActivity(intent);
	}

	/**
	 * Blocks the calling thread until the routing dialog notifies routeLock, so it must not run on
	 * the UI thread: the dialog is posted to uiHandler and could not run while that thread waits.
	 * A non-null start or target is stored first; mode 1 tells the dialog a target is set, and
	 * mode 0 lets it ask for one. Returns false when posting throws or the wait is interrupted,
	 * and true otherwise, including when planning produced no route.
	 */
	public final boolean computeRoute(Marker start, Marker target) {
		if (start != null)
			MapScrollApplication.startMarker = start;
		try {
			if (target != null) {
				MapScrollApplication.targetMarker = target;
				// The last argument is 1 when a target is already known and 0 when the dialog has
				// to ask for one. The dialog is expected to fill startMarker and
				// targetMarker before it notifies routeLock.
				uiHandler.post(new RoutingDialog(context,
						routeLock, uiHandler, this, 1));
			} else {
				uiHandler.post(new RoutingDialog(context,
						routeLock, uiHandler, this, 0));
			}
		} catch (Exception e) {
			Log.v("UniPIN", "Exception during Routing Dialog:"
					+ e.getLocalizedMessage());
			// This call returns before reaching its own wait, so notifying here only wakes other
			// threads already waiting on routeLock.
			synchronized (routeLock) {
				routeLock.notifyAll();
			}
			return false;
		}
		// wait for the dialog to deliver the route endpoints
		synchronized (routeLock) {
			try {
				routeLock.wait();
			} catch (InterruptedException ie) {
				// show error message
				MapScrollApplication.messenger.showMessage("Error",
						"Routing interrupted by unknown source.");
				return false;
			}
		}
		// If the dialog leaves either marker null, no route is planned and only the redraw below
		// follows.
		if (MapScrollApplication.startMarker != null
				&& MapScrollApplication.targetMarker != null) {
			MapScrollApplication.localization.roomMap.setRoutingOptions(
					allowElevators, allowStairs);
			MapScrollApplication.localization.roomMap.planRoute(
					MapScrollApplication.startMarker,
					MapScrollApplication.targetMarker);
			if (MapScrollApplication.localization.roomMap.routeSteps != null) {
				// check if there is a video to show
				boolean videoAvailable = true;
				// The video item is offered only when every step of the route is valid; one
				// invalid node turns it off.
				for (RouteNode node : MapScrollApplication.localization.roomMap.routeSteps)
					if (!node.valid)
						videoAvailable = false;
				MapScrollApplication.videoAvailable = videoAvailable;
				MapScrollApplication.localization.roomMap.updateDisplayedRoute();
				// Start and target are replaced with the markers of the first and last route
				// steps, so later redraws use the endpoints the planner chose.
				MapScrollApplication.startMarker = MapScrollApplication.localization.roomMap.routeSteps
						.get(0).marker;
				MapScrollApplication.targetMarker = MapScrollApplication.localization.roomMap.routeSteps
						.get(MapScrollApplication.localization.roomMap.routeSteps
								.size() - 1).marker;
				// The display update is posted to the UI thread because this method runs on a
				// waiting worker thread.
				uiHandler.post(new RouteUpdateTask(this));
			} else {
				Log.v(logTag, "Error: Route is null");
				MapScrollApplication.messenger.showMessage("Error",
						MapScrollApplication.localization.roomMap.errorMessage);
			}
		}
		this.mapView.requestRedraw();
		return true;
	}

	/**
	 * Same scaling as geoToPixel without the centring offset, so the result is the point's
	 * absolute pixel in the full-level texture space; onStart uses it to turn the saved geo point
	 * back into a scroll position.
	 */
	public final IntPair geoToPixelNoOffset(DoublePoint geo) {
		// Scale the mapped value into the range of the current texture as if
		// it would cover the total map
		int x = scaleCoordinate(geo.xCoord, minLongitude, maxLongitude,
				MapScrollApplication.currentLevel.getWidth(),
				MapScrollApplication.maxTexWidth, 0);
		int y = scaleCoordinate(geo.yCoord, maxLatitude, minLatitude,
				MapScrollApplication.currentLevel.getHeight(),
				MapScrollApplication.maxTexHeight, 0);
		return new IntPair(x, y);
	}

	public final void openLearningGroups(String current_username) {
		Intent intent = new Intent(this, LearningGroupsActivity.class);
		intent.putExtra("de.dalremex.unipin.Username", current_username);
		this.startActivity(intent);
	}

	/**
	 * Returns the MD5 digest of the first st.length() bytes of st's default-charset encoding as 32
	 * lower-case hex digits, or null for null input or when MD5 is unavailable.
	 */
	public static String md5(String st) {
		String md5Hex = null;
		if (st != null) {
			MessageDigest messageDigest;
			try {
				messageDigest = MessageDigest.getInstance("MD5");
			} catch (NoSuchAlgorithmException e) {
				System.out.println("Exception while encrypting to md5");
				e.printStackTrace();
				return md5Hex;
			}
			messageDigest.update(st.getBytes(), 0, st.length());
			// Signum 1 reads the digest as an unsigned number, so the hex string never carries a
			// minus sign.
			BigInteger bigInt = new BigInteger(1, messageDigest.digest());
			// 32 hex digits, leading zeros kept
			md5Hex = String.format("%032x", bigInt);
		}
		return md5Hex;
	}

	/**
	 * Asks the server for file metadata, refreshes each cached map file whose local length
	 * differs, and records the compressed map file size. When no response arrives it sets
	 * updateCheckFailed and starts an UpdateCheckThread unless one is running; onResume does the
	 * same while the flag stays set. Each of the four MapInfo values is passed to
	 * checkAndUpdateFile as the expected byte length of its file.
	 */
	public final boolean checkForUpdates() {
		Log.v(logTag, "doing update check");
		MapInfo mapData = null;
		String requestBody = XmlRequestBuilder.buildFileCheckRequest();
		String responseBody = serverClient.postRequest(requestBody,
				"/updatecheck");
		if (responseBody == null) {
			MapScrollApplication.updateCheckFailed = true;
			if (updateCheckThread == null
					|| (updateCheckThread != null && !updateCheckThread.running)) {
				updateCheckThread = new UpdateCheckThread(this);
				updateCheckThread.start();
			}
			Log.v(logTag, "update check failed");
			return false;
		}
		mapData = XmlReader.parseFileCheckResponse(responseBody);
		this.checkAndUpdateFile("MapBoundaries.xml", mapData.size);
		// date arrives as a string and is parsed as a long; a non-numeric value throws
		// NumberFormatException out of this method.
		this.checkAndUpdateFile("Rooms.xml", Long.parseLong(mapData.date));
		this.checkAndUpdateFile("NavDataBase.byf", mapData.startTime);
		this.checkAndUpdateFile("Measurements.xml", mapData.revision);

		// remember the size of the compressed map file
		long len = serverClient.fetchContentLength();
		// -1 means no length was reported. The preference is written only when the stored value
		// differs, so an unchanged size causes no commit.
		if (len != -1) {
			SharedPreferences settings = getSharedPreferences(
					"UNIPINprefs", android.content.Context.MODE_PRIVATE);
			if (settings.getLong("de.dalremex.unipin.CompressedMapFileSize", -1) != len) {
				SharedPreferences.Editor editor = settings.edit();
				editor.putLong("de.dalremex.unipin.CompressedMapFileSize", len);
				editor.commit();
			}
		}
		MapScrollApplication.updateCheckFailed = false;
		Log.v(logTag, "update check done");
		return true;
	}

	/**
	 * Downloads /mapdata/<filename> only when a local copy can be read and its length differs from
	 * size; an unreadable local file is skipped, not fetched. The download replaces the file only
	 * if its length equals size. Example: local 1200 bytes and server 1350 bytes; a 1350-byte
	 * download is written, and a 1300-byte one is dropped and the old copy stays.
	 */
	private void checkAndUpdateFile(String filename, long size) {
		byte[] fileContent = MapScrollApplication.fileStore
				.readFromPrivateStorage("UniPIN", filename);
		if (fileContent == null) {
			Log.v(logTag, "vCheckAndUpdateFile: Error " + "could not read "
					+ filename);
			return;
		}
		Log.v(logTag, "vCheckAndUpdateFile: " + filename + " has " + size
				+ " (Server); " + fileContent.length + "(Local)");
		if (size != fileContent.length) {
			Log.v(logTag, "vCheckAndUpdateFile: " + "Fetch from server "
					+ "/mapdata/" + filename);
			byte[] data = serverClient.fetchBytes("/mapdata/" + filename);
			if (data != null) {
				Log.v(logTag, "Fetched from server " + filename + " ["
						+ data.length + "] Byte");
				if (data.length == size) {
					MapScrollApplication.fileStore.writeFile(data, "UniPIN",
							filename, false);
					Log.v(logTag, "File successfully written to UniPIN"
							+ filename);
				} else {
					Log.v(logTag, "Size of received file and server info "
							+ "mismatch " + filename);
				}
			} else {
				Log.v(logTag,
						"Failed to fetch file from server " + filename);
			}
		}
	}

	/**
	 * Accepts floors -3 to 6: the offset is stored, queued tile tasks are cleared and the label
	 * shows value + 2, with -3 shown as U, so offset 0 reads 2 and -2 reads 0. A value outside the
	 * range is clamped to the nearest bound and returns true without clearing the queue or
	 * touching the label.
	 */
	public final boolean setFloorLevel(int value) {
		Log.v(IndoorNavMap.logTag, "Floor level:" + value);
		if ((value <= 6) && (value >= -3)) {
			MapScrollApplication.currentLevel.offset = (value);
			MapScrollApplication.taskQueue.clear();
			TextView tv = (TextView) findViewById(R.id.level_textview);
			// replace underground floor with U
			if (value > -3)
				tv.setText(String.valueOf(value + 2));
			else
				tv.setText("U");
			return true;
		} else if (value > 6) {
			MapScrollApplication.currentLevel.offset = (6);
			return true;
		} else if (value < -3) {
			MapScrollApplication.currentLevel.offset = (-3);
			return true;
		}
		return false;
	}

	/**
	 * Keeps the zoom between minZoomLevel and 22. Only an in-range value clears the task queue;
	 * out-of-range values are clamped. Example: with minZoomLevel 17, 15 becomes 17 and 25 becomes
	 * 22.
	 */
	public static boolean setZoomLevel(int value) {
		boolean changed = true;
		if ((value <= 22) && (value >= MapScrollApplication.minZoomLevel)) {
			MapScrollApplication.currentLevel.level = (value);
			MapScrollApplication.taskQueue.clear();
		} else if (value > 22) {
			MapScrollApplication.currentLevel.level = (22);
		} else if (value < MapScrollApplication.minZoomLevel) {
			MapScrollApplication.currentLevel.level = (MapScrollApplication.minZoomLevel);
		} else
			changed = false;
		return changed;
	}

	/**
	 * Resets the drawer header and items to the logged-out state, clears the account and friend
	 * flags, and stops the push and chat services. It looks views up by id, so it needs the layout
	 * set in onCreate; onStart calls it when logoutRequested is set.
	 */
	public final boolean logout() {
		Log.v(logTag, "Logout");
		// Image
		ImageView avatarView = (ImageView) findViewById(R.id.ivAvatarImage);
		avatarView.setImageBitmap(null);
		// Text
		TextView usernameText = (TextView) findViewById(R.id.tvUsername);
		usernameText.setText("");
		TextView loginInfo = (TextView) findViewById(R.id.tvLoginInfo);
		loginInfo.setText(getString(R.string.navdrawer_info));
		LinearLayout avatarLayout = (LinearLayout) findViewById(R.id.layout_avatar);
		avatarLayout.setBackground(new ColorDrawable(
				Color.parseColor("#00000000")));
		// Drawer listitems
		DrawerAdapter adapter = (DrawerAdapter) drawerList
				.getAdapter();
		// Refilled in place because the adapter holds this list; the logged-out drawer has just
		// the login and register entries.
		drawerItems.clear();
		drawerItems.add(new DrawerItem(getString(R.string.navdrawer_login),
				R.drawable.ic_action_login, Color.argb(0, 0, 0, 0)));
		drawerItems.add(new DrawerItem(getString(R.string.navdrawer_register),
				R.drawable.ic_action_register, Color.argb(0, 0, 0, 0)));
		adapter.notifyDataSetChanged();
		MapScrollApplication.friendPositionNeeded = false;
		MapScrollApplication.friendRequestsSeen = false;
		MapScrollApplication.activeAccount.clear();
		MapScrollApplication.accountDataLoaded = false;
		// tag it logged out
		MapScrollApplication.loggedIn = false;
		// the drawer click that led here set the busy flag; without this no drawer item reacts
		MapScrollApplication.loginFailed = false;
		this.mapView.requestRedraw();
		// Deactivate the push service
		PushService.stopService(this);
		this.stopService(new Intent(getApplicationContext(), ChatService.class));
		return true;
	}

	// Shows the logged in state in the navigation drawer
	final void showLoggedInDrawer() {
		// The avatar is fetched synchronously on the calling thread, using gravatarHash of the
		// account's passwordHash field; a null result leaves the previous image. The four items
		// match the logged-in branch of onCreate, so a change to one list should be made in both.
		ImageView avatarView = (ImageView) findViewById(R.id.ivAvatarImage);
		byte[] data = serverClient.fetchAvatar(IndoorNavMap
				.gravatarHash(MapScrollApplication.activeAccount.passwordHash));
		if (data != null && avatarView != null) {
			avatarView.setImageBitmap(BitmapFactory.decodeByteArray(data, 0,
					data.length));
		}
		((TextView) findViewById(R.id.tvUsername)).setText(MapScrollApplication.activeAccount.username);
		((TextView) findViewById(R.id.tvLoginInfo)).setText("");
		((LinearLayout) findViewById(R.id.layout_avatar))
				.setBackground(new ColorDrawable(Color.parseColor("#2b000000")));
		DrawerAdapter adapter = (DrawerAdapter) drawerList.getAdapter();
		drawerItems.clear();
		drawerItems.add(new DrawerItem(getString(R.string.navdrawer_account),
				R.drawable.ic_action_settings, Color.argb(0, 0, 0, 0)));
		drawerItems.add(new DrawerItem(getString(R.string.navdrawer_friends),
				R.drawable.ic_action_group, Color.argb(0, 0, 0, 0)));
		drawerItems.add(new DrawerItem(getString(R.string.navdrawer_groups),
				R.drawable.ic_action_group, Color.argb(0, 0, 0, 0)));
		drawerItems.add(new DrawerItem(getString(R.string.navdrawer_logout),
				R.drawable.ic_action_logout, Color.argb(0, 0, 0, 0)));
		adapter.notifyDataSetChanged();
	}

	// Collects pressure samples and averages every 10 of them
	final void addPressureSample(float pressure) {
		// sampleIndex wraps to 0 after the tenth slot, and at that moment the mean of the ten
		// values replaces averagePressure. For example, readings 1013.0 to 1013.9 in 0.1 steps
		// average 1013.45, and that value stays until ten more samples arrive.
		pressureSamples[sampleIndex] = pressure;
		sampleIndex++;
		if (sampleIndex >= 10) {
			averagePressure = 0;
			for (int i = 0; i < 10; i++) {
				averagePressure += pressureSamples[i];
			}
			averagePressure /= 10;
			sampleIndex = 0;
		}
	}

	/**
	 * Uses the same broadcast action and type key as stopAutoLocalization and the locate menu
	 * item, sent through the stored context with the type given by the caller.
	 */
	final void sendLocalizationCommand(String type) {
		Intent cmd = new Intent("de.dalremex.unipin.LocalizationServiceCommand");
		cmd.putExtra("de.dalremex.unipin.LocalizationCommand.Type", type);
		context.sendBroadcast(cmd);
	}

	final void resetBackPressCount() {
		backPressCount = 0;
	}

	/**
	 * For request code 42, if the GPS provider is still disabled, the mode toggle goes back to
	 * indoor and that choice is saved under the ModeSwitch preference that onCreate reads. Every
	 * request code is then passed on to the superclass.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (requestCode == 42) {
			final LocationManager manager = (LocationManager) this
					.getSystemService(Context.LOCATION_SERVICE);
			if (!manager.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
				// GPS is off, switch back to indoor mode
				this.modeToggle.setChecked(false);
				MapScrollApplication.modeSwitch = false;
				SharedPreferences settings = getSharedPreferences(
						"UNIPINprefs", android.content.Context.MODE_PRIVATE);
				SharedPreferences.Editor editor = settings.edit();
				editor.putBoolean("de.dalremex.unipin.ModeSwitch",
						MapScrollApplication.modeSwitch);
				editor.commit();
			}
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * A first press shows a toast and raises backPressCount; a second press while it is above 0
	 * cancels that toast and opens the home screen instead of finishing the activity. The timer
	 * task scheduled for 2000 ms later gets a Handler created here on the UI thread.
	 */
	@Override
	public void onBackPressed() {
		Log.v(logTag, "onBackPressed()");
		if (backPressCount > 0) {
			backPressCount = 0;
			exitToast.cancel();
			// go to the home screen
			Intent intent = new Intent(Intent.ACTION_MAIN);
			intent.addCategory(Intent.CATEGORY_HOME);
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			startActivity(intent);
		} else {
			this.exitToast = Toast.makeText(IndoorNavMap.this,
					getString(R.string.general_clickagaintocancel),
					Toast.LENGTH_SHORT);
			this.exitToast.show();
			// wait 2sec for back
			backPressCount++;
			Handler handler = new Handler();
			Timer timer = new Timer(false);
			timer.schedule(new RefreshTimerTask(this, handler), 2000L);
		}
	}

	/**
	 * Fills friendMarkers with a grid of {y, x} offset pairs around zero, then loads the estimator
	 * from NavDataBase.byf. x runs from -4e-5 to 4e-5 in standardErrorX steps and y from -61e-6 to
	 * 61e-6 in standardErrorY steps. Returns null when the file cannot be obtained or the model
	 * fails to load; only the load failure posts an error toast.
	 */
	final LocationEstimator loadNavDatabase() {
		File file = getOrDownloadFile("NavDataBase.byf");
		LocationEstimator model = null;
		if (file != null) {
			ArrayList fingerprints = new ArrayList<double[]>();
			for (double x = -4e-5; x <= Math.abs(-4e-5); x += Constants.standardErrorX) {
				for (double y = -61e-6; y <= Math.abs(-61e-6); y += Constants.standardErrorY) {
					fingerprints.add(new double[]{y, x});
				}
			}
			MapScrollApplication.friendMarkers = fingerprints;
			model = new LocationEstimator();
			if (!model.loadModel(file.getAbsolutePath())) {
				this.uiHandler.post(new NavDatabaseErrorToast(IndoorNavMap.this));
				return null;
			}
		}
		return model;
	}

	/**
	 * Returns the cached file, downloading it first when absent. If the download succeeds but
	 * cannot be written, a warning is shown and the returned File points to a path that does not
	 * exist, which is why callers also test exists(). Only a failed download returns null.
	 */
	private File getOrDownloadFile(String filename) {
		// check if it exist on the phone
		File file = MapScrollApplication.fileStore.getFileFromPrivateStorage(
				"UniPIN", filename);
		if (!file.exists()) {
			// otherwise download it and check if could be stored
			byte[] data = serverClient.fetchBytes("/mapdata/" + filename);
			if (data != null) {
				if (!MapScrollApplication.fileStore.writeFile(data,
						"UniPIN", filename, false)) {
					MapScrollApplication.messenger
							.showMessage("Warning", "Couldn't store "
									+ filename
									+ " on the file system. "
									+ "Data will have to be "
									+ "requested again after activity "
									+ "restart");
				} else {
					file = MapScrollApplication.fileStore.getFileFromPrivateStorage(
							"UniPIN", filename);
				}
			} else {
				MapScrollApplication.messenger
						.showMessage("Error", "Couldn't "
								+ "access the server to download "
								+ filename + "\nCheck your internet "
								+ "connection and server adress. "
								+ "Restart required.");
				return null;
			}
		}
		return file;
	}

	/**
	 * Copies the boundary whose zoomLevel equals the argument into the geo and tile fields;
	 * callers pass currentLevel.level. maxLatitude takes the entry's minY and minLatitude its
	 * maxY. Returns false only when the level has no nodes; with no matching entry it returns true
	 * and the previous values stay.
	 */
	public final boolean applyMapBoundary(int offset) {
		if (MapScrollApplication.currentLevel.nodes == null) {
			return false;
		}
		for (TileBounds bounds : (ArrayList<TileBounds>) MapScrollApplication.currentLevel.nodes) {
			if (bounds.zoomLevel != offset) {
				continue;
			}
			maxLatitude = bounds.minY;
			minLatitude = bounds.maxY;
			minLongitude = bounds.minX;
			maxLongitude = bounds.maxX;
			tileMinX = bounds.minTileX;
			tileMinY = bounds.minTileY;
			tileMaxX = bounds.maxTileX;
			tileMaxY = bounds.maxTileY;
			break;
		}
		return true;
	}

	public final double getMinLongitude() {
		return this.minLongitude;
	}

	public final double getMaxLongitude() {
		return this.maxLongitude;
	}

	public final double getMaxLatitude() {
		return this.maxLatitude;
	}

	public final double getMinLatitude() {
		return this.minLatitude;
	}

	/**
	 * Builds the screen in a fixed order: window feature before setContentView, settings before
	 * the server client, the map view before the overlays added to mapLayout, and map data before
	 * computeMinZoomLevel and the initial scroll position. Map files are read or downloaded
	 * synchronously on the UI thread here.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		Log.v(logTag, "IndoorNavMap onCreate()");
		super.onCreate(savedInstanceState);
		uiHandler = new Handler();
		if (MapScrollApplication.messenger == null) {
			MapScrollApplication.messenger = new DialogPresenter(uiHandler,
					IndoorNavMap.this);
		}
		// When the application is already initialized, the saved state is dropped so the initial
		// centring at the end runs again; further down a ShutdownThread is started and the flag is
		// cleared.
		if (MapScrollApplication.initialized) {
			savedInstanceState = null;
		} else {
			selectedMarker = MapScrollApplication.unknownMarker;
		}

		// action bar is drawn on top of the map
		this.getWindow().requestFeature(Window.FEATURE_ACTION_BAR_OVERLAY);

		// The overlay feature requested above must come before setContentView; Android throws if a
		// window feature is requested after the content is set.
		actionBar = getActionBar();
		actionBar.setBackgroundDrawable(new ColorDrawable(Color.parseColor("#3b000000")));
		actionBar.setSplitBackgroundDrawable(new ColorDrawable(Color.parseColor("#3b000000")));
		actionBar.setDisplayHomeAsUpEnabled(true);
		actionBar.setHomeButtonEnabled(true);
		// The action bar stays hidden while no localization data exists or while actionBarHidden
		// is set.
		if (MapScrollApplication.localization == null || MapScrollApplication.actionBarHidden) {
			actionBar.hide();
		}
		setContentView(R.layout.main);

		this.context = this;
		routeLock = new Object();

		// Read EULA state
		String eulaState = "EULA_" + this.getAppPackageInfo().versionCode;
		// The EULA key contains the app's versionCode, so each new version starts with the flag
		// unset and shows the EULA again.
		SharedPreferences settings = getSharedPreferences(
				"UNIPINprefs", android.content.Context.MODE_PRIVATE);
		boolean eulaAccepted = settings.getBoolean(eulaState, false);
		MapScrollApplication.tutorialOverlay = settings.getBoolean(
				"de.dalremex.unipin.TutorialOverlay", true);
		MapScrollApplication.modeSwitch = settings.getBoolean(
				"de.dalremex.unipin.ModeSwitch", false);
		boolean dataShown = settings.getBoolean("de.dalremex.unipin.LoadMapData.Shown", false);

		// Retrieve action bar height
		int statusBarHeightOffset = 0;
		// statusBarHeightOffset stays 0 if the theme has no actionBarSize; otherwise it is the
		// action bar height, which the layout listeners use to keep overlays below the overlaid
		// bar.
		TypedValue tv = new TypedValue();
		if (this.getTheme().resolveAttribute(
				android.R.attr.actionBarSize, tv, true))
		{
			actionBarHeight = TypedValue.complexToDimensionPixelSize(
					tv.data, getResources().getDisplayMetrics());
			statusBarHeightOffset = actionBarHeight;
		}
		// A policy built with no detect calls replaces the default one, so the blocking server
		// requests in onCreate and onStart run on the UI thread without a StrictMode penalty.
		if (android.os.Build.VERSION.SDK_INT > 9) {
			StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder()
					.build();
			StrictMode.setThreadPolicy(policy);
		}
		// initialize routing structures:
		this.taskExecutor = new TaskExecutor(this);
		IndoorNavMap.routeTarget = false;
		IndoorNavMap.routeRequested = false;
		// Read httpserver address from settings:
		String httpServer = settings.getString(
				"de.dalremex.unipin.HttpServerAddress",
				"https://mapserver.example");
		// With developerMode reset here, onCreateOptionsMenu removes the WDA and fingerprint items
		// unless the flag is set again before the menu is built.
		MapScrollApplication.developerMode = false;

		// Read TileDownloadOnlyWLAN setting:
		MapScrollApplication.tileDownloadOnlyWlan = settings.getBoolean(
				"de.dalremex.unipin.TileDownloadOnlyWLAN", true);
		MapScrollApplication.headingRotateEnabled = settings.getBoolean(
				"de.dalremex.unipin.AlwaysRotate", false);
		MapScrollApplication.showMeasurements = settings.getBoolean(
				"de.dalremex.unipin.DrawFingerprints", false);
		MapScrollApplication.selectedStepLength = settings
				.getInt("de.dalremex.unipin.SelectedStepLength",
						MapScrollApplication.selectedStepLength);
		// Stored choices 0, 1 and 2 give step lengths 0.66, 0.75 and 0.84; any other value leaves
		// stepLength unchanged.
		if (MapScrollApplication.selectedStepLength == 0) {
			MapScrollApplication.stepLength = 0.66D;
		} else if (MapScrollApplication.selectedStepLength == 1) {
			MapScrollApplication.stepLength = 0.75D;
		} else if (MapScrollApplication.selectedStepLength == 2) {
			MapScrollApplication.stepLength = 0.84D;
		}
		MapScrollApplication.selectedTileResolution = settings
				.getInt("de.dalremex.unipin.SelectedTileResolution",
						MapScrollApplication.selectedTileResolution);
		// Choice 0 sets all four texture sizes to 512 and choice 1 to 256; other values keep the
		// current sizes, and computeMinZoomLevel and the pixel conversions use whatever remains.
		if (MapScrollApplication.selectedTileResolution == 0) {
			MapScrollApplication.maxTexWidth = 512;
			MapScrollApplication.maxTexHeight = 512;
			MapScrollApplication.maxTexSize = 512;
			MapScrollApplication.maxTexDepth = 512;
		} else if (MapScrollApplication.selectedTileResolution == 1) {
			MapScrollApplication.maxTexWidth = 256;
			MapScrollApplication.maxTexHeight = 256;
			MapScrollApplication.maxTexSize = 256;
			MapScrollApplication.maxTexDepth = 256;
		}

		// Initialize connectionReceiver
		this.connectionMonitor = new ConnectionMonitor();
		// Registered before the server client exists and unregistered in onDestroy.
		this.registerConnectivityReceiver();

		this.serverClient = new HttpMapClient(httpServer);
		this.sampleIndex = 0;
		// The barometer thread exists only on devices that report a barometer, and only onCreate
		// starts it.
		if (this.getPackageManager().hasSystemFeature(
				PackageManager.FEATURE_SENSOR_BAROMETER))
		{
			this.barometerThread = new OrientationSensorThread(this);
			this.barometerThread.start();
		}
		this.mapLayout = (ViewGroup) findViewById(R.id.mapLayout);
		this.mapView = new CellMapSurfaceView(this,
				this.getWindowManager(), this);
		this.mapLayout.addView(this.mapView);
		// Download data and initiate navigator when needed.
		if (MapScrollApplication.localization == null) {
			// show loading TextView in front of the mapView
			this.loadingView = LayoutInflater.from(context).inflate(
					R.layout.loadingmessage, this.mapLayout, false);
			this.mapLayout.addView(loadingView);
			// sizes and margins need to be set after layout inflation
			ViewTreeObserver vto = this.loadingView.getViewTreeObserver();
			vto.addOnGlobalLayoutListener(new LoadingLayoutListener(this));
			// The loader starts only while no localization data exists; onResume starts another if
			// this one is no longer loading.
			this.navDataLoaderThread = new MapLoaderThread(this);
			this.navDataLoaderThread.start();
		}
		if (MapScrollApplication.initialized) {
			new ShutdownThread(this).start();
			MapScrollApplication.initialized = false;
		}

		// Load map levels from xml file:
		MapLevel defaultLevel = new MapLevel("Default");
		// A fresh default level is used when none exists. If it still has no nodes after
		// MapBoundaries.xml is read, the fixed boundaries and tile range below are used instead.
		if (MapScrollApplication.currentLevel == null) {
			MapScrollApplication.currentLevel = defaultLevel;
		}
		if (MapScrollApplication.currentLevel.hasNodes == false) {
			File file = this.getOrDownloadFile("MapBoundaries.xml");
			// read the xml file now
			ArrayList levels = null;
			if (file != null && file.exists()) {
				levels = XmlReader.readMaps(file);
			} else {
				MapScrollApplication.messenger
						.showDialog(
								IndoorNavMap.this,
								"Error",
								"Couldn't retrieve MapBoundaries.xml from phone storage or "
										+ "server. "
										+ "Shutting down application. Please check your internet "
										+ "connection.",
								true);
			}
			// Only the first level read from the file is used.
			if (levels != null)
				MapScrollApplication.currentLevel = (MapLevel) levels.get(0);
			if (MapScrollApplication.currentLevel.hasNodes == false) {
				MapScrollApplication.currentLevel = defaultLevel;
				// fallback map boundaries
				maxLatitude = 51.7134161;
				minLatitude = 51.7032043;
				minLongitude = 8.7615967;
				maxLongitude = 8.7780762;
				tileMinX = 34363;
				tileMinY = 21732;
				tileMaxX = 34366;
				tileMaxY = 21735;
			} else {
				this.applyMapBoundary(MapScrollApplication.currentLevel.level);
			}
		} else {
			this.applyMapBoundary(MapScrollApplication.currentLevel.level);
		}
		// Runs after the level and boundaries are chosen, because it reads the level's size at
		// each zoom.
		this.computeMinZoomLevel();
		// Read rooms
		File file = this.getOrDownloadFile("Rooms.xml");
		// roomNames stays null when the file cannot be obtained, and that null is stored in
		// MapScrollApplication.rooms after the error dialog.
		ArrayList roomNames = null;
		if (file != null && file.exists()) {
			roomNames = XmlReader.readPrimaryNodeNames(file);
		} else {
			MapScrollApplication.messenger
					.showDialog(
							IndoorNavMap.this,
							"Error",
							"Couldn't retrieve Rooms.xml from phone storage or "
									+ "server. "
									+ "Shutting down application. Please check your internet "
									+ "connection.",
							true);
		}
		MapScrollApplication.rooms = roomNames;
		file = this.getOrDownloadFile("Measurements.xml");
		ArrayList measurements = null;
		if (file != null && file.exists()) {
			measurements = XmlReader.readMeasurements(file);
		} else {
			MapScrollApplication.messenger
					.showDialog(
							IndoorNavMap.this,
							"Error",
							"Couldn't retrieve Measurements.xml from phone storage or "
									+ "server. "
									+ "Shutting down application. Please check your internet "
									+ "connection.",
							true);
		}
		MapScrollApplication.measurements = measurements;

		// add two buttons to select floor and the display level number
		this.floorButtonsView = LayoutInflater.from(context).inflate(
				R.layout.floorbuttons, this.mapLayout, false);
		this.mapLayout.addView(this.floorButtonsView);
		this.floorUpButton = (ImageButton) findViewById(R.id.floorup);
		this.floorUpButton.setOnClickListener(new ZoomInClickListener(this));

		this.floorDownButton = (ImageButton) findViewById(R.id.floordown);
		this.floorDownButton.setOnClickListener(new ZoomOutClickListener(
				this));
		// resize and move it right
		ViewTreeObserver vto = this.floorButtonsView.getViewTreeObserver();
		// Listeners run after layout, once view sizes are known, and use the action bar offset to
		// place the overlays.
		vto.addOnGlobalLayoutListener(new BottomLayoutListener(
				this, statusBarHeightOffset));
		// add a textview that we can reuse to display the current room number
		this.roomNumberView = LayoutInflater.from(context).inflate(
				R.layout.roomnumber, this.mapLayout, false);
		this.mapLayout.addView(this.roomNumberView);
		// resize and move it left
		vto = this.roomNumberView.getViewTreeObserver();
		vto.addOnGlobalLayoutListener(new RoomInfoLayoutListener(this,
				statusBarHeightOffset));

		// Add mode toggle
		this.modeToggle = new ToggleButton(context);
		this.modeToggle.setTextOn("Outdoor");
		this.modeToggle.setTextOff(" Indoor ");
		// Starts in the persisted mode; LocationModeListener handles later changes, and
		// onActivityResult can switch it back to indoor.
		this.modeToggle.setChecked(MapScrollApplication.modeSwitch);
		this.mapLayout.addView(this.modeToggle);
		this.modeToggle.setOnCheckedChangeListener(new LocationModeListener(
				this));
		// resize and move it middle top
		vto = this.modeToggle.getViewTreeObserver();
		vto.addOnGlobalLayoutListener(new ZoomControlLayoutListener(this,
				statusBarHeightOffset));

		// Pick up the NavDrawer and add items
		this.drawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
		this.drawerList = (ListView) findViewById(R.id.left_drawer);
		this.drawerContainer = (LinearLayout) findViewById(R.id.drawerlist_relativelayout);
		// lock mode 1: locked closed
		this.drawerLayout.setDrawerLockMode(1);
		this.drawerItems = new ArrayList<DrawerItem>();

		// rebuild the menu based on if we are logged in
		if (MapScrollApplication.loggedIn) {
			// Header and items match showLoggedInDrawer, and the avatar is fetched synchronously
			// here as there.
			ImageView avatarView = (ImageView) findViewById(R.id.ivAvatarImage);
			byte[] data = serverClient.fetchAvatar(IndoorNavMap
					.gravatarHash(MapScrollApplication.activeAccount.passwordHash));
			if (data != null && avatarView != null) {
				avatarView.setImageBitmap(BitmapFactory.decodeByteArray(data, 0,
						data.length));
			}
			TextView usernameText = (TextView) findViewById(R.id.tvUsername);
			usernameText.setText(MapScrollApplication.activeAccount.username);
			TextView loginInfo = (TextView) findViewById(R.id.tvLoginInfo);
			loginInfo.setText("");
			LinearLayout avatarLayout = (LinearLayout) findViewById(R.id.layout_avatar);
			avatarLayout.setBackground(new ColorDrawable(Color
					.parseColor("#2b000000")));
			drawerItems.clear();
			drawerItems.add(new DrawerItem(getString(R.string.navdrawer_account),
					R.drawable.ic_action_settings, Color.argb(0, 0, 0, 0)));
			drawerItems.add(new DrawerItem(getString(R.string.navdrawer_friends),
					R.drawable.ic_action_group, Color.argb(0, 0, 0, 0)));
			drawerItems.add(new DrawerItem(getString(R.string.navdrawer_groups),
					R.drawable.ic_action_group, Color.argb(0, 0, 0, 0)));
			drawerItems.add(new DrawerItem(getString(R.string.navdrawer_logout),
					R.drawable.ic_action_logout, Color.argb(0, 0, 0, 0)));
		} else {
			this.drawerItems.clear();
			drawerItems.add(new DrawerItem(getString(R.string.navdrawer_login),
					R.drawable.ic_action_login, Color.argb(0, 0, 0, 0)));
			drawerItems.add(new DrawerItem(getString(R.string.navdrawer_register),
					R.drawable.ic_action_register, Color.argb(0, 0, 0, 0)));
		}
		// The adapter wraps drawerItems itself, so later in-place edits of that list show after
		// notifyDataSetChanged.
		DrawerAdapter adapter = new DrawerAdapter(getApplicationContext(), this.drawerItems);
		this.drawerList.setAdapter(adapter);
		this.drawerList.setOnItemClickListener(new DrawerItemClickListener(this, this));
		drawerToggle = new DrawerToggle(this, this,
				drawerLayout);

		drawerLayout.setDrawerListener(drawerToggle);

		// keep the application on, the tile loading needs time
		this.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		// initialisations done, show eula dialog
		if (!eulaAccepted) {
			MapScrollApplication.dialogPending = true;
			new EulaDialogRunnable(context, routeLock, uiHandler, IndoorNavMap.this).run();
		} else if (!dataShown) {
			MapScrollApplication.dialogPending = true;
			// show tile/compressed map download dialog
			new MapDownloadCheck(context, routeLock, IndoorNavMap.this).run();
		}
		// Runs on a fresh start or after the initialized reset above, and centres the view on a
		// fixed marker on floor 0.
		if (savedInstanceState == null) {
			// Get phones resolution
			DisplayMetrics metrics = new DisplayMetrics();
			getWindowManager().getDefaultDisplay().getMetrics(metrics);
			int statusBarHeight = 0;
			// fetch visible size
			int resourceId = this.getResources().getIdentifier(
					"status_bar_height", "dimen", "android");
			// getIdentifier returns 0 when the resource is missing, and the status bar height then
			// stays 0.
			if (resourceId > 0) {
				statusBarHeight = getResources()
						.getDimensionPixelSize(resourceId);
			}
			selectedMarker = new Marker(8.7678616, 51.708889, 0, "P7.2.05");
			if (MapScrollApplication.currentLevel != null)
				MapScrollApplication.currentLevel.offset = 0;
			MapScrollApplication.unknownMarker = this.selectedMarker;
			// Before layout the map view is 0 pixels in size, so geoToPixel gives the marker's
			// absolute pixel; half the status bar height is then added to y.
			IntPair pIntOffset = this.geoToPixel(new DoublePoint(
					this.selectedMarker.longitude, this.selectedMarker.latitude));
			pIntOffset.col += statusBarHeight / 2;
			// Each axis is clamped to [0, map size - screen size]. Example: on a 2048-pixel-wide
			// map and a 1080-pixel screen, a row of 1500 becomes 968.
			if (pIntOffset.row < 0)
				pIntOffset.row = 0;
			if (pIntOffset.row > MapScrollApplication.maxTexWidth
					* MapScrollApplication.currentLevel.getWidth()
					- metrics.widthPixels)
				pIntOffset.row = MapScrollApplication.maxTexWidth
						* MapScrollApplication.currentLevel.getWidth()
						- metrics.widthPixels;
			if (pIntOffset.col < 0)
				pIntOffset.col = 0;
			if (pIntOffset.col > MapScrollApplication.maxTexHeight
					* MapScrollApplication.currentLevel.getHeight()
					- metrics.heightPixels)
				pIntOffset.col = MapScrollApplication.maxTexHeight
						* MapScrollApplication.currentLevel.getHeight()
						- metrics.heightPixels;
			// Subtracting half the screen size makes the clamped point the screen centre;
			// mapOffset keeps the same top-left values.
			CellMapSurfaceView.setCellOffset(pIntOffset.row
					- metrics.widthPixels / 2, pIntOffset.col
					- metrics.heightPixels / 2);
			this.mapOffset = new IntPair();
			this.mapOffset.row = pIntOffset.row - metrics.widthPixels / 2;
			this.mapOffset.col = pIntOffset.col - metrics.heightPixels / 2;
		}

		// The service is also started in every onStart and stopped in onStop.
		startService(new Intent(IndoorNavMap.this,
				LocalizationService.class));
	}

	/**
	 * Replaces the locate item's view with an ImageView so it can animate: during continuous
	 * localization it shows the compass icon when the compass is on and blinks otherwise. The menu
	 * is kept in optionsMenu for stopAutoLocalization. The video item shows only when
	 * videoAvailable was set by a route whose steps are all valid.
	 */
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		this.getMenuInflater().inflate(R.menu.menu, menu);
		// custom action view for the locate item
		MenuItem miLocalize = menu.findItem(R.id.action_locate);
		ImageView locateView = new ImageView(context);
		locateView.setVisibility(View.VISIBLE);
		locateView.setImageDrawable(getResources().getDrawable(
				R.drawable.ic_action_location_found));
		locateView.setScaleType(ImageView.ScaleType.CENTER);
		locateView.setOnClickListener(new MenuItemClickListener(this, miLocalize));
		// fill drawable state
		switch (MapScrollApplication.loaderState)
		{
			case CONTINOUSLOCALIZATION: {
				// if compass enabled switch icon
				if (MapScrollApplication.compassEnabled) {
					locateView.setImageDrawable(getResources().getDrawable(
							R.drawable.ic_action_compass));
				} else {
					// Alpha 1 to 0 over 500 ms, repeated forever in reverse mode, gives a
					// one-second blink cycle.
					Animation alpha = new AlphaAnimation(1, 0);
					alpha.setDuration(500);
					alpha.setInterpolator(new LinearInterpolator());
					alpha.setRepeatCount(Animation.INFINITE);
					alpha.setRepeatMode(Animation.REVERSE);
					locateView.startAnimation(alpha);
				}
			}

				break;
			default:
				break;
		}
		miLocalize.setActionView(locateView);
		if (!MapScrollApplication.developerMode) {
			menu.removeItem(R.id.action_wda);
			menu.removeItem(R.id.action_fingerprint);
		}
		this.optionsMenu = menu;
		menu.findItem(R.id.action_video).setVisible(MapScrollApplication.videoAvailable);
		Log.v(logTag, "bMenuCreated=true");
		return true;
	}

	/**
	 * Unregisters the connectivity receiver registered in onCreate and detaches the floor button
	 * listeners.
	 */
	@Override
	public void onDestroy() {
		Log.v(logTag, "IndoorNavMap onDestroy()");
		unregisterConnectivityReceiver();
		MapScrollApplication.menuCreated = false;
		Log.v(logTag, "bMenuCreated=false");
		if (floorDownButton != null)
			floorDownButton.setOnClickListener(null);
		if (floorUpButton != null)
			floorUpButton.setOnClickListener(null);
		MapScrollApplication.menuCreated = false;
		super.onDestroy();
	}

	/**
	 * The drawer toggle sees every item first but its result is ignored, so items not handled
	 * below, such as the home button, reach the default case and the superclass. Every item
	 * handled here returns true.
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		drawerToggle.onOptionsItemSelected(item);
		boolean finished = true;
		switch (item.getItemId()) {
			case R.id.settings:
				Intent intent = new Intent(this, SettingsActivity.class);
				this.startActivity(intent);
				break;
			case R.id.action_wda:
				// WLAN data recording view
				item.setEnabled(false);
				openWda();
				item.setEnabled(true);
				break;
			case R.id.action_video:
				// check if action available
				if (MapScrollApplication.localization.roomMap.routeSteps == null
						|| MapScrollApplication.localization.roomMap
								.routeSteps.isEmpty())
					break;
				item.setEnabled(false);
				// launch new stream activity and pass the route
				Intent in = new Intent(context, StreamActivity.class);
				// The route steps are serialised with buildRoutingResponse and passed under the
				// pathinfo key.
				in.putExtra(
						"pathinfo",
						XmlRequestBuilder
								.buildRoutingResponse(MapScrollApplication.localization.roomMap.routeSteps));
				this.startActivity(in);
				item.setEnabled(true);
				break;
			case R.id.action_fingerprint:
				item.setEnabled(false);
				// Marks the current view centre as the unknown marker: pixelToGeo adds half the
				// surface size to the scroll offset, and the marker takes the current floor.
				IntPair pins = new IntPair(MapScrollApplication.cellOffsetX, MapScrollApplication.cellOffsetY);
				DoublePoint geo = this.pixelToGeo(pins);
				this.mapOffset = pins;
				selectedMarker = new Marker(geo.xCoord, geo.yCoord,
						MapScrollApplication.currentLevel.offset,
						getString(R.string.general_unknown));
				MapScrollApplication.unknownMarker = this.selectedMarker;
				MapScrollApplication.lastOffset = mapOffset;
				item.setEnabled(true);
				this.mapView.requestRedraw();
				break;
			case R.id.action_routing:
				item.setEnabled(false);
				// computes a route
				Thread refreshThread = new Thread(new MenuRefreshTask(this, item));
				// MenuRefreshTask runs on its own thread, not the UI thread, and receives the item
				// disabled above.
				refreshThread.start();
				break;
			case R.id.action_locate:
				// SLEEPING starts continuous localization and the blinking icon;
				// CONTINOUSLOCALIZATION stops it through stopAutoLocalization; other states do
				// nothing.
				MapScrollApplication.locateRequested = false;
				ImageView locateView = (ImageView) item.getActionView();
				switch (MapScrollApplication.loaderState) {
					case SLEEPING:
						// blink the icon while localizing
						Animation alpha = new AlphaAnimation(1, 0);
						alpha.setDuration(500);
						alpha.setInterpolator(new LinearInterpolator());
						alpha.setRepeatCount(Animation.INFINITE);
						alpha.setRepeatMode(Animation.REVERSE);
						if (locateView != null) {
							locateView.startAnimation(alpha);
						}
						Intent cmd = new Intent(
								"de.dalremex.unipin.LocalizationServiceCommand");
						cmd.putExtra("de.dalremex.unipin.LocalizationCommand.Type",
								"StartAutoLocalization");
						this.sendBroadcast(cmd);
						MapScrollApplication.autoLocalizationActive = true;
						MapScrollApplication.loaderState = LocalizationMode.CONTINOUSLOCALIZATION;
						this.mapView.requestRedraw();
						break;
					case CONTINOUSLOCALIZATION:
						this.stopAutoLocalization();
						break;
					default:
						break;
				}
				break;
			case R.id.about:
				new EulaDialogRunnable(context, routeLock, uiHandler, IndoorNavMap.this).run();
				break;
			default:
				finished = super.onOptionsItemSelected(item);
				break;
		}
		return finished;
	}

	/**
	 * Interrupts each running worker thread. Each field is cleared before the interrupt, so
	 * onResume sees null and creates fresh threads.
	 */
	@Override
	public void onPause() {
		if (this.navDataLoaderThread != null) {
			MapLoaderThread temp = this.navDataLoaderThread;
			this.navDataLoaderThread = null;
			temp.interrupt();
		}
		if (this.locationPollThread != null) {
			OrientationThread temp = this.locationPollThread;
			this.locationPollThread = null;
			temp.interrupt();
		}
		if (this.barometerThread != null) {
			OrientationSensorThread temp = this.barometerThread;
			this.barometerThread = null;
			temp.interrupt();
		}
		if (this.updateCheckThread != null) {
			UpdateCheckThread temp = this.updateCheckThread;
			this.updateCheckThread = null;
			temp.interrupt();
		}
		Log.v(logTag, "IndoorNavMap onPause()");
		super.onPause();
	}

	@Override
	public void onRestart() {
		Log.v(logTag, "IndoorNavMap onRestart()");
		super.onRestart();
	}

	/**
	 * Takes one of three paths: it schedules a full relaunch through an alarm, it recreates the
	 * activity, or it resumes normally. A normal resume restarts the update check and map loader
	 * when needed, adds the tutorial box, starts a new location poll thread and replans any
	 * pending route.
	 */
	@Override
	public void onResume() {
		Log.v(logTag, "IndoorNavmap onResume()");
		super.onResume();
		// schedule a restart of this activity
		if (MapScrollApplication.restartPending) {
			runOnUiThread(new RestartToast(this));
			Intent i = new Intent(context, IndoorNavMap.class);
			i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			// The alarm relaunches the activity 2500 ms from now, 500 ms after the ExitTask timer
			// fires, and request code 31415 identifies this pending intent.
			PendingIntent p = PendingIntent.getActivity(context, 31415, i,
					PendingIntent.FLAG_IMMUTABLE);
			AlarmManager am = (AlarmManager) context
					.getSystemService(Context.ALARM_SERVICE);
			am.set(AlarmManager.RTC, System.currentTimeMillis() + 2500, p);
			TimerTask task = new ExitTask(this);

			Timer timer = new Timer();
			timer.schedule(task, 2000L);
		}
		if (MapScrollApplication.restartRequired) {
			Log.v(logTag, "IndoorNavMap Restart required sending intent");
			// The flag is cleared before finish, so the new instance does not restart again.
			MapScrollApplication.restartRequired = false;
			finish();
			startActivity(new Intent(this, IndoorNavMap.class));
		} else {
			if (MapScrollApplication.updateCheckFailed) {
				if (updateCheckThread == null || (updateCheckThread != null && !updateCheckThread.running)) {
					this.updateCheckThread = new UpdateCheckThread(this);
					this.updateCheckThread.start();
				}
			}
			if (MapScrollApplication.localization == null
					&& (this.navDataLoaderThread == null || (this.navDataLoaderThread != null && !navDataLoaderThread.loading)))
			{
				Log.v(logTag, "IndoorNavmap onResume() creating new NavDataBaseLoader");
				navDataLoaderThread = new MapLoaderThread(this);
				navDataLoaderThread.start();
			} else {
				// if map was loaded hide the tutorial views
				if (tutorialBox != null)
					tutorialBox.setVisibility(View.GONE);
				if (hintViewL != null)
					hintViewL.setVisibility(View.GONE);
				if (hintViewM != null)
					hintViewM.setVisibility(View.GONE);
				if (hintViewN != null)
					hintViewN.setVisibility(View.GONE);
				if (hintViewP != null)
					hintViewP.setVisibility(View.GONE);
				if (hintViewK != null)
					hintViewK.setVisibility(View.GONE);
				if (hintViewG != null)
					hintViewG.setVisibility(View.GONE);
				if (hintViewO != null)
					hintViewO.setVisibility(View.GONE);
				if (hintViewJ != null)
					hintViewJ.setVisibility(View.GONE);
				if (hintViewD != null)
					hintViewD.setVisibility(View.GONE);
				if (hintViewE != null)
					hintViewE.setVisibility(View.GONE);
				if (hintViewF != null)
					hintViewF.setVisibility(View.GONE);
				if (hintViewH != null)
					hintViewH.setVisibility(View.GONE);
			}
			// tutorialoverlay
			if (MapScrollApplication.localization != null
					&& MapScrollApplication.tutorialOverlay)
				this.addTutorialBox(this.mapLayout);
			// A new poll thread starts on every resume, matching the interrupt in onPause.
			this.locationPollThread = new OrientationThread(this);
			this.locationPollThread.start();

			// The route runs from unknownMarker to routeTarget and the drawer closes; the
			// routeUpdatePending branch does the same towards updateTargetMarker. Both read
			// localization, so they expect the map data to be loaded.
			if (MapScrollApplication.routeRequested) {
				MapScrollApplication.routeRequested = false;
				MapScrollApplication.localization.roomMap.setRoutingOptions(
						IndoorNavMap.allowElevators, IndoorNavMap.allowStairs);
				MapScrollApplication.localization.roomMap.planRoute(
						MapScrollApplication.unknownMarker, MapScrollApplication.routeTarget);
				MapScrollApplication.localization.roomMap.updateDisplayedRoute();
				drawerLayout.closeDrawer(drawerContainer);
			} else if (MapScrollApplication.routeUpdatePending) {
				MapScrollApplication.routeUpdatePending = false;
				MapScrollApplication.localization.roomMap.setRoutingOptions(
						IndoorNavMap.allowElevators, IndoorNavMap.allowStairs);
				MapScrollApplication.localization.roomMap.planRoute(
						MapScrollApplication.unknownMarker,
						MapScrollApplication.updateTargetMarker);
				MapScrollApplication.localization.roomMap.updateDisplayedRoute();
				drawerLayout.closeDrawer(drawerContainer);
			}
			this.mapView.requestRedraw();
		}

	}

	/**
	 * Inflates the tutorial box into sv, wires its OK button to TutorialDismissListener and
	 * centres it after layout through CenterLayoutListener.
	 */
	final void addTutorialBox(ViewGroup sv) {
		DisplayMetrics metrics = new DisplayMetrics();
		WindowManager wm = getWindowManager();
		Display display = wm.getDefaultDisplay();
		display.getMetrics(metrics);

		this.tutorialBox = LayoutInflater.from(context).inflate(
				R.layout.tutorialbox_button, sv, false);
		Button button = (Button) tutorialBox.findViewById(R.id.okbutton);
		button.setOnClickListener(new TutorialDismissListener(this));

		sv.addView(tutorialBox);
		ViewTreeObserver vto = this.tutorialBox.getViewTreeObserver();
		vto.addOnGlobalLayoutListener(new CenterLayoutListener(this));
	}

	/**
	 * Acts on flags left by other screens (logout, changed compressed map, saved scroll position,
	 * pending resets), registers the receiver for localization, push, chat and login broadcasts,
	 * refreshes the Gravatar image, and configures the server client before starting the
	 * localization service.
	 */
	@Override
	public void onStart() {
		Log.v(logTag, "IndoorNavMap onStart()");
		super.onStart();
		if (MapScrollApplication.logoutRequested) {
			MapScrollApplication.logoutRequested = false;
			this.logout();
		}
		if (MapScrollApplication.compressedMapChanged) {
			Log.v(logTag, "Compressed map file has been changed,"
					+ " updating...");
			mapView.loadCompressedMap();
		}
		// selectedMarker is restored only when both the marker and a last offset exist, as the
		// fingerprint action leaves them.
		if (MapScrollApplication.unknownMarker != null
				&& MapScrollApplication.lastOffset != null)
			this.selectedMarker = MapScrollApplication.unknownMarker;
		if (MapScrollApplication.savedGeoPoint != null) {
			// The saved position is kept as a geo point and converted back with the current level
			// sizes. It is then centred on the map view, whose half size pixelToGeo added when
			// onStop saved the view's centre, so a stop and start keep the map where it was.
			MapScrollApplication.savedScrollPoint = this
					.geoToPixelNoOffset(MapScrollApplication.savedGeoPoint);
			MapScrollApplication.cellOffsetX = MapScrollApplication.savedScrollPoint.row
					- MapScrollApplication.surfaceWidth / 2;
			MapScrollApplication.cellOffsetY = MapScrollApplication.savedScrollPoint.col
					- MapScrollApplication.surfaceHeight / 2;
			MapScrollApplication.savedGeoPoint = null;
			// Resets apply only together with a saved position; setFloorLevel is called with the
			// current floor so its label is written again.
			if (MapScrollApplication.drawerResetPending
					|| MapScrollApplication.mapResetPending) {
				MapScrollApplication.drawerResetPending = false;
				MapScrollApplication.mapResetPending = false;
				this.setFloorLevel(MapScrollApplication.currentLevel.offset);
				drawerLayout.closeDrawer(drawerContainer);
			}
		}
		// Registered here and unregistered in onStop, so these broadcasts are handled only while
		// the activity is started.
		this.localizationReceiver = new IndoorNavReceiver(
				this);
		this.broadcastFilter = new IntentFilter();
		this.broadcastFilter
				.addAction("de.dalremex.unipin.LocalizationManagerUpdate");
		this.broadcastFilter.addAction("de.dalremex.unipin.LocalizationManagerError");
		this.broadcastFilter.addAction("de.dalremex.unipin.MapDownloadServiceFinished");
		this.broadcastFilter.addAction("de.dalremex.unipin.PushFriendPositionUpdate");
		this.broadcastFilter.addAction("de.dalremex.unipin.PushNewFriendshipRequests");
		this.broadcastFilter.addAction("de.dalremex.unipin.Chat.NewChatMessage");
		this.broadcastFilter.addAction("de.dalremex.unipin.GUI.LoggedIn");
		this.broadcastFilter.addAction("de.dalremex.unipin.GUI.LoggedOut");
		registerReceiver(this.localizationReceiver, this.broadcastFilter);
		// Apply Gravatar image if enabled
		if (MapScrollApplication.gravatarEnabled) {
			// Reads the Gravatar address from the per-user preferences file; an empty address is
			// still hashed and requested.
			String username = MapScrollApplication.activeAccount.username;
			SharedPreferences settings = IndoorNavMap.this
					.getSharedPreferences("UNIPIN_accounts-"
							+ username, android.content.Context.MODE_PRIVATE);
			String gravatarAddress = settings.getString(
					"de.dalremex.unipin.GravatarEmailAddress", "");
			ImageView avatarView = (ImageView) findViewById(R.id.ivAvatarImage);
			if (avatarView != null) {
				byte[] data = serverClient.fetchAvatar(IndoorNavMap
						.gravatarHash(gravatarAddress));
				if (data != null && avatarView != null) {
					avatarView.setImageBitmap(BitmapFactory.decodeByteArray(data, 0,
							data.length));
				}
			}
		}

		// prepare push service
		SharedPreferences settings = getSharedPreferences(
				"UNIPINprefs", Context.MODE_PRIVATE);
		// Java evaluates the default argument first, so getDeviceId is called on every start even
		// when a UUID is stored.
		IndoorNavMap.deviceId = settings.getString(
				"de.dalremex.unipin.UUID",
				((TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE))
						.getDeviceId());
		String deviceBrand = Build.BRAND;
		String model = Build.MODEL;
		// The session id becomes brand plus model; openWda sends it as the hardware type.
		serverClient.setSessionId(deviceBrand + " " + model);
		String httpServer = settings.getString("de.dalremex.unipin.HttpServerAddress",
				"https://mapserver.example");
		// The address is read again on each start, so a server changed in settings takes effect
		// without a new client.
		serverClient.setBaseUrl(httpServer);
		startService(new Intent(IndoorNavMap.this,
				LocalizationService.class));
	}

	/**
	 * Saves the view centre as a geo point so onStart can restore it after a level size change,
	 * unregisters the receiver and stops the localization service.
	 */
	@Override
	public void onStop() {
		Log.v(logTag, "IndoorNavMap onStop()");
		// Save scroll position
		MapScrollApplication.savedScrollPoint = new IntPair(
				MapScrollApplication.cellOffsetX, MapScrollApplication.cellOffsetY);
		MapScrollApplication.savedGeoPoint = this.pixelToGeo(MapScrollApplication.savedScrollPoint);
		try {
			unregisterReceiver(this.localizationReceiver);
		} catch (IllegalArgumentException e) {
			// receiver was not registered
		}
		stopService(new Intent(IndoorNavMap.this, LocalizationService.class));
		super.onStop();
	}

	/**
	 * Returns the SHA-256 digest of the first base.length() bytes of base's default-charset
	 * encoding as 64 lower-case hex digits, two per byte, or null when SHA-256 is unavailable.
	 */
	public static String sha256(String base) {
		try {
			MessageDigest digest = MessageDigest.getInstance("SHA-256");
			digest.update(base.getBytes(), 0, base.length());
			StringBuffer hexString = new StringBuffer();
			for (byte b : digest.digest()) {
				hexString.append(String.format("%02x", b));
			}
			return hexString.toString();

		} catch (NoSuchAlgorithmException e) {
			System.out.println("Exception while encrypting to SHA256");
			e.printStackTrace();
		}
		return null;
	}

	// make a md5 hash of an email address
	public static String gravatarHash(String email) {
		// Trimming and lower-casing first make inputs that differ only in case or surrounding
		// spaces hash the same; the fixed German locale keeps lower-casing independent of the
		// device language.
		String retval = email.trim();
		retval = retval.toLowerCase(Locale.GERMANY);
		return md5(retval);
	}

}
