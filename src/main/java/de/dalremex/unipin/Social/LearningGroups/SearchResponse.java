/*
 * Pairs the groups found by a search with the items inherited from ItemHolder.
 */
package de.dalremex.unipin.Social.LearningGroups;

import de.dalremex.unipin.Util.ItemHolder;

import java.util.ArrayList;

/**
 * Response of a learning group search.
 * 
 */
public final class SearchResponse extends ItemHolder {
	private ArrayList results;
	
	public SearchResponse() {
		super();
		// Without arguments results stays null, so getResults returns null.
		this.results = null;
	}
	
	public SearchResponse(final ArrayList results,
			final ArrayList items) {
		super(items);
		this.results = results;
	}

	public final ArrayList getResults() {
		return results;
	}
}
