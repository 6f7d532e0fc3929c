/*
 * Holds the immutable data of one account settings row. getIconResource always returns 0, since
 * these rows have no icon.
 */
package de.dalremex.unipin.Social.Account;

/**
 * One row of the account settings list: title, description and background colour. The rows
 * have no icon, so the icon resource is 0.
 */
public final class AccountSettingsItem {

	private final String title;
	private final String description;
	private final int backgroundColor;

	/**
	 * The fields are final and set only here, so an item cannot change after it is built.
	 */
	public AccountSettingsItem(String title, String description, int backgroundColor) {
		this.title = title;
		this.description = description;
		this.backgroundColor = backgroundColor;
	}

	public String getTitle() {
		return title;
	}

	public String getDescription() {
		return description;
	}

	public int getIconResource() {
		return 0;
	}

	public int getBackgroundColor() {
		return backgroundColor;
	}
}
