/*
 * Android service that holds the localization machinery while it runs. On creation it builds a map
 * client and a LocalizationManager for the server address stored in preferences, registers one
 * receiver for five command and update actions, and posts a persistent notification. Commands
 * arrive only as broadcasts, because onBind returns null and onStartCommand only returns
 * START_NOT_STICKY. Removing the task or destroying the service stops the manager, unregisters the
 * receiver and cancels the notification.
 */
package de.dalremex.unipin.Localization;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.IBinder;
import android.util.Log;

import de.dalremex.unipin.Main.MapScrollApplication;
import de.dalremex.unipin.Network.HttpMapClient;
import de.dalremex.unipin.R;
import de.dalremex.unipin.wifi.WifiScanner;

public class LocalizationService extends Service {

    private NotificationManager notificationManager = null;
    /**
     * The same id is used for notify and cancel, so a later showNotification replaces the
     * notification on screen instead of adding a second one.
     */
    private int notificationId = 31416;
    private LocalizationReceiver commandReceiver;
    private IntentFilter commandFilter;
    String logTag = "LocalizationService";
    LocalizationManager locator;
    HttpMapClient networkClient;
    boolean running = false;
    Marker marker = null;
    int counter = 0;

    public final void showNotification(Context context, String subject, String message) {
        // Kept for onDestroy and onTaskRemoved; onCreate always calls this method, so the field is
        // set before either of them cancels.
        notificationManager = (NotificationManager) context.getSystemService(NOTIFICATION_SERVICE);
        Notification notification = new Notification.Builder(context).setContentTitle(subject).setContentText(message).setSmallIcon(R.drawable.ic_launcher).setWhen(System.currentTimeMillis()).build();
        // FLAG_NO_CLEAR stops the user from swiping the notification away while the service runs.
        notification.flags = Notification.FLAG_NO_CLEAR;
        notificationManager.notify(notificationId, notification);
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onCreate() {
        Log.v(logTag, "Localization Service onCreate()");
        super.onCreate();
        String serverAddress = getSharedPreferences("UNIPINprefs", MODE_PRIVATE).getString(
                "de.dalremex.unipin.HttpServerAddress", "https://map-server.example");
        networkClient = new HttpMapClient(serverAddress);
        locator = new LocalizationManager(getApplicationContext(), serverAddress);
        commandReceiver = new LocalizationReceiver(this);
        commandFilter = new IntentFilter();
        commandFilter.addAction("de.dalremex.unipin.LocalizationServiceCommand");
        commandFilter.addAction("de.dalremex.unipin.LocalizationManagerUpdate");
        commandFilter.addAction("de.dalremex.unipin.SettingsStartGPS");
        commandFilter.addAction("de.dalremex.unipin.SettingsStopGPS");
        commandFilter.addAction("de.dalremex.unipin.SensorInformation");
        // The app's own broadcasts only: other apps can't command it or forge positions.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            registerReceiver(commandReceiver, commandFilter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            registerReceiver(commandReceiver, commandFilter);
        }
        if (MapScrollApplication.autoLocalizationActive)
            showNotification(getApplicationContext(), getString(R.string.localization_service), getString(R.string.localization_service_auto));
        else
            showNotification(getApplicationContext(), getString(R.string.localization_service), getString(R.string.localization_service_active));
    }

    @Override
    public void onDestroy() {
        // The null check and reset are needed because onTaskRemoved may already have unregistered,
        // and a second unregisterReceiver would throw IllegalArgumentException.
        if (commandReceiver != null) {
            unregisterReceiver(commandReceiver);
            commandReceiver = null;
        }
        Log.v(logTag, "Localization Service onDestroy()");
        notificationManager.cancel(notificationId);
        if (locator != null) {
            locator.stop();
            // Clears the flag and the manager's reference first, then interrupts through a local
            // copy, since the field is already null at that point.
            locator.wlanScanner.running = false;
            WifiScanner oldScanner = locator.wlanScanner;
            locator.wlanScanner = null;
            oldScanner.interrupt();
        }
        super.onDestroy();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // The system will not recreate the service on its own after killing it.
        return START_NOT_STICKY;
    }

    @Override
    public void onTaskRemoved(Intent rootIntent) {
        Log.v(logTag, "onTaskRemoved()");
        locator.stop();
        if (commandReceiver != null) {
            unregisterReceiver(commandReceiver);
            commandReceiver = null;
        }
        notificationManager.cancel(notificationId);
        // stopSelf leads to onDestroy, which stops the locator again and skips the receiver
        // because the field is now null.
        stopSelf();
        super.onTaskRemoved(rootIntent);
    }
}
