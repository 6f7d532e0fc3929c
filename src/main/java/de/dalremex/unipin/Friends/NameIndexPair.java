/*
 * Mutable name and index pair whose default is an empty name and index -1.
 */
package de.dalremex.unipin.Friends;

public final class NameIndexPair
{
	public String name;
	public int index;
	
	public NameIndexPair()
	{
		name = "";
		index = -1;
	}
	
	public NameIndexPair(String name, int index)
	{
		this.name = name;
		this.index = index;
	}
}
