/*
 * Single-method callback that is passed the selected File.
 */
package de.dalremex.unipin.Util;

import java.io.File;

public interface OnFileSelectedListener {
	public void onFileSelected(File file);
}
