/*
 * Application class that holds the app's global state as static fields shared by activities,
 * runnables and background threads, and that performs login. onCreate reads saved preferences,
 * applies language and server client, creates the shared containers and default markers, and
 * starts AutoLoginThread when auto-login is enabled and credentials were saved. login() runs a
 * fixed chain of server requests: private key, e-mail, public key, friends with positions, pending
 * requests, then saving the account and fetching learning groups. Each step depends on state set
 * by the previous one, chiefly activeAccount.privateKey.
 */
package de.dalremex.unipin.Main;

import android.app.AlertDialog;
import android.app.Application;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Base64;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.TextView;

import de.dalremex.unipin.R;
import de.dalremex.unipin.crypto.AesDecryptor;
import de.dalremex.unipin.crypto.RsaCipher;
import de.dalremex.unipin.Friends.Friend;
import de.dalremex.unipin.Friends.FriendListResult;
import de.dalremex.unipin.Friends.FriendPosition;
import de.dalremex.unipin.Friends.FriendQueryResult;
import de.dalremex.unipin.Friends.FriendRecord;
import de.dalremex.unipin.Friends.PendingFriendListResult;
import de.dalremex.unipin.Friends.StringPair;
import de.dalremex.unipin.GUI.CellSelection;
import de.dalremex.unipin.GUI.CellSelectionList;
import de.dalremex.unipin.GUI.MapLevel;
import de.dalremex.unipin.GUI.MapOverlay;
import de.dalremex.unipin.GUI.MapTile;
import de.dalremex.unipin.Localization.LocationEstimator;
import de.dalremex.unipin.Localization.Marker;
import de.dalremex.unipin.Network.HttpMapClient;
import de.dalremex.unipin.Network.MapServerApi;
import de.dalremex.unipin.Network.PushService;
import de.dalremex.unipin.Social.Account.AccountGroup;
import de.dalremex.unipin.Social.Account.AccountResult;
import de.dalremex.unipin.Social.Account.AccountSession;
import de.dalremex.unipin.Social.Account.KeyedAccountGroup;
import de.dalremex.unipin.Social.Chat.ChatService;
import de.dalremex.unipin.Social.LearningGroups.LearningGroupEntry;
import de.dalremex.unipin.Social.LearningGroups.SearchResponse;
import de.dalremex.unipin.Util.ConnectionType;
import de.dalremex.unipin.Util.Constants;
import de.dalremex.unipin.Util.DialogPresenter;
import de.dalremex.unipin.Util.DoublePoint;
import de.dalremex.unipin.Util.FileAccessHandler;
import de.dalremex.unipin.Util.IntPair;
import de.dalremex.unipin.Util.LabeledValue;
import de.dalremex.unipin.Util.MessageLevel;
import de.dalremex.unipin.Util.XmlReader;
import de.dalremex.unipin.Util.XmlRequestBuilder;

import java.security.KeyFactory;
import java.security.NoSuchAlgorithmException;
import java.security.spec.InvalidKeySpecException;
import java.security.spec.PKCS8EncodedKeySpec;
import java.security.spec.X509EncodedKeySpec;
import java.util.ArrayList;
import java.util.Locale;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;

public class MapScrollApplication extends Application 
{
	
	//*******************************************************************************************************
	
	/**
	 * Log tag
	 */
	static String logTag = "MapScrollApplication";
	
	/**
	 * Programm initialisiert?
	 */
	public static boolean initialized = true;

	/**
	 * Aktuelle Verbindungsart
	 */
	public static ConnectionType connectionType = ConnectionType.NONE;

	/**
	 * Interface für Serverkommunikation
	 */
	public static MapServerApi networkService = null;

	public static int surfaceWidth, surfaceHeight;

	/**
	 * Kartenstücke
	 */
	public static MapTile tileCache[] = null;
	
	public static int lastFloor = -1;
	
	public static int lastRoom = -1;

	public static int tileIndexMap[][] = null;
	
	public static MapOverlay mapOverlays[] = null;

	public static boolean hasRoute = false;

	/**
	 * Set to 512 in onCreate; until then they hold Java's default 0.
	 */
	public static int
		maxTexWidth,
		maxTexHeight,
		maxTexSize,
		maxTexDepth;

	public static int
		tileZoom;
	public static int
		tileOffset;
	public static int
		gridSize;
	public static int
		gridShift;

	public static int pendingCount = 0;

	public static int updateCounter = 0;

	public static int retryCount = 0;

	public static int loadStep = 0;

	public static int frameCount = 0;

	public static int
		zoomScale = 1,
		scaleX = 1,
		scaleY = 1,
		scaleZ = 1;

	public static boolean locationFound = false;
	public static boolean	headingValid = false;
	public static boolean floorChanged = false;
	
