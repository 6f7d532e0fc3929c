/*
 * CallbackList.forEachItem calls this once for each stored item.
 */
package de.dalremex.unipin.Util;

public interface ItemCallback {
	void onItem(Object result);
}
