/*
 * Holds a selected map cell and a pending one; -1 for row and column and -100 for floor mark a
 * value as not set.
 */
package de.dalremex.unipin.GUI;

/**
 * MapScroll Cell Selection
 * Stores Cell Selection Information
 * 
 */
public final class CellSelection
{
	int cellRow;
	int cellCol;
	int cellFloor;
	int pendingRow;
	int pendingCol;
	int pendingFloor;

	public CellSelection()
	{
		this.cellRow = -1;
		this.cellCol = -1;
		this.cellFloor = -100;
		this.pendingRow = -1;
		this.pendingCol = -1;
		this.pendingFloor = -100;
	}
}