	public static boolean stairsAllowed = false;
	public static boolean elevatorsAllowed = false;

	public static boolean autoLocalizationActive = false;

	/**
	 * Aktives Konto
	 */
	public static AccountSession activeAccount;

	public static ArrayList mapEntries;
	
	/**
	 * Liste der Lerngruppen
	 */
	public static ArrayList learningGroups;
	
	public static Bitmap learningGroupBitmap;

	public static boolean mapReady = false;
	
	public static Marker targetMarker;
	  
	public static Marker startMarker;
	
	/**
	 * Marker für nicht bekannte Positionen
	 */
	public static Marker unknownMarker;
	
	/**
	 * Gesetzt, wenn die Navigationsdatenbank nicht geladen werden konnte
	 */
	public static boolean localizationFailed = false;
	
	public static IntPair
		startCell;
	public static IntPair
		endCell;
	public static DoublePoint
		originPoint;
	
	public static boolean routeActive = false;
	
	public static boolean routeComputing = false;

	public static boolean mapUpdateNeeded = false;
	
	public static boolean navigationActive = false;
	public static boolean localizationPaused = false;
	public static ArrayList friendMarkers = new ArrayList();
	public static boolean localizationRequested = false;

	public static boolean localizationStopped = false;
	public static boolean localizationComplete = false;
	public static boolean loadingInProgress = false;
	
	public static double mapScale = .75;
	
	public static int activeLevel = -1;
	
	public static int selectedFloor = -1;
	
	/**
	 * The only volatile field here; the other flags are plain statics without cross-thread
	 * visibility guarantees.
	 */
	public static volatile LocalizationMode loaderState = LocalizationMode.SLEEPING;
	
	/**
	 * When its name matches a friend, login moves it to that friend's latest position and then
	 * asks the room map to reroute.
	 */
	public static Marker routeTarget = null;
	
	public static Marker hoveredMarker = null;
	
	/**
	 * Written by MapLoaderThread from loadNavDatabase and null when loading failed; login reroutes
	 * only while it is non-null and has route steps.
	 */
	public static LocationEstimator localization = null;
	
	public static FileAccessHandler fileStore;
	
   	/**
   	 * Started by onCreate with the saved username and password hash; referenced only from this
   	 * field.
   	 */
   	private static AutoLoginThread autoLoginThread;
	
	public static boolean loggedIn = false;
	/**
	 * While set, a further call to login() returns false at once without any request.
	 */
	public static boolean loginInProgress = false;
	public static boolean autoLogin = false;

	/**
	 * onCreate fills every slot of its cells array, so no slot is null after start-up.
	 */
	public static CellSelectionList cellSelections;
	
	public static boolean friendsLoaded = false;
	/**
	 * Set by FriendRequestsSeenRunnable.
	 */
	public static boolean friendRequestsSeen = false;
	/**
	 * Derived in login from the friends' canSeeMe flags and their reported positions.
	 */
	public static boolean friendPositionNeeded = false;
	public static boolean friendsReady = false;
	/**
	 * Every return path of login() sets this to false.
	 */
	public static boolean loginFailed = false;
	/**
	 * Read from preferences only when the compressed map is not kept in the private folder;
	 * otherwise it stays null.
	 */
	public static String mapFilePath = null;
	public static boolean mapPathOverride = false;
	public static boolean compressedMapFileInPrivateFolder = true;
	
	public static boolean mapLoaded = false;
	
	/**
	 * Read by MapViewShowRunnable when loading ends: a shown tutorial keeps the action bar from
	 * being shown there.
	 */
	public static boolean tutorialShown = false;
	
	/**
	 * When set, MapViewShowRunnable adds the tutorial box to the map layout.
	 */
	public static boolean tutorialNeeded = false;
	
	/**
	 * Together with an existing status icon view, decides whether MapViewShowRunnable shows that
	 * icon.
	 */
	public static boolean statusVisible = false;
	
	/**
	 * Flag: Ton bei Nachrichten abspielen
	 */
	public static boolean playSound = true;
	
	public static MapLevel currentLevel;

	/**
	 * Created in onCreate as an unbounded LinkedBlockingQueue.
	 */
	public static BlockingQueue taskQueue;

	public static ArrayList pendingRequests;
	
	/**
	 * Mitteilungsdialogbox
	 */
	public static DialogPresenter messenger;
	
	/**
	 * Vibrieren bei Nachrichten
	 */
	public static boolean vibrate = true;

	public static boolean localizationFinished;

	/**
	 * Debugmodus
	 */
	public static boolean debugMode = false;

	public static boolean offlineMode = false;

	public static String serverOverride = null;

	public static boolean networkBusy = false;

	public static boolean pollingActive = false;

	public static int startMessageCount;

