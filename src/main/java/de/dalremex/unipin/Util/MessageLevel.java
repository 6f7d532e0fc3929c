package de.dalremex.unipin.Util;

/**
 * The {@code MessageLevel} enumeration represents the different levels of
 * information.
 * 
 */
public enum MessageLevel
{
	/**
	 * Only ERROR aborts a map error report in ReportSubmitListener.
	 */
	ERROR,
	WARNING,
	INFO,
	SUCCESS
}
