package de.dalremex.unipin.Friends;

public final class NameIndexPair
{
	public String name;
	public int index;
	
	public NameIndexPair()
	{
		name = "";
		// Default index is -1.
		index = -1;
	}
	
	public NameIndexPair(String name0, int index0)
	{
		name = name0;
		index = index0;
	}
}