	public static final int MIN_LEVEL = 16;
	public static final int LEVEL_COUNT = 7;

	public static int minZoomLevel = 16;
	public static int minZoomAmount = 0;

	/**
	 * Top-left map pixel of the view, its tile index and the remainder within that tile
	 */
	public static int cellOffsetX, cellOffsetY;
	public static int cellIndexX, cellIndexY;
	public static int cellRemainderX, cellRemainderY;

	public static int tileArraySizeX, tileArraySizeY;
	/**
	 * Tiles drawn before the first visible one and after the last, and spare room in tileIndexMap
	 * (with all of them 0, tileIndexMap is too small at the smallest tile size and no frame is drawn)
	 */
	public static int tileGridOffsetX = 1, tileGridOffsetY = 1;
	public static int extraTilesX = 1, extraTilesY = 1;
	public static int tilePadding = 1;

	public static boolean surfaceReady = false;
	public static boolean rendering = false;
	public static boolean flinging = false;
	public static boolean tapReset = false;
	public static boolean inputLocked = false;
	public static boolean localizationPending = false;
	public static boolean showCrosshair = false;
	public static boolean showMeasurements = false;
	public static boolean mapRotateEnabled = false;
	public static boolean headingRotateEnabled = false;
	public static boolean compassEnabled = false;

	public static DoublePoint pendingMarker;
	public static IntPair pendingCenter;

	public static ArrayList measurements;
	public static ArrayList rooms;

	/**
	 * 0: 512 px tiles, 1: 256 px tiles
	 */
	public static int selectedTileResolution = 0;
	public static boolean tileResolutionChanged = false;
	public static boolean mapReloadRequired = false;

	/**
	 * Step length index (0, 1, 2) and the step length in meters
	 */
	public static int selectedStepLength = 1;
	public static double stepLength = 0.75;

	public static boolean videoAvailable = false;

	/**
	 * Route and "show on map" requests of the other screens, taken up by IndoorNavMap
	 */
	public static boolean routeRequested = false;
	public static boolean routeUpdatePending = false;
	public static Marker updateTargetMarker;
	public static DoublePoint savedGeoPoint;
	public static IntPair savedScrollPoint;
	public static IntPair lastOffset;
	public static boolean drawerResetPending = false;
	public static boolean mapResetPending = false;

	public static boolean localizationRunning = false;
	public static boolean localizationUpdated = false;
	public static boolean locateRequested = false;
	public static boolean modeSwitch = false;
	public static boolean previousSensorsEnabled = false;
	public static boolean fastScanMode = false;

	public static boolean drawerOpen = false;
	public static boolean navigationReady = false;
	public static boolean actionBarHidden = false;
	public static boolean developerMode = false;
	public static boolean dialogPending = false;
	public static boolean menuCreated = false;
	public static boolean tutorialOverlay = true;
	public static boolean tileDownloadOnlyWlan = true;
	public static boolean gravatarEnabled = false;
	public static boolean accountDataLoaded = false;
	public static boolean logoutRequested = false;
	public static boolean compressedMapChanged = false;
	public static boolean restartPending = false;
	public static boolean restartRequired = false;
	public static boolean updateCheckFailed = false;
	public static boolean updateCheckOnly = false;
	public static boolean showDebugInfo = false;
	public static boolean suppressDialogs = false;
	public static boolean mapLoadPending = false;
	public static boolean mapDownloadRunning = false;
	public static int savedOrientation;

	public static boolean registerDialogShown = false;
	public static String openChatPartner = null;

