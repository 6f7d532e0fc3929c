/*
 * Holds a parsed list of learning groups together with the affected-documents list handed to
 * ItemHolder. The no-argument form leaves the groups null.
 */
package de.dalremex.unipin.Social.LearningGroups;

import de.dalremex.unipin.Util.ItemHolder;

import java.util.ArrayList;

public final class LearningGroupListResponse extends ItemHolder {
	private ArrayList groups;
	
	public LearningGroupListResponse() {
		groups = null;
	}
	
	public LearningGroupListResponse(ArrayList items, ArrayList affectedDocuments) {
		super (affectedDocuments);
		this.groups = items;
	}
	
	public final ArrayList getGroups() {
		return groups;
	}
}
