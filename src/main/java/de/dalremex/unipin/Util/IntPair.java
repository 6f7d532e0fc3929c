package de.dalremex.unipin.Util;

/**
 * Simple data holder class for a pair of integer coordinates
 */
public final class IntPair {
	public int row; 
	public int col;
	
	public IntPair() {
		// -1 in both row and col marks a pair that has not been set.
		row = -1;
		col = -1;
	}
	
	public IntPair(int row, int col) {
		this.row = row;
		this.col = col;
	}
}
