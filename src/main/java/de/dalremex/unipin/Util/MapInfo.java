/*
 * Data record for one map's metadata in public mutable fields; the empty constructor leaves name
 * as "", the other strings null and the numbers zero.
 */
package de.dalremex.unipin.Util;

/**
 * Inherits ItemHolder, whose item list stays null unless set there.
 */
public final class MapInfo extends ItemHolder
{
	
	public String name = "";
	public String description;
	public String path;
	public String checksum;
	public String date;
	public long size;
	public long startTime;
	public long endTime;
	public long revision;

	public MapInfo()
	{
		
	}
	
	public MapInfo(String name, String description, String path,
			String checksum, String date, long size, long startTime,
			long endTime, long revision)
	{
		this.name = name;
		this.description = description;
		this.path = path;
		this.checksum = checksum;
		this.date = date;
		this.size = size;
		this.startTime = startTime;
		this.endTime = endTime;
		this.revision = revision;
	}
	
}
