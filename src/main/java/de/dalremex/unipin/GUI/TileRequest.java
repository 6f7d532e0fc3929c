/*
 * Holds an immutable tile request: the tile position in swapped order, the sub level and zoom
 * level, and the tile key.
 */
package de.dalremex.unipin.GUI;

/**
 * A tile wanted by onDraw, queued in MapScrollApplication.taskQueue for TileRequestThread.
 * tileX holds the global row and tileY the global column; TileLoadTask swaps them back.
 */
final class TileRequest
{
	final int tileX;
	final int tileY;
	final int subLevel;
	final int zoomLevel;
	final String tileKey;

	TileRequest(int tileX, int tileY, int subLevel, int zoomLevel, String tileKey)
	{
		this.tileX = tileX;
		this.tileY = tileY;
		this.subLevel = subLevel;
		this.zoomLevel = zoomLevel;
		this.tileKey = tileKey;
	}
}
