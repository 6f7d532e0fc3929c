package de.dalremex.unipin.Social.LearningGroups;

import de.dalremex.unipin.Util.ItemHolder;

import java.util.ArrayList;

/**
 * Information on a learning group.
 * 
 */
public final class LearningGroupInfo extends ItemHolder {
	/**
	 * Public and mutable. The no-argument constructor defaults the title to "Unknown" and the
	 * description to an empty string.
	 */
	public String description, title;

	/**
	 * Class constructor.
	 */
	public LearningGroupInfo() {
		super();
		this.title = "Unknown";
		this.description = "";
	}

	/**
	 * Constructor for the LearningGroupInfo class.
	 * 
	 * @param title
	 *            Title of the group
	 * @param description
	 *            Description for the group
	 * @param items
	 *            The items to save
	 */
	public LearningGroupInfo(final String title, final String description,
			final ArrayList items) {
		super();
		this.title = title;
		this.description = description;
		// Stores the caller's list itself, so later changes to that list show through this holder.
		this.items = items;
	}
}
