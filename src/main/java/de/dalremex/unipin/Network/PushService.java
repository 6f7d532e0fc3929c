package de.dalremex.unipin.Network;

import android.app.AlarmManager;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.os.IBinder;
import android.util.Log;

import java.io.IOException;

/**
 * Keeps one push connection alive across process restarts. Every command arrives as an intent
 * action handled in onStartCommand.
 */
public class PushService extends Service {

	/**
	 * Name of the server where the message server resides.
	 */
	private static String serverAddress = "server.example";
	/** Port used by server */
	private static int serverPort = 51413;

	/** TAG for logging */
	private static final String LOGTAG = "PushService";

	/** Notification manager and id to identify own notifications */
	private NotificationManager notificationManager = null;
	private int notificationId = 31417;

	/**
	 * Initial timeout used when retrying a connections.
	 */
	private static final long INITIAL_RETRY_INTERVAL = 1000 * 10;

	/** Maximum retry interval in ms (= 30 min). */
	private static final long MAXIMUM_RETRY_INTERVAL = 1000 * 60 * 30;

	/** Interval between keep-alive pings in ms (= 25 min). */
	private static final long KEEP_ALIVE_INTERVAL = 1000 * 60 * 25;

	/** Preferences for persistent storage */
	SharedPreferences settings;

	/** Connection thread, all I/O is done here */
	PushConnectionThread conn;

	/** State of service */
	private boolean started = false;

	String username;

	MapServerApi httpClient;
	/** Needed for callback methods of BroadcastReceiver. */
	private BroadcastReceiver connectivityReceiver = new ConnectivityReceiver(this);

	ConnectivityManager cm;

	/** Starts the service if its not running. */
	public static void startService(final Context context) {
		Log.v(LOGTAG, "actionStart");
		Intent i = new Intent(context, PushService.class);
		i.setAction("de.dalremex.unipin.PushService.Start");
		context.startService(i);
	}

	/** Logs a verbose message with the service tag. */
	static void log(final String message) {
		Log.v(LOGTAG, message);
	}

	/** Updates the state and writes it to persistent storage */
	private void setStarted(final boolean started) {
		// The flag is saved before the field changes, so onCreate can restore the connection after
		// a kill. commit writes synchronously.
		settings.edit().putBoolean("isStarted", started).commit();
		this.started = started;
	}

	/**
	 * Starts connection including registration of broadcast receivers.
	 */
	private synchronized void connect() {
		// Start only of not already connected
		if (started) {
			Log.w(LOGTAG, "Attempt to start connection that is already active");
		} else {
			// Setting started first, under the lock, makes a repeated Start a no-op, so the
			// receiver is registered only once.
			setStarted(true);

			// register connectivity receiver if not done already
			registerReceiver(connectivityReceiver, new IntentFilter(
					ConnectivityManager.CONNECTIVITY_ACTION));

			Log.v(LOGTAG, "Connecting...");
			conn = new PushConnectionThread(this, serverAddress, serverPort);
			conn.start();
		}
	}

	/**
	 * Stops the service.
	 */
	public static void stopService(final Context context) {
		// Stop goes through startService so that disconnect runs in onStartCommand before
		// stopSelf.
		Intent i = new Intent(context, PushService.class);
		i.setAction("de.dalremex.unipin.PushService.Stop");
		context.startService(i);
	}

	/**
	 * Stops connection including unregistration of broadcast receivers and
	 * background actions. Immediate reconnection is not possible.
	 */
	private synchronized void disconnect() {
		// Stop only of not already disconnected
		if (started) {
			setStarted(false);

			unregisterReceiver(connectivityReceiver);

			// Clear any pending alarms
			final Intent i = new Intent();
			// This must match the intent in scheduleReconnect (class, action, request code 0), or
			// cancel finds no alarm.
			i.setClass(this, PushService.class);
			i.setAction("de.dalremex.unipin.PushService.Reconnect");
			final PendingIntent pi = PendingIntent.getService(this, 0, i, PendingIntent.FLAG_IMMUTABLE);
			final AlarmManager alarmManager = (AlarmManager) getSystemService(Context.ALARM_SERVICE);
			alarmManager.cancel(pi);

			if (conn != null) {
				conn.abortConnection();
				conn = null;
			}
		} else {
			Log.w(LOGTAG, "Attempt to stop connection not active.");
		}
	}

	/**
	 * Sends a keep-alive ping.
	 */
	private synchronized void keepAlive() {
		// The alarm arrives on the main thread, so the socket write runs on a thread of its own.
		final PushConnectionThread c = conn;
		if (started && c != null)
			new Thread(new Runnable() {
				@Override
				public void run() {
					try {
						c.sendKeepAlive();
					} catch (final IOException e) {
					}
				}
			}).start();
	}

	/**
	 * Cancels the pending Keep-Alive alarm.
	 */
	final void cancelKeepAlive() {
		// This must build the same intent as startKeepAlives, or cancel will not match that alarm.
		final Intent i = new Intent();
		i.setClass(this, PushService.class);
		i.setAction("de.dalremex.unipin.PushService.KeepAlive");
		final PendingIntent pi = PendingIntent.getService(this, 0, i, PendingIntent.FLAG_IMMUTABLE);
		final AlarmManager alarmManager = (AlarmManager) getSystemService(Context.ALARM_SERVICE);
		alarmManager.cancel(pi);
	}

	/**
	 * Reconnects if not currently connected. No-op if already connected or
	 * disconnected.
	 */
	final synchronized void reconnect() {
		// Acts only while started and without a connection thread, so a Reconnect alarm firing
		// after disconnect does nothing.
		if (started && conn == null) {
			Log.v(LOGTAG, "Reconnecting...");
			conn = new PushConnectionThread(this, serverAddress, serverPort);
			conn.start();
		}
	}

