package de.dalremex.unipin.Util;

/**
 * Enumeration of all supported (internet) connection types.
 * 
 */
public enum ConnectionType
{
	/**
	 * Declaration order fixes the ordinal values, so reordering changes them.
	 */
	WIFI,
	MOBILE,
	NONE
}
