/*
 * Holds a raw item list; with the empty constructor getItems returns null.
 */
package de.dalremex.unipin.Util;

import java.util.ArrayList;

public class ItemHolder
{
	protected ArrayList items = null;
	
	public ItemHolder()
	{
		
	}
	
	public ItemHolder(ArrayList items)
	{
		this.items = items;
	}
	
	public final ArrayList getItems()
	{
		return items;
	}
	
}