	/** Forgets the connection thread, so that reconnect starts a new one. */
	final void clearConnection() {
		conn = null;
	}

	/** Logs that a connection thread ended. */
	static void connectionClosed() {
		log("Connection closed.");
	}

	/**
	 * Schedules repeating Keep-Alive alarms.
	 */
	void startKeepAlives() {
		final Intent i = new Intent();
		i.setClass(this, PushService.class);
		i.setAction("de.dalremex.unipin.PushService.KeepAlive");
		final PendingIntent pi = PendingIntent.getService(this, 0, i, PendingIntent.FLAG_IMMUTABLE);
		final AlarmManager alarmManager = (AlarmManager) getSystemService(Context.ALARM_SERVICE);
		// RTC_WAKEUP wakes the device. The first ping comes one interval from now, then every 25
		// min. Reusing the same PendingIntent replaces an earlier schedule.
		alarmManager.setRepeating(AlarmManager.RTC_WAKEUP,
				System.currentTimeMillis() + KEEP_ALIVE_INTERVAL,
				KEEP_ALIVE_INTERVAL, pi);
	}
	
	/**
	 * Schedules a reconnect in timespan that depends on how many
	 * reconnects where already tried. Will reconnect only if service
	 * is not connected at the moment the alarm manager fires.
	 * 
	 * @param lastAttemptMillis Timestamp of last connection attempt
	 */
	public final void scheduleReconnect(final long lastAttemptMillis) {

		// The interval is persisted, so backoff carries over between calls and across restarts.
		long interval = settings.getLong(
				"de.dalremex.unipin.PushService.RetryInterval",
				INITIAL_RETRY_INTERVAL);

		final long now = System.currentTimeMillis();
		final long timeSinceLastTry = now - lastAttemptMillis;

		// Attempts closer together than the interval quadruple it, capped at 30 min: 10 s, 40 s,
		// 160 s, 640 s, then 1800 s instead of 2560 s. A slower pace resets it to 10 s.
		if (timeSinceLastTry < interval) {
			// If time since last reconnect is too short
			// increase reconnect schedule
			interval = interval * 4;
			if (interval > MAXIMUM_RETRY_INTERVAL)
				interval = MAXIMUM_RETRY_INTERVAL;
		} else {
			// If time since last try is appropriate, try again in
			// normal steps
			interval = INITIAL_RETRY_INTERVAL;
		}

		Log.v(LOGTAG, "Rescheduling connection in " + interval + "ms.");

		// Write back retry interval to persistent storage
		settings.edit()
				.putLong("de.dalremex.unipin.PushService.RetryInterval", interval)
				.commit();

		// Schedule retry using the alarm manager
		final Intent i = new Intent();
		i.setClass(this, PushService.class);
		i.setAction("de.dalremex.unipin.PushService.Reconnect");
		final PendingIntent pi = PendingIntent.getService(this, 0, i, PendingIntent.FLAG_IMMUTABLE);
		final AlarmManager alarmManager = (AlarmManager) getSystemService(Context.ALARM_SERVICE);
		// Setting the same PendingIntent again replaces any pending Reconnect alarm, so only one
		// stays outstanding.
		alarmManager.set(AlarmManager.RTC_WAKEUP, now + interval, pi);
	}

	@Override
	public IBinder onBind(final Intent intent) {
		// Binding is not supported. Callers use the static start and stop helpers.
		return null;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		Log.v(LOGTAG, "onCreate()");

		// Get ressources
		settings = getSharedPreferences("UNIPINprefs", MODE_PRIVATE);
		username = settings.getString("de.dalremex.unipin.ActiveAccount.UsernameSHA256", null);
		String httpServerAddress= settings.getString("de.dalremex.unipin.HttpServerAddress", "https://server.example");
		// This overwrites the static default, so every later connection thread uses the stored
		// address.
		serverAddress= settings.getString("de.dalremex.unipin.ServerAddress", "server.example");
		cm = (ConnectivityManager) this
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		httpClient= new HttpMapClient(httpServerAddress);

		Log.v(LOGTAG, "handleCrashedService");

		// If the service was started before it got killed, set up the
		// connection again.
		if (settings.getBoolean("isStarted", false)) {
			// Clears any keep-alive alarm left by the killed instance before connecting again.
			cancelKeepAlive();
			connect();
		}
	}

	@Override
	public void onDestroy() {
		Log.v(LOGTAG, "Service destroyed (started=" + started + ")");

		// Stop the services, if it has been started
		if (started)
			disconnect();
	}

	@Override
	public int onStartCommand(final Intent intent, final int flags, final int startId) {
		Log.v(LOGTAG, "Service started with intent=" + intent);

		// When the system restarts the sticky service the intent is null. The connection is then
		// restored by onCreate from the saved flag.
		if (intent != null) {
			if (intent.getAction().equals("de.dalremex.unipin.PushService.Stop")) {
				disconnect();
				this.stopSelf();
			} else if (intent.getAction().equals(
					"de.dalremex.unipin.PushService.Start")) {
				connect();
			} else if (intent.getAction().equals(
					"de.dalremex.unipin.PushService.KeepAlive")) {
				keepAlive();
			} else if (intent.getAction().equals(
					"de.dalremex.unipin.PushService.Reconnect")) {
				reconnect();
			}
			// Sticky, so the system recreates the service after killing it.
			return START_STICKY;
		}

		return START_STICKY;
	}

}
