/*
 * A Runnable that moves the map file at sourcePath into the app's private UniPIN directory as
 * ntnavmap.cmf. Once the move call returns, it marks the compressed map as changed, clears
 * mapFilePath and broadcasts MoveFile.Finished, an action SettingsActivity listens for.
 */
package de.dalremex.unipin.Util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import de.dalremex.unipin.Main.MapScrollApplication;

final class MapFileMover implements Runnable
{
    final PrivateStorageListener owner;
    private final String sourcePath;
    private final Activity activity;

    MapFileMover(PrivateStorageListener owner, String sourcePath, Activity activity)
    {
        this.owner = owner;
        this.sourcePath = sourcePath;
        this.activity = activity;
    }

    @Override
    public final void run()
    {
        MapScrollApplication.fileStore.moveFile(sourcePath, "ntnavmap.cmf", activity.getDir("UniPIN", Context.MODE_PRIVATE).getAbsolutePath());
        MapScrollApplication.compressedMapChanged = true;
        MapScrollApplication.mapFilePath = null;
        Intent intent = new Intent("de.dalremex.unipin.MoveFile.Finished");
        owner.host.activity.sendBroadcast(intent);
    }
}
