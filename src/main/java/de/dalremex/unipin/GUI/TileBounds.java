/*
 * Holds a zoom level's extent both in coordinates and in tile numbers; the no-argument form marks
 * every field -1 as unset. Width and height come from the double extents only, max minus min, so
 * an unset instance gives 0.
 */
package de.dalremex.unipin.GUI;

/**
 * MapScroll Tile Bounds
 *
 */
public final class TileBounds
{

	public int zoomLevel;
	public double minX;
	public double maxX;
	public double minY;
	public double maxY;
	public int minTileX;
	public int minTileY;
	public int maxTileX;
	public int maxTileY;

	public TileBounds()
	{
		this.zoomLevel = -1;
		this.minX = -1.0D;
		this.maxX = -1.0D;
		this.minY = -1.0D;
		this.maxY = -1.0D;
		this.minTileX = -1;
		this.minTileY = -1;
		this.maxTileX = -1;
		this.maxTileY = -1;
	}

	public TileBounds(int zoomLevel, double minX, double maxX, double minY, double maxY, int minTileX, int minTileY, int maxTileX, int maxTileY)
	{
		this.zoomLevel = zoomLevel;
		this.minX = minX;
		this.maxX = maxX;
		this.minY = minY;
		this.maxY = maxY;
		this.minTileX = minTileX;
		this.minTileY = minTileY;
		this.maxTileX = maxTileX;
		this.maxTileY = maxTileY;
	}

	public final double getWidth()
	{
		return this.maxX - this.minX;
	}

	public final double getHeight()
	{
		return this.maxY - this.minY;
	}
}
