/*
 * Fills one cached map tile with image data, trying three sources in order: the surface view's
 * tile archive, the file store's cached PNG, then a server download. It only works on a tile
 * already in MapScrollApplication.tileCache under the same key; a decoded tile is marked AVAILABLE
 * and a redraw is requested. Downloads are skipped off WiFi when tileDownloadOnlyWlan is set, a
 * failed download is queued again unless its key is pending, and a successful one is written to
 * the file store for later runs.
 */
package de.dalremex.unipin.GUI;

import android.util.Log;

import de.dalremex.unipin.Main.MapScrollApplication;
import de.dalremex.unipin.Util.ConnectionType;

/**
 * MapScroll Tile Load Task
 * 
 */
final class TileLoadTask implements Runnable 
{
	final CellMapSurfaceView surfaceView;
	private int tileX;
	private int tileY;
	private int zoomLevel;
	private int subLevel;
	private String tileKey;

	/**
	 * Constructor
	 * 
	 * @param view
	 * @param tX
	 * @param tY
	 * @param zL
	 * @param sL
	 * @param tK
	 */
	public TileLoadTask(CellMapSurfaceView view, int tX, int tY, int zL, int sL, String tK) 
	{
		this.surfaceView = view;
		this.tileX = tX;
		this.tileY = tY;
		this.zoomLevel = zL;
		this.subLevel = sL;
		this.tileKey = tK;
	}

	/**
	 * Loads the tile data from the archive, the file store or the server
	 */
	@Override
	public final void run() 
	{
		// Does nothing before the surface view has a map.
		if (this.surfaceView.navMap != null) {
			MapTile tile = null;

			// Find the cached tile for this key
			for (int cur = 0; cur < MapScrollApplication.tileCache.length; ++cur) 
			{
				// Linear search for the slot whose tag matches the key; useCount rises on each run
				// for this key and appears in the retry log.
				if ((MapScrollApplication.tileCache[cur] != null) && 
						(MapScrollApplication.tileCache[cur].tag.equals(this.tileKey)))
				{
					tile = MapScrollApplication.tileCache[cur];
					tile.useCount++;
					break;
				}
			}
			// A tile missing from the cache ends the task without loading anything.
			if(tile == null)
				return;

			byte[] tileData = null;

			try {
				// The archive is asked for sub-level + 2; any exception there falls through to the
				// next source.
				tileData = this.surfaceView.compressedMap.readTile(zoomLevel, tileY, tileX, (this.subLevel + 2));

				// If we have the tile then return
				if ((tileData != null) && (MapScrollApplication.tileCache != null)) {
					tile.decode(tileData, tileData.length);
					tile.state = CellStatus.AVAILABLE;
					this.surfaceView.requestRedraw();
					return;
				}
			} catch (Exception e) {}

			// Second source: a PNG that the file store cached from an earlier download.
			tileData = MapScrollApplication.fileStore.readFromCache(this.tileKey + ".png");

			// If we have the file then return
			if ((tileData != null) && (MapScrollApplication.tileCache != null))
				try {
					if (tile != null) {
						tile.decode(tileData, tileData.length);
						tile.state = CellStatus.AVAILABLE;
					}
					this.surfaceView.requestRedraw();
					return;
				} catch (Exception e) {
					Log.v(CellMapSurfaceView.LOG_TAG,"Error decoding file. Error: " + e.getMessage() + " (TID=" + Thread.currentThread().getId() + ")");
				}

			// We don't have the file, we can stop if we're not supposed to download
			if ((MapScrollApplication.connectionType != ConnectionType.WIFI) && 
					 (MapScrollApplication.tileDownloadOnlyWlan)) 
				return;

			// Try to download the tile
			byte[] data = this.surfaceView.navMap.serverClient.loadMapTile(this.tileX, this.tileY, this.zoomLevel, this.subLevel);

			if ((data != null) && (MapScrollApplication.tileCache != null)) {
				tile.decode(data, data.length);
				tile.state = CellStatus.AVAILABLE;
				this.surfaceView.requestRedraw();
			} else if (!this.surfaceView.pendingTileKeys.contains(this.tileKey)) {
				// Re-queued only when the key isn't already pending, which keeps duplicate
				// requests for the same tile out of the queue.
				Log.v(CellMapSurfaceView.LOG_TAG,"Requesting again: " + this.tileKey + ", Times requested before this: " + tile.useCount);
				MapScrollApplication.taskQueue.add(
						new TileRequest(this.tileX, this.tileY, this.subLevel, this.zoomLevel, this.tileKey));
			}
			// The download is stored even when the cache was gone and nothing was decoded.
			if(data != null)
				MapScrollApplication.fileStore.writeToCache(data, this.tileKey + ".png");
		}
	}
}
