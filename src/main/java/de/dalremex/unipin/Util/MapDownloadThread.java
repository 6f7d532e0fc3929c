/*
 * Streams the map file over HTTP in 8 KB chunks into a buffered file stream. Every 256 KB it sends
 * a progress broadcast and a notification. The connection, streams, size and byte count live in
 * fields of the owning service. The finished preference is set to false at the start and to true
 * only after a complete download; an incomplete file is deleted. The service stops itself in every
 * case.
 */
package de.dalremex.unipin.Util;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.util.Log;

import de.dalremex.unipin.Main.MapScrollApplication;
import de.dalremex.unipin.R;

import java.io.BufferedOutputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Downloads the compressed map file (ntnavmap.cmf) from the configured server into the map
 * folder, reports the progress by notification and broadcast, and stops its service when done.
 * Stopping the service clears mapDownloadRunning, which ends the download early.
 */
final class MapDownloadThread extends Thread
{
    final MapDownloadService service;

    MapDownloadThread(MapDownloadService service)
    {
        this.service = service;
    }

    @Override
    public final void run()
    {
        // Stays false on an IOException, on an early stop, or on a size mismatch, and each of
        // these deletes the file below.
        boolean finished = false;
        // SettingsActivity tells an unfinished download from an outdated map by this flag
        SharedPreferences prefs = service.getSharedPreferences("UNIPINprefs", Context.MODE_PRIVATE);
        // commit() writes synchronously, so the flag is already stored when the started broadcast
        // goes out.
        prefs.edit().putBoolean("de.dalremex.unipin.MapDownload.Finished", false).commit();
        service.sendBroadcast(new Intent("de.dalremex.unipin.MapDownloadServiceStarted"));

        // the map file goes where CellMapSurfaceView.loadCompressedMap reads it
        if (MapScrollApplication.compressedMapFileInPrivateFolder)
        {
            // The target is chosen before connecting, so service.file is set even if the
            // connection fails and can be deleted afterwards.
            service.file = MapScrollApplication.fileStore.getFileFromPrivateStorage("UniPIN", "ntnavmap.cmf");
        }
        else
        {
            service.file = new java.io.File(MapScrollApplication.mapFilePath + "/ntnavmap.cmf");
        }

        // A default server address is used when none has been stored.
        String server = prefs.getString("de.dalremex.unipin.HttpServerAddress", "https://maps.example");
        try
        {
            service.url = new URL(server + "/navmap/ntnavmap.cmf");
            service.connection = (HttpURLConnection) service.url.openConnection();
            // The connect timeout is 10 s and the read timeout 30 s; either one raises an
            // IOException, which ends up in the catch below.
            service.connection.setConnectTimeout(10000);
            service.connection.setReadTimeout(30000);
            // This is -1 when the server sends no Content-Length; the finished check accepts that
            // case.
            service.totalSize = service.connection.getContentLength();
            service.inputStream = service.connection.getInputStream();
            service.outputStream = new FileOutputStream(service.file);
            service.bufferedOutput = new BufferedOutputStream(service.outputStream);
            service.bytesDownloaded = 0;

            byte[] buffer = new byte[8192];
            int lastReported = 0;
            int read;
            // mapDownloadRunning is checked before each read, so clearing it stops the download
            // after at most one more 8 KB chunk.
            while (MapScrollApplication.mapDownloadRunning && (read = service.inputStream.read(buffer)) != -1)
            {
                service.bufferedOutput.write(buffer, 0, read);
                service.bytesDownloaded += read;
                // report every 256 KB
                if (service.bytesDownloaded - lastReported >= 262144)
                {
                    // Progress is measured against the last report, not the start. With full
                    // 8192-byte reads, a report comes every 32 reads.
                    lastReported = service.bytesDownloaded;
                    Intent update = new Intent("de.dalremex.unipin.MapDownloadServiceUpdate");
                    update.putExtra("de.dalremex.unipin.MapDownload.Size", service.bytesDownloaded);
                    service.sendBroadcast(update);
                    // The notification shows whole kilobytes, and an unknown size (-1) shows as 0
                    // KB.
                    service.showNotification(service, service.getString(R.string.mapdownload_compress),
                            (service.bytesDownloaded / 1024) + " / " + (service.totalSize / 1024) + " KB");
                }
            }
            // Closing the buffered stream flushes the last buffered bytes into the file before its
            // size counts as final.
            service.bufferedOutput.close();
            service.inputStream.close();
            // For example, 5242880 bytes read against a total size of 5242880 is finished, while
            // 5242879 read is not. When the size is unknown, any run that is not stopped is
            // finished.
            finished = MapScrollApplication.mapDownloadRunning
                    && (service.totalSize < 0 || service.bytesDownloaded == service.totalSize);
        }
        catch (IOException e)
        {
            Log.v(MapDownloadService.LOG_TAG, "Download failed: " + e);
        }
        finally
        {
            // The connection is null only when openConnection failed; otherwise it is disconnected
            // whether or not the download succeeded.
            if (service.connection != null)
            {
                service.connection.disconnect();
            }
        }

        if (finished)
        {
            Log.v(MapDownloadService.LOG_TAG, "Download finished: " + service.bytesDownloaded + " bytes");
            prefs.edit().putBoolean("de.dalremex.unipin.MapDownload.Finished", true).commit();
            service.sendBroadcast(new Intent("de.dalremex.unipin.MapDownloadServiceFinished"));
        }
        else if (service.file != null)
        {
            // a partial file would not be a readable map
            service.file.delete();
        }
        // This runs on every path, and stopping the service also ends the mapDownloadRunning
        // phase.
        service.stopSelf();
    }
}
