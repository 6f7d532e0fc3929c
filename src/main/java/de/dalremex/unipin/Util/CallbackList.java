package de.dalremex.unipin.Util;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * Simple list structure that does nothing but memorize a set of items and 
 * apply an arbitrary function to each of them
 */
final class CallbackList {
	private List items;
	
	public CallbackList() {
		items = new ArrayList();
	}
	
	/**
	 * Uses a copy of the list instead of the actual list
	 * @param callback a function to be applied consecutively 
	 * to each of the stored items
	 */
	public final void forEachItem(ItemCallback callback) {
	
		//clone list
		List tmpList = new ArrayList(items);
		// Iterating over a copy lets the callback add items without a
		// ConcurrentModificationException. Items added during the loop are not visited.
		for(Iterator i=tmpList.iterator(); i.hasNext(); ) {
			callback.onItem(i.next());
		}
	}
	
	public final void add(Object item) {
		items.add(item);
	}
	
}