	/**
	 * Logs in with a user name and an already hashed password; only the user name is hashed here.
	 * Returns true only after the key, e-mail and public-key steps all succeed; failures with
	 * friends, pending requests or learning groups do not fail the login. A non-null dlg must
	 * contain tvLoginDialogInfo, which receives the error texts.
	 */
	public final boolean login(String userName, String passwordHash, AlertDialog dlg)
	{
		Log.v(logTag, "Starting login");
		
		// Returns false without touching activeAccount when a login is already running or either
		// argument is null.
		if (loginInProgress || (userName == null) || (passwordHash == null))
		{
			loginFailed = false;
			return false;
		}
		
		// Set before the first request; every later return path clears it again.
		MapScrollApplication.loginInProgress = true;

		//compute hash of the user name
		String usernameHash = IndoorNavMap.sha256(userName);
		
		String request = XmlRequestBuilder
			.buildGetPrivateKeyOfUserRequest(usernameHash, passwordHash);
		// Asks the user manager for the account's encrypted private key; the parsed reply's name
		// carries it as URL-safe Base64.
		String response = networkService.postRequest
			(request, "/usermanager");
		AccountGroup keyResult = XmlReader.parseUserName(response);

		// A null parse result means no usable reply: the account is reset and the dialog asks the
		// user to check the connection.
		if (keyResult == null)
		{
			if (dlg != null)
			{
				TextView info = (TextView)dlg.findViewById(R.id.tvLoginDialogInfo);
				info.setText("\nCouldn't get private key. " +
						"Please check your network connection.\n");
				info.setVisibility(View.VISIBLE);
			}
			MapScrollApplication.activeAccount.clear();
			MapScrollApplication.loggedIn = false;
			MapScrollApplication.loginInProgress = false;
			MapScrollApplication.loginFailed = false;
			Log.v(logTag, "Login failed: PrivateKeyResponse is null");
			return false;
		}

		// Any ERROR or WARNING item aborts the login and shows that item's label; items of other
		// kinds are ignored here.
		for(LabeledValue item:(ArrayList<LabeledValue>)keyResult.getItems())
		{
			if (item.kind == MessageLevel.ERROR)
			{
				if (dlg != null)
				{
					TextView info = (TextView)dlg.findViewById(R.id.tvLoginDialogInfo);
					info.setText(item.label + "\n");
					info.setVisibility(View.VISIBLE);
					// Resizes the dialog window to wrap its content so the added text fits.
					dlg.getWindow().setLayout(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
				}
	            MapScrollApplication.activeAccount.clear();
	            MapScrollApplication.loggedIn = false;
	            MapScrollApplication.loginInProgress = false;
	            MapScrollApplication.loginFailed = false;
				Log.v(logTag, "Login failed: Error in PrivateKeyResponse");
	            return false;
			}
			if (item.kind == MessageLevel.WARNING)
			{
				if (dlg != null)
				{
					TextView info = (TextView)dlg.findViewById(R.id.tvLoginDialogInfo);
					info.setText(item.label + "\n");
					info.setVisibility(View.VISIBLE);
					dlg.getWindow().setLayout(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
				}
	            MapScrollApplication.activeAccount.clear();
	            MapScrollApplication.loggedIn = false;
	            MapScrollApplication.loginInProgress = false;
	            MapScrollApplication.loginFailed = false;
				Log.v(logTag, "Login failed: Warning in PrivateKeyResponse");
	            return false;
			}
		}

		
		String b64String = keyResult.getName();
		
		byte[] encryptedPrivateKey = Base64
			.decode(b64String, Base64.URL_SAFE);
		
		AesDecryptor aesDecryptor = new AesDecryptor();
		// The decryptor is initialized from both hashes, so the result depends on the exact
		// password hash passed in.
		aesDecryptor.init(usernameHash,passwordHash);

		byte[] decryptedKey = aesDecryptor.decrypt(encryptedPrivateKey);
		
		try
		{
			// The decrypted bytes are parsed as a PKCS#8 RSA private key; bytes that do not form
			// one raise InvalidKeySpecException and end the login.
			KeyFactory keyFactory = KeyFactory.getInstance("RSA");
		    PKCS8EncodedKeySpec keySpec =
		    	new PKCS8EncodedKeySpec(decryptedKey);
		    MapScrollApplication.activeAccount.privateKey =
		    	keyFactory.generatePrivate(keySpec);
		}
		catch (InvalidKeySpecException e)
		{
			if (dlg != null)
			{
				TextView info = (TextView)dlg.findViewById(R.id.tvLoginDialogInfo);
				info.setText("\nCouldn't decrypt private key\n");
				info.setVisibility(View.VISIBLE);
				dlg.getWindow().setLayout(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
			}
			MapScrollApplication.activeAccount.clear();
			MapScrollApplication.loggedIn = false;
			MapScrollApplication.loginInProgress = false;
			MapScrollApplication.loginFailed = false;
			Log.v(logTag, "Login failed: InvalidKeySpecException: " + e.getMessage());
			return false;
		}
		catch (NoSuchAlgorithmException e)
		{
			if (dlg != null)
			{
				TextView info = (TextView)dlg.findViewById(R.id.tvLoginDialogInfo);
				info.setText("\nCouldn't decrypt private key\n");
				info.setVisibility(View.VISIBLE);
				dlg.getWindow().setLayout(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
			}
			
			MapScrollApplication.activeAccount.clear();
			MapScrollApplication.loggedIn = false;
			MapScrollApplication.loginInProgress = false;
			MapScrollApplication.loginFailed = false;
			Log.v(logTag, "Login failed: NoSuchAlgorithmException: " + e.getMessage());
			return false;
		}
		catch (Exception e)
		{
			// Catches anything else raised by key parsing, for example the NullPointerException
			// that PKCS8EncodedKeySpec throws when decryptedKey is null.
			if (dlg != null)
			{
				TextView info = (TextView)dlg.findViewById(R.id.tvLoginDialogInfo);
				info.setText("\nUnknown error\n");
				info.setVisibility(View.VISIBLE);
				dlg.getWindow().setLayout(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
			}
			MapScrollApplication.activeAccount.clear();
			MapScrollApplication.loggedIn = false;
			MapScrollApplication.loginInProgress = false;
			MapScrollApplication.loginFailed = false;
			Log.v(logTag, "Login failed: UnknownException: " + e.getMessage());
			return false;
		}

		// Must come after the private key is set: the e-mail in this reply is RSA-encrypted and
		// decrypted with that key below.
		request = XmlRequestBuilder.buildGetEmailRequest
			(usernameHash, passwordHash, usernameHash);
		response = networkService.postRequest
			(request, "/usermanager");

		AccountResult actResult = XmlReader.parseEmailAccount(response);
		
		if (actResult == null)
		{
			if (dlg != null)
			{
				TextView info = (TextView)dlg.findViewById(R.id.tvLoginDialogInfo);
				info.setText("\nUnknown error\n");
				info.setVisibility(View.VISIBLE);
				dlg.getWindow().setLayout(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
			}
			MapScrollApplication.activeAccount.clear();
			MapScrollApplication.loggedIn = false;
			MapScrollApplication.loginInProgress = false;
			MapScrollApplication.loginFailed = false;
			Log.v(logTag, "Login failed: Couldn't get email address. " +
					"Server might not be available!");
			return false;
		}
		
		// Both the decrypted and the still encrypted e-mail are kept on the account.
		String email = RsaCipher.decrypt(actResult.name, MapScrollApplication.activeAccount.privateKey);
		
		// The name and hashes are stored only now, after key and e-mail succeeded; earlier
		// failures leave the account cleared.
		MapScrollApplication.activeAccount.username = userName;
		MapScrollApplication.activeAccount.usernameHash = usernameHash;
		MapScrollApplication.activeAccount.passwordHash = passwordHash;
		MapScrollApplication.activeAccount.email = email;
		MapScrollApplication.activeAccount.encryptedEmail = actResult.name;
		
		
		//**************************
		//get own public key
		request = XmlRequestBuilder.buildGetPublicKeyOfUserRequest
			(usernameHash, passwordHash, usernameHash);
		response = networkService.postRequest
			(request, "/usermanager");
		KeyedAccountGroup groupResult = XmlReader.parsePublicKeyResponse(response);
		
		if (groupResult == null)
		{
			if (dlg != null)
			{
				TextView info = (TextView)dlg.findViewById(R.id.tvLoginDialogInfo);
				info.setText("\nUnknown error\n");
				info.setVisibility(View.VISIBLE);
				dlg.getWindow().setLayout(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
			}
			MapScrollApplication.activeAccount.clear();
			MapScrollApplication.loggedIn = false;
			MapScrollApplication.loginInProgress = false;
			MapScrollApplication.loginFailed = false;
			Log.v(logTag, "Login failed: Public key is null");
			return false;
		}
		// The public key arrives in the result's username field as URL-safe Base64 of an
		// X.509-encoded key.
		b64String = groupResult.getUsername();
		
		byte[] publicKeyBytes = Base64.decode(b64String,Base64.URL_SAFE);
		
		try
		{
			KeyFactory keyFactory = KeyFactory.getInstance("RSA");
			
		    X509EncodedKeySpec x509KeySpec =
		    	new X509EncodedKeySpec(publicKeyBytes);
		    MapScrollApplication.activeAccount.publicKey =
		    	keyFactory.generatePublic(x509KeySpec);
		}
		catch (InvalidKeySpecException e)
		{
			// Unlike the earlier steps, failures here go to messenger rather than the dialog, and
			// activeAccount is not cleared.
			messenger.showMessage
				("Error","Error while decrypting public key." +
						"\n\n" + e.getLocalizedMessage());
			MapScrollApplication.loggedIn = false;
			MapScrollApplication.loginInProgress = false;
			MapScrollApplication.loginFailed = false;
			Log.v(logTag, "Login failed: PublicKey InvalidKeySpecException: " + e.getMessage());
			return false;
		}
		catch (NoSuchAlgorithmException e)
		{
			messenger.showMessage
				("Error","Error while decrypting public key." +
						"\n\n" + e.getLocalizedMessage());
			MapScrollApplication.loggedIn = false;
			MapScrollApplication.loginInProgress = false;
			MapScrollApplication.loginFailed = false;
			Log.v(logTag, "Login failed: PublicKey NoSuchAlgorithmException: " + e.getMessage());
			return false;
		}
		
		//******************************
		//request friend list
		MapScrollApplication.activeAccount.friends.clear();
		
		request = XmlRequestBuilder
			.buildGetFriendsRequest(usernameHash, passwordHash);
		response = networkService.postRequest
			(request, "/usermanager");
		// parseFriendList receives the private key, which is why this request has to follow the
		// key step.
		FriendListResult friendResult = XmlReader
			.parseFriendList(response, activeAccount.privateKey);

		// A null result skips friends, avatars and positions but not the login; the friend list
		// then holds only pending requests added later.
		if(friendResult != null)
		{
			for(LabeledValue item:(ArrayList<LabeledValue>)friendResult.getItems())
			{
				// Unlike in the key step, ERROR and WARNING items here only show their label and
				// the login continues; with several items the dialog ends up showing the last one.
				if(item.kind == MessageLevel.ERROR)
				{
					if(dlg != null)
					{
						TextView info = (TextView)dlg.findViewById(R.id.tvLoginDialogInfo);
						info.setText(item.label + "\n");
						info.setVisibility(View.VISIBLE);
						dlg.getWindow().setLayout(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
						
					}
				}
				else if(item.kind == MessageLevel.WARNING)
				{
					if(dlg != null)
					{
						TextView info = (TextView)dlg.findViewById(R.id.tvLoginDialogInfo);
						info.setText(item.label + "\n");
						info.setVisibility(View.VISIBLE);
						dlg.getWindow().setLayout(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
					}
				}
			}		

			// Replaces the cleared list with the parsed friends; pending requests are appended to
			// this same list further down.
			MapScrollApplication.activeAccount.friends = 
					friendResult.getFriends();

 			//load Gravatars
			ArrayList firstFriendPositions = new ArrayList();
			for (Friend friend:(ArrayList<Friend>)MapScrollApplication.activeAccount.friends)
			{
				try
				{
					byte[] bytes;
					// No avatar is requested for an empty e-mail; the request uses
					// IndoorNavMap.md5 of the address. A null e-mail throws here and lands in the
					// catch.
					if(!friend.email.equals(""))
					{
						bytes = networkService.fetchAvatar
							(IndoorNavMap.md5(friend.email));
						friend.avatar = BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
					}
				}
				catch (Exception e)
				{
					// Any exception while fetching or decoding leaves avatar null instead of
					// ending the login.
					Log.v(logTag, "Gravatar failed - prevent UniPin crash");
					
					friend.avatar = null;
				}
				SharedPreferences applicationSettings = 
					getSharedPreferences(
			    		"UNIPIN_accounts-" + MapScrollApplication
			    			.activeAccount.usernameHash, MODE_PRIVATE);
				
			    // Get user colors 
				friend.colorValue = applicationSettings
					.getInt("de.dalremex.unipin.FriendColor_" 
							+ IndoorNavMap.sha256(friend.name), Constants.RED);
				
				// Any friend who can see the user sets the flag; the position step below may clear
				// it again.
				if(friend.canSeeMe)
					MapScrollApplication.friendPositionNeeded = true;
				
				if(friend.showOnMap)
					firstFriendPositions.add(new StringPair
						(IndoorNavMap.sha256(friend.name), ""));
			}
			
			// Sends sha256 of the stored username, which equals usernameHash because username was
			// set from userName above.
			request = XmlRequestBuilder.buildPollingRequest
				(IndoorNavMap.sha256(MapScrollApplication.activeAccount
			    	.username), MapScrollApplication.activeAccount.passwordHash,
			    	firstFriendPositions);
			response = networkService.postRequest
				(request, "/usermanager");
			FriendQueryResult queryResult = XmlReader.parseFriendPositions(response);
			
			// Positions are applied only when the poll parsed and carries an entry list.
			if ((friendResult != null) && (queryResult != null)
					&& (queryResult.entries != null))
			{
				//apply friend positions; any of them may set the flag again, none leaves it as it was
				if (!queryResult.entries.isEmpty())
					MapScrollApplication.friendPositionNeeded = false;
				for (FriendPosition friendPos:queryResult.entries)
				{
					// Friend names in the reply are RSA-encrypted; each is decrypted and matched
					// against friend.name, and the break below stops at the first match.
					String decryptedFriendName = RsaCipher.decrypt
						(friendPos.friendName, MapScrollApplication.activeAccount.privateKey);
					Log.v(logTag, "Searching for friend " + decryptedFriendName);
					for (Friend friend:(ArrayList<Friend>)MapScrollApplication.activeAccount.friends)
					{
						Log.v(logTag, "Checking friend " + friend.name);
						if(friend.name.equals(decryptedFriendName))
						{
							// Longitude is stored as xCoord and latitude as yCoord.
							friend.location.xCoord = friendPos.longitude;
							friend.location.yCoord = friendPos.latitude;
							friend.floor = friendPos.floor;
							friend.room = friendPos.room;
							friend.positionDate = friendPos.date;
							
							Log.v(logTag, "Found friend. Lon=" + friendPos.longitude + ", Lat=" + friendPos.latitude + ", Floor=" + friendPos.floor + ", Room=" + friendPos.room + ", Date=" + friendPos.date);
							
							// Example: a friend reported at longitude -1.0, latitude -1.0 or floor
							// -100 (any one is enough) counts as having no position and does not
							// set the flag.
							if(friend.canSeeMe
									&& friend.location != null
									&& friend.location.xCoord != -1.0
									&& friend.location.yCoord != -1.0
									&& friend.floor != -100)
							{
								MapScrollApplication.friendPositionNeeded = true;
								Log.v(logTag, "Position needed");
							}
							
							// If this friend is the route target, the target is moved to the new
							// position before any rerouting.
							if(routeTarget != null
									&& routeTarget.name.equals(friend.name))
							{
								routeTarget.longitude = friend.location.xCoord;
								routeTarget.latitude = friend.location.yCoord;
								routeTarget.floor = friend.floor;
								
								// skipped when the route holds no node
								if (MapScrollApplication.localization != null
										&& MapScrollApplication.localization.roomMap.routeSteps != null
										&& !MapScrollApplication.localization.roomMap.routeSteps.isEmpty())
								{
								// Passes unknownMarker with the first step's marker, then the
								// moved target with the last step's marker; whether a new route is
								// computed is decided inside roomMap.
								MapScrollApplication.localization.roomMap
									.rerouteIfMoved(MapScrollApplication
										.unknownMarker, MapScrollApplication
											.localization.roomMap.routeSteps.get(0).marker);
								MapScrollApplication.localization.roomMap
									.rerouteToIfMoved(MapScrollApplication
										.routeTarget, MapScrollApplication
											.localization.roomMap.routeSteps
											.get(MapScrollApplication
												.localization.roomMap.routeSteps
												.size() - 1).marker);
								}
							}
							
							break;
						}
					}
				}
			}
			else
			{
				if(friendResult == null) Log.v(logTag, "Error while receiving friend position push update. response=null \nResponse is ");
				else Log.v(logTag, "Error while receiving friend position push update.\nlistFriendPositions is " + (queryResult == null ? null : queryResult.entries));
			}
		}

		request = XmlRequestBuilder
			.buildGetFriendshipRequests(usernameHash, passwordHash);
		response = networkService.postRequest
			(request, "/usermanager");
		PendingFriendListResult pendingResult = 
				XmlReader.parseEncryptedFriends(response);

		if(pendingResult != null)
		{
			// Pending requests become Friend entries with both boolean arguments false, appended
			// after the avatar and color loop, so this method gives them neither.
			for (FriendRecord pendingFriend:pendingResult.getPendingFriends())
			{
				Friend newFriend = new Friend(pendingFriend.userId, 
					pendingFriend.displayName, pendingFriend.authorizationState,
						false, false, pendingFriend.email, pendingFriend.sharedKey);
				MapScrollApplication.activeAccount.friends.add(newFriend);
			}
		}
		else
			messenger.showMessage
				("Warning", "Couldn't load active friendship requests.");		

	    AccountSession account = MapScrollApplication.activeAccount;
	    
	    // Records the active account's hash in UNIPINprefs; onCreate reads it back to find the
	    // per-account file for auto-login.
	    SharedPreferences.Editor ed =
	    	getSharedPreferences
	    		("UNIPINprefs", MODE_PRIVATE).edit();
	    ed.putString
	    	("de.dalremex.unipin.ActiveAccount.UsernameSHA256", account.usernameHash);
	    // commit() writes synchronously, so the active account is stored before the next network
	    // request.
	    ed.commit();
	    
	    // The per-account file keeps the plain username and the password hash, exactly the pair
	    // onCreate hands to AutoLoginThread.
	    SharedPreferences.Editor accountEditor = getSharedPreferences(
	    		"UNIPIN_accounts-" + account.usernameHash, MODE_PRIVATE).edit();
	    accountEditor.putString("de.dalremex.unipin.ActiveAccount.Username", account.username);
	    accountEditor.putString
	    	("de.dalremex.unipin.ActiveAccount.PasswordSHA256", account.passwordHash);
	    accountEditor.commit();
		
		//*****************************
		//Search learning groups
		request = XmlRequestBuilder.buildSearchLearningGroupRequest
			(usernameHash, passwordHash, "");
		response = networkService.postRequest
			(request, "/usermanager");
		
    	// no usable answer leaves the groups out; the login stands
    	SearchResponse groups = XmlReader.parseGroupData(response);
    	if (groups != null)
    	for (LearningGroupEntry group:(ArrayList<LearningGroupEntry>)groups.getResults())
    	{
    		// Appended to the list created in onCreate.
    		MapScrollApplication.learningGroups.add(group);
    	}
		
		//inform GUI about login
		sendBroadcast(new Intent("de.dalremex.unipin.GUI.LoggedIn"));
		
		// Set only after the broadcast has been sent.
		loggedIn = true;
		MapScrollApplication.loginInProgress = false;
		MapScrollApplication.loginFailed = false;
		
		Log.v(logTag, "Login finished");
		// Push and chat services start only after a login has reached this point.
		PushService.startService(getApplicationContext());
		Intent mServiceIntent = new Intent(getApplicationContext(), ChatService.class);
		startService(mServiceIntent);
		return true;
	}
	
	/**
	 * Runs once when the process starts. networkService and activeAccount are created before the
	 * auto-login thread starts, because login() uses both; super.onCreate() is called last.
	 */
	@Override
	public void onCreate ()
	{
		Log.v(logTag, "onCreate ()");
		
		initialized = true;
		
		//Preferences
		SharedPreferences prefs = 
			getSharedPreferences("UNIPINprefs", MODE_PRIVATE);
		// Null unless login() has saved an active account.
		String usernameSHA256 = 
				prefs.getString("de.dalremex.unipin.ActiveAccount.UsernameSHA256", null);
		autoLogin = prefs.getBoolean("de.dalremex.unipin.AutoLogin", false);
		// Defaults to "de"; the Locale is applied to the resources further down.
		String appLanguage = prefs.getString("de.dalremex.unipin.Language", "de");
		Locale locale = new Locale(appLanguage); //set language
		playSound = prefs.getBoolean("de.dalremex.unipin.PlaySound", true);
		vibrate = prefs.getBoolean("de.dalremex.unipin.Vibrate", true);
		
		// The server address can be overridden in preferences; the client is built from it below.
		String serverAddress =  prefs.getString
			("de.dalremex.unipin.HttpServerAddress", "https://maps.example");

		compressedMapFileInPrivateFolder = prefs
			.getBoolean("de.dalremex.unipin.CompressedMapFileInPrivateFolder", true);
		
		// Only an external map location reads a stored path; otherwise mapFilePath keeps its
		// initial null.
		if (!compressedMapFileInPrivateFolder)
		{
			mapFilePath = prefs.getString("de.dalremex.unipin.MapFilePath", null);
		}
		
		// open preferences for active account and load data of it
    	SharedPreferences settings = getSharedPreferences
    		("UNIPIN_accounts-" + usernameSHA256, MODE_PRIVATE);
    	// With no saved hash the file name becomes "UNIPIN_accounts-null"; the auto-login below
    	// then runs only if that file holds both values.
    	String username = settings.getString
    		("de.dalremex.unipin.ActiveAccount.Username", null);
		String passwordSHA256 = settings.getString
			("de.dalremex.unipin.ActiveAccount.PasswordSHA256", null);
		
		networkService = new HttpMapClient(serverAddress);
		
		//apply language
		DisplayMetrics metrics = getResources().getDisplayMetrics();
		Configuration conf = getResources().getConfiguration();
		conf.locale = locale;
		// Setting conf.locale and calling updateConfiguration switches resource lookups in this
		// process to the chosen language.
		getResources().updateConfiguration(conf, metrics);
		
		//Set default values
		unknownMarker = new Marker(-1.0, -1.0, -100, "Unknown");
		endCell = null;
		originPoint = null;
		
		learningGroups = new ArrayList();
		learningGroupBitmap = BitmapFactory.decodeResource(getResources()
				, R.drawable.learninggroup);

		// Tile and texture defaults; the 512 values replace the fields' initial 0.
		tileZoom = 0;
		tileOffset = 0;
		maxTexWidth = 512;
		maxTexHeight = 512;
		maxTexSize = 512;
		maxTexDepth = 512;
		gridSize = 16;
		gridShift = 7;
		
		// Unbounded, so put() never blocks.
		taskQueue = new LinkedBlockingQueue();
		
		// login() dereferences activeAccount, so it is created before the auto-login thread
		// starts.
		activeAccount = new AccountSession();
		
		fileStore = new FileAccessHandler(getApplicationContext());
		
		cellSelections = new CellSelectionList();
		// Fills every slot so no CellSelection is null after start-up.
		for (int i = 0; i < cellSelections.cells.length; i++)
		{
			cellSelections.cells[i] = new CellSelection();
		}
		
		// Auto-login needs the flag and both saved credentials; if any is missing, no thread is
		// started.
		if (autoLogin && username != null && passwordSHA256 != null)
		{
			autoLoginThread = new AutoLoginThread
				(this, username, passwordSHA256);
			autoLoginThread.start();
		}
		
		super.onCreate();
	}
}
