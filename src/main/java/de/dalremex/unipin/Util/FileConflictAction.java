package de.dalremex.unipin.Util;

/**
 * An enumeration of possible actions to be taken when writing a file that
 * already exists.
 */
public enum FileConflictAction
{
	/**
	 * FingerprintExporter appends "(n)" for CREATENEW and returns null for CANCEL.
	 */
	CREATENEW,
	OVERWRITE,
	CANCEL
}
