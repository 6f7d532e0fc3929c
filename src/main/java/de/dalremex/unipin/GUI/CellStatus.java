/*
 * Load state of a map tile; TileLoadTask sets AVAILABLE once the tile's data is decoded.
 */
package de.dalremex.unipin.GUI;

/**
 * MapScroll Map Cell Status Type
 * 
 */
public enum CellStatus
{
	AVAILABLE, REQUESTED, UNAVAILABLE
}
