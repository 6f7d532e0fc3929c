/*
 * Fixed array of 32 selection slots, with size counting how many are in use, starting at zero.
 */
package de.dalremex.unipin.GUI;

/**
 * MapScroll Cell Selection List
 * 
 * 
 */
public final class CellSelectionList
{
	public int size;
	public CellSelection[] cells;
	
	/**
	 * Constructor 
	 */
	public CellSelectionList()
	{
		this.size = 0;
		this.cells = new CellSelection[32];
	}
}
