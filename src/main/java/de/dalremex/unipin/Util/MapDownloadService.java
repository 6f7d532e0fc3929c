/*
 * An Android service that starts a MapDownloadThread and shows its progress in a notification.
 * MapScrollApplication.mapDownloadRunning is the guard: onStartCommand starts a thread only while
 * the flag is false and then sets it, and onDestroy clears it and removes the notification.
 */
package de.dalremex.unipin.Util;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;
import android.util.Log;

import de.dalremex.unipin.Main.MapScrollApplication;
import de.dalremex.unipin.R;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class MapDownloadService extends Service
{
    public static String LOG_TAG = "MapDownloadService";
    URL url;
    InputStream inputStream;
    OutputStream outputStream;
    BufferedOutputStream bufferedOutput;
    HttpURLConnection connection;
    int bytesDownloaded;

    int totalSize;
    File file;
    Context context = this;
    /**
     * Every notification reuses this id, so each showNotification call replaces the previous one,
     * and onDestroy's cancel removes it.
     */
    private int notificationId = 31415;
    private NotificationManager notificationManager = null;

    @Override
    public IBinder onBind(Intent intent)
    {
        Log.v(LOG_TAG, "onBind()");
        // Returning null means clients can start this service but cannot bind to it.
        return null;
    }

    @Override
    public void onCreate()
    {
        // Has to be set here because showNotification and onDestroy both use notificationManager
        // directly.
        notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        Log.v(LOG_TAG, "onCreate()");
        super.onCreate();
    }

    @Override
    public void onDestroy()
    {
    	MapScrollApplication.mapDownloadRunning = false;
        Log.v(LOG_TAG, "onDestroy()");
        notificationManager.cancel(notificationId);
        super.onDestroy();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId)
    {
        Log.v(LOG_TAG, "onStartCommand()");
        // A second start while a download runs only logs, so repeated starts do not launch
        // parallel threads.
        if (MapScrollApplication.mapDownloadRunning == false)
        {
            showNotification(context, getString(R.string.mapdownload_compress), getString(R.string.mapdownload_compress_start));
            Log.v(LOG_TAG, "Starting thread");
            MapScrollApplication.mapDownloadRunning = true;
            new MapDownloadThread(this).start();
        } else
        {
            Log.v(LOG_TAG, "Thread already running");
        }
        // Returns the default start mode from Service.
        return super.onStartCommand(intent, flags, startId);
    }

    public final void showNotification(Context context, String subject, String message)
    {
        Notification notification = (new android.app.Notification.Builder(context)).setContentTitle(subject).setContentText(message).setSmallIcon(R.drawable.ic_launcher).setWhen(System.currentTimeMillis()).build();
        notificationManager.notify(notificationId, notification);
    }
}
