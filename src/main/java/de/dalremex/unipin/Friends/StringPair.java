/*
 * Mutable pair of two strings; the no-argument form sets both to empty strings.
 */
package de.dalremex.unipin.Friends;

public final class StringPair
{
	public String first;
	public String second;
	
	public StringPair()
	{
		first = "";
		second = "";
	}
	
	public StringPair(String first, String second)
	{
		this.first = first;
		this.second = second;
	}
}
